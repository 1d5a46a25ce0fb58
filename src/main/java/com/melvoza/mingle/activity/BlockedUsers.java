/*
 * Shows the list of blocked users in a screen of its own. onCreate sets up the toolbar for a
 * sub-screen, hiding the logo, drawer button and view toggle and showing a back button. It then
 * starts GetBlockList, handing it the list view and the txtv_noUserBlocked view to work with.
 */
package com.melvoza.mingle.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.webservices.GetBlockList;

public class BlockedUsers extends ActionBarActivity implements View.OnClickListener {
	
	ListView listv_blockList;
	TextView txtv_blockedUsers,txtv_noUserBlocked;
	Button btnCancel;
	TextView imgbtn_toggle_view;
	ImageButton imgbtn_back,imv_opendrawer;
	ImageView toolbar_mingle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blocked_users);
		
		
		imgbtn_back = (ImageButton) findViewById(R.id.imgbtn_back);
		imv_opendrawer = (ImageButton) findViewById(R.id.imv_opendrawer);
		imgbtn_toggle_view = (TextView) findViewById(R.id.imgbtn_toggle_view);
		toolbar_mingle = (ImageView) findViewById(R.id.toolbar_mingle);
		toolbar_mingle.setVisibility(View.GONE);
		
		imgbtn_back.setVisibility(View.VISIBLE);
		imv_opendrawer.setVisibility(View.GONE);
		imgbtn_toggle_view.setVisibility(View.GONE);
		
		// Back simply finishes this activity, returning to whatever screen started it.
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BlockedUsers.this.finish();
				
			}
		});
		
		
		txtv_noUserBlocked = (TextView) findViewById(R.id.txtv_noUserBlocked);
		txtv_blockedUsers = (TextView) findViewById(R.id.txtv_blockedUsers);
		
		txtv_blockedUsers.setVisibility(View.VISIBLE);
		
		
		listv_blockList = (ListView) findViewById(R.id.listv_blockList);
		
		
		// Loading starts on every creation, including after a configuration change, since nothing
		// is kept in savedInstanceState.
		new GetBlockList(this, listv_blockList, txtv_noUserBlocked).execute();
	}

	/**
	 * Clicks are handled by the inline listener above; this interface method does nothing.
	 */
	@Override
	public void onClick(View arg0) {
		
	}

}
