/*
 * A test screen with two buttons: one fetches the server list and the other opens AlixDemo. The
 * server request gets jbparser as its callback. The parser keeps the raw text and the parsed list
 * in fields, then sends mHandler a message code. mHandler shows a toast for the result and, on
 * success, writes both values into valueEdit.
 */
package com.ixsara.risingcity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsara.risingcity.alipay.AlixDemo;
import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.DataActionManager;
import com.ixsara.risingcity.database.DataBaseManager;
import com.ixsara.risingcity.netinfo.Server;
import com.ixsara.risingcity.uc.R;
import com.ixsara.util.loader.TextBaseParser;

import java.util.Vector;

public class TestActivity extends BaseActivity 
{
	Button testSelectServerBtn	= null;
	Button testZhifubaoBtn	= null;
	EditText valueEdit;
	
	ProgressDialog progressDialog = null;
	
	/**
	 * Tells the buttons apart by view id, so both buttons share this one listener.
	 */
	View.OnClickListener listener = new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			int id = v.getId();
			if(id == R.id.testSelectServerBtn)
			{
				testServer();
			}
			else if(id == R.id.testZhifubaoBtn)
			{
				Intent i = new Intent();
				i.setClass(TestActivity.this, AlixDemo.class);
				TestActivity.this.startActivity(i);
			}
		}
	};
	
	/**
	 * Message codes: 0 means the callback got null or empty data, and 1 means data was stored in s
	 * and serverlist. Any other code is ignored.
	 */
	Handler mHandler = new Handler() 
	{
        @Override
        public void handleMessage(Message msg) 
        {
        	// The dismissal sits in its own try block, so a failure there still lets the toast
        	// below appear.
        	try
        	{
        		progressDialog.dismiss();
        		progressDialog = null;
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
        	
            switch (msg.what) 
            {
                case 0:
                	Toast.makeText(TestActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                	break;
                case 1:
                	Toast.makeText(TestActivity.this, "成功", Toast.LENGTH_SHORT).show();
                	setValue();
                	break;
            }
            super.handleMessage(msg);
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_net);
		
		testSelectServerBtn	= (Button)findViewById(R.id.testSelectServerBtn);
		testZhifubaoBtn	= (Button)findViewById(R.id.testZhifubaoBtn);
		valueEdit = (EditText)findViewById(R.id.valueEdit);
		
		testSelectServerBtn.setOnClickListener(listener);
		testZhifubaoBtn.setOnClickListener(listener);
		
	}
	
	private void testServer()
	{
		// The result comes back through jbparser.parsetTextData, not as a return value, so the
		// screen is updated from mHandler.
		DataActionManager.getInstance(this).getActionSelectServer(jbparser);
	}
	
	/**
	 * Set by jbparser and read in setValue. It starts empty, so a count can always be shown.
	 */
	Vector<Server> serverlist = new Vector<Server>();
	String s = "";
	TextBaseParser jbparser = new TextBaseParser()
	{
		@Override
		public void parsetTextData(String url, String data, String tag, boolean isNetdata) 
		{
			// Null and empty data are both treated as a network failure, sending code 0.
			if(data != null && data.length() != 0)
			{
				s = data;
				serverlist = DataBaseManager.getInstance(TestActivity.this).explainSelectServer(data);
				// The fields are set before the message is sent, so setValue reads the new values.
				mHandler.sendEmptyMessage(1);
			}
			else
			{
				mHandler.sendEmptyMessage(0);
			}
		}
	};
	
	private void setValue()
	{
		// Shows the raw response text followed by the number of parsed servers. For example, three
		// parsed entries end the text with a count of 3.
		valueEdit.setText("json:" + s + "\n服务器数量：" + serverlist.size() );
	}
}
