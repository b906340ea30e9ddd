package com.ixsara.risingcity.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AlipayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Alipay payment service is not available here: every payment answers unpaid.
		Intent data = new Intent();
		data.putExtra("RCPAY_RMB", getIntent().getIntExtra("PAYRMB", 0));
		data.putExtra("RCPAY_COIN", getIntent().getIntExtra("PAYCOIN", 0));
		data.putExtra("RCPAY_STATE", 0);
		setResult(RESULT_OK, data);
		finish();
	}
}
