/*
 * Step-by-step tutorial overlay that walks through eight pages: user info, resources, buildings,
 * battle, quests, friends, mail and shop. leadingid is the current page index. donext and doback
 * move it one step and swap which highlight button is visible, then initleading loads that page's
 * text and image from Def.mLeadingModelList. The static Def.leading value decides where the pass,
 * know and exit-dialog buttons go: either to CityActivity or simply finishing back to the caller.
 */
package com.ixsara.risingcity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.datainfo.LeadingInfo;
import com.ixsara.risingcity.uc.R;

public class LeadingActivity extends Activity {
	
	ImageButton userinfoleading = null;
	ImageButton resourceleading = null;
	ImageButton questleading = null;
	ImageButton battleleading = null;
	ImageButton mailleading = null;
	ImageButton friendleading = null;
	ImageButton buildleading = null;
	ImageButton shopleading = null;
	
	ImageButton menu_open = null;
	ImageButton imgcancle1 = null;
	
	ImageView leadingimage = null;
	TextView leadingtext = null;
	
	Button back = null;
	Button next = null;
	Button pass = null;
	Button know = null;
	
	Button sureexitbutton = null,nosureexitbutton = null;
	
	LayoutInflater inflater = null;
	
	View view = null;
	
	Dialog dialog = null;
	
	/**
	 * Index into Def.mLeadingModelList, kept within 0..7 by donext and doback. Page 0 shows the
	 * user info highlight.
	 */
	int leadingid = 0;
	
