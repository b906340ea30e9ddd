/*
 * Intro screen that plays an entrance animation on a character image and moves on to WriteInfo
 * when the user taps either the background or the image. The back key is swallowed, so a tap is
 * the only way forward, and the screen finishes itself on leaving so it cannot be returned to.
 */
package com.ixsara.risingcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixsara.risingcity.uc.R;

public class IntroActivity extends Activity {
	
	RelativeLayout intro = null;
	ImageButton intro_laoren = null;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.act_intro);
        super.onCreate(savedInstanceState);
        
        intro = (RelativeLayout)findViewById(R.id.intro);
        intro_laoren = (ImageButton)findViewById(R.id.intro_laoren);
        
    	Animation ani1 = AnimationUtils.loadAnimation(this, R.anim.aphla_in);
    	ani1.setDuration(3000);
        // Passing false keeps each animation's own interpolator. The fade (3000 ms) and the slide
        // (1500 ms) start together, so the slide ends while the image is still fading in.
        AnimationSet aniSet = new AnimationSet(false);
        aniSet.addAnimation(ani1);
        
    	Animation ani2 = AnimationUtils.loadAnimation(this, R.anim.right_in);
    	ani2.setDuration(1500);
        aniSet.addAnimation(ani2);
        intro_laoren.startAnimation(aniSet);

        intro.setOnClickListener(myclick);
        intro_laoren.setOnClickListener(myclick);
        
        intro.setOnClickListener(myclick);
        
    }

    View.OnClickListener myclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == intro){
				Intent intent = new Intent();
				intent.setClass(IntroActivity.this, WriteInfo.class);
				startActivity(intent);
				IntroActivity.this.finish();
			}
			
			if(v == intro_laoren){
				Intent intent = new Intent();
				intent.setClass(IntroActivity.this, WriteInfo.class);
				startActivity(intent);
				IntroActivity.this.finish();
			}
		}
	};
	// 按键事件监听	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for back consumes the key so the intro cannot be dismissed. Every other
		// key falls through to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
