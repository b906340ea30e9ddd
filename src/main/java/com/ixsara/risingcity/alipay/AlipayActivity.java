// Stand-in for the Alipay payment screen (ShopActivity's top-up): the Alipay payment service is not available
// here, so it answers unpaid (RCPAY_STATE 0) at once, in the result form ShopActivity reads.
package com.ixsara.risingcity.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AlipayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("RCPAY_RMB", getIntent().getIntExtra("PAYRMB", 0));
		data.putExtra("RCPAY_COIN", getIntent().getIntExtra("PAYCOIN", 0));
		data.putExtra("RCPAY_STATE", 0);
		setResult(RESULT_OK, data);
		finish();
	}
}