	boolean isEn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_leading);
		
		// Read once here to pick English or Chinese for the first-page text in Initlayout. Later
		// pages take their text from the leading list instead.
		isEn = Def.isEn(this);
		
		Initlayout();
		// Loads the list that initleading reads from. No page is loaded from it until the first
		// next or back click, because the first page's text is set directly in Initlayout.
		Def.initLeadingData(LeadingActivity.this);
		
	}
	
	public void Initlayout(){
		userinfoleading = (ImageButton)findViewById(R.id.userinfoleading);
		resourceleading = (ImageButton)findViewById(R.id.resourceleading);
		questleading = (ImageButton)findViewById(R.id.questleading);
		battleleading = (ImageButton)findViewById(R.id.battleleading);
		mailleading = (ImageButton)findViewById(R.id.mailleading);
		friendleading = (ImageButton)findViewById(R.id.friendleading);
		buildleading = (ImageButton)findViewById(R.id.buildleading);
		shopleading = (ImageButton)findViewById(R.id.shopleading);
		
		menu_open = (ImageButton)findViewById(R.id.menu_open);
		
		// Only the user info highlight starts visible. donext and doback then keep exactly one
		// highlight shown at a time.
		resourceleading.setVisibility(View.GONE);
		questleading.setVisibility(View.GONE);
		battleleading.setVisibility(View.GONE);
		mailleading.setVisibility(View.GONE);
		friendleading.setVisibility(View.GONE);
		buildleading.setVisibility(View.GONE);
		shopleading.setVisibility(View.GONE);
		
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(ButtonListener);
		
		next = (Button)findViewById(R.id.next);
		next.setOnClickListener(ButtonListener);
		
		pass = (Button)findViewById(R.id.pass);
		pass.setOnClickListener(ButtonListener);
		
		know = (Button)findViewById(R.id.know);
		know.setOnClickListener(ButtonListener);
		// Stays hidden until donext reaches the last page.
		know.setVisibility(View.GONE);
		
		menu_open.setOnClickListener(ButtonListener);
		
		leadingtext = (TextView)findViewById(R.id.leadingtext);
		leadingimage = (ImageView)findViewById(R.id.leadingimage);
		
		if(isEn){
			leadingtext.setText("Your level and upgrade experience value displayed here.");
		}else{
			leadingtext.setText("你的等级和升级所需经验值显示在这里，点击头像可以更换。");
		}
	}
	
	public void quitdialog(){
		initquitDialog();

		// The dialog cannot be dismissed with back, so it closes only through its two buttons,
		// which are handled in ButtonListener.
		dialog = new Dialog(LeadingActivity.this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		// Called after show, so replacing the view field with a blank View does not touch the
		// dialog, which already holds its content view.
		setViewOption();
	}
	
	private void initquitDialog()
    {
    	inflater = LayoutInflater.from(this);
		view = inflater.inflate(R.layout.layout_quitleading, null);
		
		sureexitbutton = (Button)view.findViewById(R.id.sureexitbutton);
		sureexitbutton.setOnClickListener(ButtonListener);
		nosureexitbutton = (Button)view.findViewById(R.id.nosureexitbutton);
		nosureexitbutton.setOnClickListener(ButtonListener);
		
    }
	
	public void initleading(int leadingid){
		// elementAt throws if the list holds fewer than leadingid+1 entries, so the full walk
		// needs at least eight entries.
		LeadingInfo mi = Def.mLeadingModelList.elementAt(leadingid);
		leadingtext.setText(mi.leadingintro);
		leadingimage.setImageResource(mi.mBitmap);
	}
	
	private void setViewOption() {
		view = null;
		View view = new View(LeadingActivity.this);
		LeadingActivity.this.view = view;
		
	}
	
	private View.OnClickListener ButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == back){
				doback();
			}
			if(v == next){
				donext();
			}
			if(v == pass){
				
				// When Def.leading is 5, the tutorial hands off to the city screen and resets the
				// flag to 0. Otherwise it just finishes, returning to whatever started it. The
				// know button below follows the same rule.
				if(Def.leading == 5){
					Intent intent = new Intent();
					intent.setClass(LeadingActivity.this, CityActivity.class);
					LeadingActivity.this.startActivity(intent);
					
					finish();
					Def.leading = 0;
				}else{
					finish();
				}
			}
			
			if(v == know){
				
				if(Def.leading == 5){
					Intent intent = new Intent();
					intent.setClass(LeadingActivity.this, CityActivity.class);
					LeadingActivity.this.startActivity(intent);
					
					finish();
					Def.leading = 0;
				}else{
					finish();
				}
			}
			
			if(v == sureexitbutton){
				// Here it is Def.leading 0 that opens CityActivity. Unlike pass and know, this
				// branch leaves the flag unchanged.
				if(Def.leading == 0){
					dialog.cancel();
					Intent intent = new Intent();
					intent.setClass(LeadingActivity.this, CityActivity.class);
					LeadingActivity.this.startActivity(intent);
					dialog.dismiss();
					LeadingActivity.this.finish();
				}else{
					dialog.cancel();
					finish();
				}
			}
			if(v == nosureexitbutton){
				dialog.cancel();
			}
		}
	};
	
	public void doback(){
		// Each case hides the current page's highlight, shows the previous one and steps back one
		// page. On page 0 it only reloads the page, so the index never drops below zero.
		switch(leadingid){
		case 0:
			initleading(leadingid);
			break;
		case 1:
			resourceleading.setVisibility(View.GONE);
			userinfoleading.setVisibility(View.VISIBLE);
			leadingid--;
			initleading(leadingid);
			break;
		case 2:
			buildleading.setVisibility(View.GONE);
			resourceleading.setVisibility(View.VISIBLE);
			leadingid--;
			initleading(leadingid);
			break;
		case 3:
			battleleading.setVisibility(View.GONE);
			buildleading.setVisibility(View.VISIBLE);
			leadingid--;
			initleading(leadingid);
			break;
		case 4:
			questleading.setVisibility(View.GONE);
			battleleading.setVisibility(View.VISIBLE);
			leadingid--;
			initleading(leadingid);
			break;
		case 5:
			friendleading.setVisibility(View.GONE);
			questleading.setVisibility(View.VISIBLE);
			leadingid--;
			initleading(leadingid);
			break;
		case 6:
			mailleading.setVisibility(View.GONE);
			friendleading.setVisibility(View.VISIBLE);
			leadingid--;
			initleading(leadingid);
			break;
		case 7:
			shopleading.setVisibility(View.GONE);
			mailleading.setVisibility(View.VISIBLE);
			leadingid--;
			initleading(leadingid);
			break;
		}
	}
	
	public void donext(){
		
		// Pages run 0 user info, 1 resource, 2 build, 3 battle, 4 quest, 5 friend, 6 mail, 7 shop.
		// On page 7 the index stays at 7 and the know button appears, so repeated next clicks just
		// reload the last page.
		switch(leadingid){
		case 0:
			userinfoleading.setVisibility(View.GONE);
			resourceleading.setVisibility(View.VISIBLE);
			leadingid++;
			initleading(leadingid);
			break;
		case 1:
			resourceleading.setVisibility(View.GONE);
			buildleading.setVisibility(View.VISIBLE);
			leadingid++;
			initleading(leadingid);
			break;
		case 2:
			buildleading.setVisibility(View.GONE);
			battleleading.setVisibility(View.VISIBLE);
			leadingid++;
			initleading(leadingid);
			break;
		case 3:
			battleleading.setVisibility(View.GONE);
			questleading.setVisibility(View.VISIBLE);
			leadingid++;
			initleading(leadingid);
			break;
		case 4:
			questleading.setVisibility(View.GONE);
			friendleading.setVisibility(View.VISIBLE);
			leadingid++;
			initleading(leadingid);
			break;
		case 5:
			friendleading.setVisibility(View.GONE);
			mailleading.setVisibility(View.VISIBLE);
			leadingid++;
			initleading(leadingid);
			break;
		case 6:
			mailleading.setVisibility(View.GONE);
			shopleading.setVisibility(View.VISIBLE);
			leadingid++;
			initleading(leadingid);
			break;
		case 7:
			know.setVisibility(View.VISIBLE);
			initleading(leadingid);
			break;
		}
	}
}
