/*
 * Shows nearby users as grid cells, each with a circular photo, first name, address and distance,
 * and opens OtherProfile for the tapped user. If the list is empty, the constructor shows a toast
 * and finishes the hosting activity straight away.
 */
package com.melvoza.mingle.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.activity.OtherProfile;
import com.melvoza.mingle.model.UsersData;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;

import java.util.ArrayList;

public class gridview_adapter extends BaseAdapter {

	LayoutInflater inf;
	Context cont;
	ArrayList<UsersData> userData=null;
	
	public gridview_adapter(Context cont,ArrayList<UsersData> userData) {

		this.cont=cont;
		 inf=LayoutInflater.from(cont);
		 this.userData=userData;
		 // The cast means the context must be an Activity. With no users, the screen closes before
		 // any cell is drawn.
		 if(userData.size()==0)
		 {
			 GlobalUtils.show_Toast("No NearBy user Exist.",cont);
			 ((Activity)cont).finish();
		 }
	}

	@Override
	public int getCount() {
		return userData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the UsersData; getView reads the list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	
		final UsersData usrData = userData.get(position);
		// A new view is inflated on each call; convertView is not reused.
		convertView=inf.inflate(R.layout.grid_view_inflater, null);
		
		RoundedCornersGaganImageView roundedCornersGaganImageView=
				(RoundedCornersGaganImageView) convertView.findViewById(R.id.roundedCornersGaganImageView);

		roundedCornersGaganImageView.setImageUrl_Glide_circle(cont,usrData.getPhotoPath());

		TextView txtv_km_away=(TextView)convertView.findViewById(R.id.txtv_km_away);
		TextView txtv_first_name=(TextView)convertView.findViewById(R.id.txtv_first_name);
		TextView txtv_address=(TextView)convertView.findViewById(R.id.txtv_address);
		
		txtv_address.setText(usrData.getAddress());
		txtv_first_name.setText(usrData.getFirstName());

		// The unit comes from the DistanceType setting in minglePrefs and defaults to km. A
		// distance of 12 with no stored setting shows "12 km".
		txtv_km_away.setText(usrData.getKmAway() +" "+cont.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE).getString("DistanceType", "km"));

		LinearLayout gridview_profilePic=(LinearLayout) convertView.findViewById(R.id.gridview_profilePic);
		// The whole photo area is the tap target. The full UsersData is sent as the data extra,
		// with isData set to true.
		gridview_profilePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intnt = new Intent(cont, OtherProfile.class);
				intnt.putExtra("isData", true);
				intnt.putExtra("data", usrData);
				cont.startActivity(intnt);
			}
		});


		return convertView;
	}

}
