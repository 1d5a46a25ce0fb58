package com.melvoza.mingle.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.webservices.Logout_Service;
import com.melvoza.mingle.webservices.Super_AsyncTask;
import com.melvoza.mingle.webservices.Update_Location_in_background;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, View.OnClickListener {

	private FragmentDrawer drawerFragment;
	
	ImageButton imv_opendrawer,imgbtn_openOptionMenu;
	ImageView toolbar_mingle;
	
	TextView badge,imgbtn_toggle_view;
	
	SharedPreferences sp;
	SharedPreferences.Editor editor;

	AutoCompleteTextView autoText_Search;
	
	boolean isPressed = false;
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onResume(){
		
		// Send the current application id to the server
		updateDeviceId();
		startService(new Intent(MainActivity.this,Update_Location_in_background.class));
		
		if(!receiverRegistered){
			if(receiver==null){
				receiver = new Chat_BroadcastReceiver();
			}
			registerReceiver(receiver,new IntentFilter(GlobalContstans.BROADCAST_GETUNREAD));
			receiverRegistered = true;
		}
		
		if(!sp.contains("unreadMessages")){
			editor.putInt("unreadMessages", 0);
			editor.commit();
		}
		
		refreshBadge();
		
		super.onResume();
	}

	//This method will send updated ApplicationId to server
	private void updateDeviceId()
	{
		// calling service for updating deviceId
		if(!sp.getString("CustomerId", "").trim().isEmpty())
		{
			HashMap<String, String> input = new HashMap<String, String>();
			input.put("CustomerId", sp.getString("CustomerId", ""));
			
			String applicationId = getSharedPreferences("ApplicationId", Context.MODE_PRIVATE).getString("ApplicationId", "").isEmpty()
					?getSharedPreferences("minglePrefs", Context.MODE_PRIVATE).getString("ApplicationId", "")
					:getSharedPreferences("ApplicationId", Context.MODE_PRIVATE).getString("ApplicationId", "");
			
			input.put("ApplicationId", applicationId);
			
			new Super_AsyncTask(MainActivity.this, input,
				"https://www.app-server.example/Customer/UpdateApplicationId", false,
				new Super_AsyncTask.WebServiceCallBackManager() {
	
					@Override
					public void onResult(String responseString) {
						try {
							Log.e("UPDATE APPLICATION ID", responseString);
						} catch (Exception ex) {
							Log.e("UPDATE APPLICATION ID", ex.toString());
						}
					}
				}).execute();
		}
	}
	
	
	@Override
	protected void onPause(){

		startService(new Intent(MainActivity.this,Update_Location_in_background.class));
		
		try{
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}catch(Exception e){
			Log.e("chat one one onresume",e.toString());
		}
		super.onPause();
	}
	
	
	int i=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		startService(new Intent(MainActivity.this,Update_Location_in_background.class));
		
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		
		sp = getSharedPreferences("minglePrefs",
				Context.MODE_PRIVATE);
		editor = sp.edit();

		setSupportActionBar(mToolbar);

		badge = (TextView) findViewById(R.id.badge);
		imgbtn_toggle_view = (TextView) findViewById(R.id.imgbtn_toggle_view);
		
		imv_opendrawer = (ImageButton) findViewById(R.id.imv_opendrawer);
		imgbtn_openOptionMenu=(ImageButton)findViewById(R.id.imgbtn_openOptionMenu);
		
		toolbar_mingle=(ImageView)findViewById(R.id.toolbar_mingle);
		autoText_Search=(AutoCompleteTextView)findViewById(R.id.autoText_Search);
		
		imv_opendrawer = (ImageButton) findViewById(R.id.imv_opendrawer);
		imv_opendrawer.setOnClickListener(this);

		badge.setOnClickListener(this);

		imgbtn_toggle_view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gridview, 0, 0);
			imgbtn_toggle_view.setText("Users");
		imgbtn_toggle_view.setVisibility(View.GONE);
		
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// Sliding Navigation panel
		drawerFragment = (FragmentDrawer) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_navigation_drawer);
		drawerFragment.setUp(R.id.fragment_navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
		drawerFragment.setDrawerListener(this);
		
		if(getIntent().getBooleanExtra("openMessages",false)){
			displayView(3);
		}
		else
			displayView(0);
	}
	
	Fragment fragmentGlobal = null;
	
	@Override
	public void onBackPressed() {
		if(fragmentGlobal instanceof HomeFragment || fragmentGlobal==null) {
			super.onBackPressed();
		}

		else  {
			displayView(0);
		}
	}

	private boolean receiverRegistered = false;
	
	@Override
	public void onDrawerItemSelected(View view, int position) {
		displayView(position);
	}

	private	void displayView(int position) {
		
		GlobalUtils.close_keyboard(MainActivity.this, imgbtn_toggle_view);
		imgbtn_toggle_view.setVisibility(View.INVISIBLE);
		
		Fragment fragment = null;
		String title = getString(R.string.app_name);

		switch (position) {

		case 0:
			fragment = new HomeFragment(imgbtn_toggle_view);
			fragmentGlobal = new HomeFragment(imgbtn_toggle_view);
			
			title = getString(R.string.title_home);
			imgbtn_toggle_view.setVisibility(View.VISIBLE);
			imgbtn_toggle_view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gridview, 0, 0);
			imgbtn_toggle_view.setBackgroundResource(R.color.transparent);
			
			android.view.ViewGroup.LayoutParams params = imgbtn_toggle_view.getLayoutParams();
			
			params.height=ViewGroup.LayoutParams.WRAP_CONTENT;   
	    	params.width=ViewGroup.LayoutParams.WRAP_CONTENT;             
	    	imgbtn_toggle_view.setLayoutParams(params);    
			
			autoText_Search.setVisibility(View.GONE);
			toolbar_mingle.setVisibility(View.VISIBLE);
				
			break;
		case 1:
			fragment = new Search_Prefs();
			fragmentGlobal = new Search_Prefs();
			autoText_Search.setVisibility(View.GONE);
			toolbar_mingle.setVisibility(View.VISIBLE);	
			break;
		case 2:
			fragment = new Setting_Fragment();
			fragmentGlobal = new Setting_Fragment();
			autoText_Search.setVisibility(View.GONE);
			toolbar_mingle.setVisibility(View.VISIBLE);
			break;
		case 3:
			title = getString(R.string.title_messages);
			imgbtn_toggle_view.setBackgroundResource(R.drawable.ic_search);
			imgbtn_toggle_view.setVisibility(View.VISIBLE);
			
			fragment = new Chat_List(toolbar_mingle,autoText_Search,imgbtn_toggle_view,imgbtn_openOptionMenu);
			fragmentGlobal = new Chat_List(toolbar_mingle,autoText_Search,imgbtn_toggle_view,imgbtn_openOptionMenu);
			
			android.view.ViewGroup.LayoutParams params1 = imgbtn_toggle_view.getLayoutParams();
			
			params1.height=30;   
	    	params1.width=30;          
	    	imgbtn_toggle_view.setLayoutParams(params1);    
	    	
			break;

		case 4:
			fragment = new Fragment_help();
			fragmentGlobal = new Fragment_help();
			
			title = getString(R.string.title_messages);
			autoText_Search.setVisibility(View.GONE);
			toolbar_mingle.setVisibility(View.VISIBLE);
			break;
			
		case 5:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out this app named Min.gle. It allows you to interact with the people around you. https://play.google.com/store/apps/details?id=com.melvoza.mingle");
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
			autoText_Search.setVisibility(View.GONE);
			toolbar_mingle.setVisibility(View.VISIBLE);
			
			break;

		case 7:
			
			View.OnClickListener logoutListener = new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View v) {
					 
						GlobalUtils.dialog.dismiss();						 
						new Logout_Service(MainActivity.this).execute();
									
				 }
			 } ;
				
			GlobalUtils.showAlertDialog(MainActivity.this, "logout","Are you sure that you want to Log out?",true,logoutListener);
			autoText_Search.setVisibility(View.GONE);
			toolbar_mingle.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.container_body, fragment);
			fragmentTransaction.commit();

			// set the toolbar title
			getSupportActionBar().setTitle("min.gle");
		}
	}

	private class Chat_BroadcastReceiver extends BroadcastReceiver{
		
		@Override
			public void onReceive(Context context, Intent intent) {
				
				Log.e("BROADCAST RECEIVER","--------------------------------------CHAT ONE ONE RECEIVED BROADCAST--------------------------------------------");				
				if(!sp.getBoolean("chatScreenActive", false)){
										
					editor.putInt("unreadMessages", ((sp.getInt("unreadMessages", 0))+1));
					editor.commit();
					

					if(sp.getInt("unreadMessages", 0)>0){
						badge.setVisibility(View.VISIBLE);
						badge.setText(""+sp.getInt("unreadMessages", 0));
					}
					
				}				
			}
	} 


	@Override
	public void onClick(View v){
		if(sp.getInt("unreadMessages", 0)>0){
			
		}
	}
	
	Chat_BroadcastReceiver receiver;
	
	public void refreshBadge(){
		if(sp.getInt("unreadMessages", 0)>0){
			badge.setVisibility(View.VISIBLE);
			badge.setText(""+sp.getInt("unreadMessages", 0));
		}
		else{
			badge.setVisibility(View.GONE);
		}
	}
}
