package com.melvoza.mingle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.melvoza.mingle.R;
import com.melvoza.mingle.adapter.CustomViewPager;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;

import java.util.ArrayList;

public class Picture extends Activity{

	RoundedCornersGaganImageView imv_picture;

	ViewPager pager;

	ArrayList<String> url;

	int imgIndex;

	Intent intent;

	boolean fromGallary;

	String FirstName;
	
	LinearLayout linear_forFullScreen;
	
	ImageButton imgbtn_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture);

		imv_picture = (RoundedCornersGaganImageView) findViewById(R.id.imv_picture);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setVisibility(View.VISIBLE);

		fromGallary = getIntent().getBooleanExtra("fromGallary", true);
		if (fromGallary)
		{

			intent = getIntent();
			url = intent.getStringArrayListExtra("image");
			imgIndex = intent.getIntExtra("imgIndex", 0);
			

			ArrayList<String> url1 = new ArrayList<String>();
			for(int i=0;i<url.size();i++){
				 String ss =url.get(i);  
				 ss = ss.replaceAll("\\]","");
				 ss = ss.replaceAll("\\[","");
				url1.add(ss);
				
			}
		
			url.clear();
			url.addAll(url1);
			
			pager.setAdapter(new CustomViewPager(this, url));
			pager.setCurrentItem(imgIndex);
			
		}
		else
		{

			String url_from_chat_screen = getIntent().getStringExtra("url");
			pager.setVisibility(View.GONE);
			imv_picture.setVisibility(View.VISIBLE);

			android.view.ViewGroup.LayoutParams params = imv_picture.getLayoutParams();

			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			imv_picture.setLayoutParams(params);

			if(!url_from_chat_screen.equals(""))
				imv_picture.setImageUrl(this, url_from_chat_screen, R.drawable.loading_image);
			
		}
		
		linear_forFullScreen = (LinearLayout) findViewById(R.id.linear_forFullScreen);
		linear_forFullScreen.setVisibility(View.VISIBLE);

		imgbtn_back = (ImageButton) findViewById(R.id.imgbtn_back);
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
}
