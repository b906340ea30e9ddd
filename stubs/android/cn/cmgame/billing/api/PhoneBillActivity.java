// Stand-in for the phone-bill payment screen: the payment service is not available here, so it answers
// unpaid (RCPAY_STATE 0) in the result form ShopActivity reads, as the game's Alipay screen does.
package cn.cmgame.billing.api;

import com.ixsara.risingcity.alipay.AlipayActivity;

public class PhoneBillActivity extends AlipayActivity {
}
