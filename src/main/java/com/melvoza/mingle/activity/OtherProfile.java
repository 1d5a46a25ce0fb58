package com.melvoza.mingle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.adapter.Other_Profile_adapter;
import com.melvoza.mingle.model.DataListUser;
import com.melvoza.mingle.model.UsersData;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.ParallaxScollListView;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;
import com.melvoza.mingle.webservices.GetAddressFromLatLong;

import java.util.ArrayList;

public class OtherProfile extends Activity implements View.OnClickListener {
	private RoundedCornersGaganImageView mImageView;
	private ParallaxScollListView mListView;
	
	TextView txtv_name,txtv_city;
	Button btn_back;
	
	Intent intent;
	
	UsersData usrData;
	
	ArrayList<UsersData> userData;
	
	DataListUser listData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
		setContentView(R.layout.activity_other_profile);

		mListView = (ParallaxScollListView)findViewById(R.id.layout_listview);
        View header = LayoutInflater.from(this).inflate(R.layout.listview_header, null);
        mImageView = (RoundedCornersGaganImageView)header.findViewById(R.id.layout_header_image);
        
        txtv_name = (TextView) header.findViewById(R.id.txtv_name);
        txtv_city = (TextView) header.findViewById(R.id.txtv_city);
        
        (((LinearLayout)header.findViewById(R.id.Edit_icon_toHide))).setVisibility(View.GONE);
        
        ImageView imgv_message = (ImageView) header.findViewById(R.id.imgv_message);
        imgv_message.setOnClickListener(this);
        
        mListView.setParallaxImageView(mImageView);        
		mListView.addHeaderView(header);
		
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
		
		try{
			usrData = (UsersData) getIntent().getSerializableExtra("data");
			Log.e("data.getPhotoPath()", "11"+usrData.getPhotoPath());
			Log.e("data.getFirstName()", "22"+usrData.getFirstName());
			Log.e("data.getAge()", "33"+usrData.getAge());
			showData(usrData);	
		}catch(Exception e){Log.e("Kim", e.toString());
		e.printStackTrace();}
		
	}
	
	 // should be called in onWindowFocusChanged
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            mListView.setViewsBounds(2.0);
    }
   @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_back:
				finish();
				
				break;
			case R.id.imgv_message:
				Intent inn = new Intent(OtherProfile.this, Chat_one_one_v2.class);
				inn.putExtra("CustomerIdTo",usrData.getCustomerId());
				inn.putExtra("CustomerName",usrData.getFirstName());
				inn.putExtra("PhotoPath",usrData.getPhotoPath());
				startActivity(inn);
				
				
		}
		
	}
	 public Handler _handler = new Handler(){
			
			@Override
			public void handleMessage(Message msg) {	
				Bundle bundle = msg.getData();
				usrData = (UsersData) bundle.getSerializable("userdata");
				showData(usrData);
				
				super.handleMessage(msg);
				
			}
		};
	
	private void showData(UsersData data){
		Log.e("data.getPhotoPath()", "1"+data.getPhotoPath());
		Log.e("data.getFirstName()", "2"+data.getFirstName());
		Log.e("data.getAge()", "3"+data.getAge());

		mImageView.setImageUrl(this, GlobalUtils.getNotNullString(data.getPhotoPath(),"no image"),R.drawable.ic_default_pic);
       
		txtv_name.setText(data.getFirstName()+","+data.getAge());
        
        // Fetch address from lat long
		new GetAddressFromLatLong(getApplicationContext(), txtv_city,data.getLatitude(), data.getLongitude()).execute();
		
		Other_Profile_adapter adaptr = new Other_Profile_adapter(this, data.getStatusLastUpdatedOn(), data.getStatusLine(), data.getImageList());
        mListView.setAdapter(adaptr);

	}
	
}
