// Stand-in for the Alipay demo payment screen (TestActivity's Alipay button): lists the products of Products;
// the Alipay payment service is not available here, so a tap on one answers unpaid ("支付失败").
package com.ixsara.risingcity.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class AlixDemo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> names = new ArrayList<String>();
		for (Products.ProductDetail pd : new Products().retrieveProductInfo()) {
			names.add(pd.subject + " " + pd.price);
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Toast.makeText(AlixDemo.this, "支付失败", Toast.LENGTH_SHORT).show();
			}
		});
		setContentView(list);
	}
}
