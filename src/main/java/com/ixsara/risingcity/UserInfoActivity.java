/*
 * Shows the player's nickname, mail, signature and avatar, all taken from the shared Def fields,
 * and lets the player change the avatar and signature. Tapping the avatar builds a dialog with a
 * grid of the images in Def.faceList. Choosing one closes the dialog, shows the image and stores
 * its index in Def.mCity.face_id. The signature text is copied back to Def.user_qianming only when
 * the screen is left with the back key or the cancel button.
 */
package com.ixsara.risingcity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsara.risingcity.base.BaseActivity;
import com.ixsara.risingcity.database.Def;
import com.ixsara.risingcity.uc.R;
import com.ixsara.risingcity.view.SelectFaceAdapter;

public class UserInfoActivity extends BaseActivity 
{
	ImageButton button_cancel   = null;
	
	/**
	 * 添加头像代码
	 */
	ImageView user_face         = null;
	LayoutInflater selectfaceinflater   = null;
	View selectfacedialogview   = null;
	Dialog selectfacedialog     = null;
	GridView griview_face       = null;
	SelectFaceAdapter Sa        = null;
	ImageButton imgcancle1      = null;
	/**
	 * Holds the same array as Def.faceList, so grid positions match the indexes into Def.faceList.
	 */
	int [] faceList             = null;
	
	
	TextView user_name 			= null;
	TextView user_mail 			= null;
	EditText user_qianming 		= null;

	@Override
	public void onBackPressed()
	{
		Def.user_qianming = user_qianming.getText().toString();
		super.onBackPressed();
	}
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_info);

        button_cancel = (ImageButton)findViewById(R.id.button_cancel);
        
        button_cancel.setOnClickListener(myClickListener);
        user_face     = (ImageView)findViewById(R.id.user_face);
        user_face.setOnClickListener(myClickListener);
        
        // Def.mCity.face_id must be a valid index into Def.faceList, or this lookup throws.
        user_face.setImageResource(Def.faceList[Def.mCity.face_id]);
        Log.v(BaseActivity.TAG,""+Def.mCity.face_id);

        faceList = Def.faceList;
        
        
        user_name      = (TextView)findViewById(R.id.user_name);
        user_mail      = (TextView)findViewById(R.id.user_mail);
        user_qianming  = (EditText)findViewById(R.id.user_qianming);
        
        user_name.setText(Def.nickname);
        user_mail.setText(Def.mail);
        user_qianming.setText(Def.user_qianming);
        
       
    }

    private View.OnClickListener myClickListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			// The edited signature is copied back to Def when this button or the back key closes the screen.
			if(v == button_cancel)
			{
				Def.user_qianming = user_qianming.getText().toString();
				finish();
			}
			if(v == user_face)
			{
				selectfacedialog();
			}
			
		}
	};

	/**
	 * The position is used directly as the avatar index. Picking the third cell stores face_id 2
	 * and shows Def.faceList[2]. Any exception is caught and printed, so the screen stays open.
	 */
	AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try 
			{
				selectfacedialog.cancel();
				user_face.setImageResource(Def.faceList[position]);
				Def.mCity.face_id = position;				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}	
		}
	};
	
	private View.OnClickListener ButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{		
			if(v == imgcancle1)
			{
				selectfacedialog.cancel();	
				setViewOption();
				
			}
		}
	};
	 
	/**
	 * initDialog must run first: it inflates the view that setContentView attaches and wires the
	 * grid and close-button listeners. A new Dialog is built each time this is called.
	 */
	public void selectfacedialog()
	{
		initDialog();
		selectfacedialog = new Dialog(this, R.style.dialog);
		selectfacedialog.setContentView(selectfacedialogview);
		selectfacedialog.show();
		setViewOption();
	}
    
    
	/**
	 * Each call inflates a new layout and a new adapter, so every opening of the dialog gets fresh
	 * views and listeners.
	 */
	private void initDialog()
	{
		selectfaceinflater = LayoutInflater.from(this);
		selectfacedialogview = (View)selectfaceinflater.inflate(R.layout.layout_selectface, null);
		imgcancle1 = (ImageButton)selectfacedialogview.findViewById(R.id.imgcancle1);
		imgcancle1.setOnClickListener(ButtonListener);
		griview_face = (GridView)selectfacedialogview.findViewById(R.id.griview_face);
		Sa = new SelectFaceAdapter(this,faceList);
		griview_face.setAdapter(Sa);
		griview_face.setOnItemClickListener(oicl);
	}
	
	/**
	 * Swaps the field for a newly inflated copy that has no listeners attached. The dialog already
	 * on screen keeps the view it was given, and the next selectfacedialog call replaces this copy
	 * again through initDialog.
	 */
	private void setViewOption()
	{
		selectfacedialogview  = null;
		View D = new View(this);
		D = selectfaceinflater.inflate(R.layout.layout_selectface, null);
		selectfacedialogview    = D;
	}	

}
