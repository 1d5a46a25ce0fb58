/*
 * Fills a list with a single row that shows another user's status text, how long ago it was
 * updated, and one tappable picture per image URL. The constructor reverses the given URL list in
 * place. Both the on-screen order and the list passed to the Picture activity are therefore the
 * reversed order. Tapping a picture starts Picture with the whole list and that picture's index.
 */
package com.melvoza.mingle.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.activity.Picture;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;

import java.util.ArrayList;
import java.util.Collections;

public class Other_Profile_adapter extends BaseAdapter {
	LayoutInflater inf;
	ArrayList<String> imageList;
	String StatusLine,time;
	Context cont;

	public Other_Profile_adapter(Context cont,String time,String StatusLine,ArrayList<String> imageList) {
		 this.cont=cont;
	     this.time=time;
		 this.StatusLine=StatusLine;
		 this.imageList=imageList;
		 // This reverses the caller's own list, because the field stores the same reference rather
		 // than a copy. A caller that reuses the list will see it reversed.
		 Collections.reverse(this.imageList);
		 inf=(LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// There is always exactly one row, and all the pictures go into that row's LinearLayout.
		return 1;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh view is inflated on every call and convertView is ignored, so each call
			// rebuilds all the picture views.
			convertView = inf.inflate(R.layout.other_profile_adapter, null);
			TextView ed_status=(TextView)convertView.findViewById(R.id.ed_status);

		 TextView StatusLastUpdatedOn=(TextView)convertView.findViewById(R.id.StatusLastUpdatedOn);
		StatusLastUpdatedOn.setVisibility(View.VISIBLE);
		try {

			// If the time string can't be turned into a time-ago text, the error is printed and
			// the label keeps its layout text.
			StatusLastUpdatedOn.setText(GlobalUtils.get_time_ago(time));
			
		} catch (Exception e) {

			e.printStackTrace();
		}

		// The literal text "null" and the empty string both count as no status, and the field is
		// blanked.
		if(!StatusLine.equals("null")&&!StatusLine.equals("") && !StatusLine.equals(null) && !StatusLine.isEmpty())
		ed_status.setText(StatusLine);
		else
		ed_status.setText("");


		LinearLayout linear_layout_images=(LinearLayout)convertView.findViewById(R.id.linear_layout_images);

		 if(imageList!=null && imageList.size()>0)
		 {
			 for(int i=0;i<imageList.size();i++)
			 {
				 final View v = inf.inflate(R.layout.picture, null);
				 final ImageView icon = (ImageView) v.findViewById(R.id.icon);

                final RoundedCornersGaganImageView imv_picture = (RoundedCornersGaganImageView) v.findViewById(R.id.imv_picture);
				 imv_picture.setVisibility(View.VISIBLE);
                
                 // Every ] character is removed, so an entry "a.jpg]" loads as "a.jpg".
                 String url=imageList.get(i).replaceAll("\\]", "");
                 // An entry that ends up empty is not added to the layout, but its index still
                 // counts. Later pictures therefore keep their position in imageList.
                 if(!url.equals(""))
                 {
                     imv_picture.setImageUrl(cont,url,R.drawable.loading_image);
                     imv_picture.setTag(url);
                     imv_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                     
                     linear_layout_images.addView(v);
                 }
                 
                 // The view id holds the list index i, which the click handler reads back as
                 // imgIndex.
                 imv_picture.setId(i);
                 imv_picture.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(cont, Picture.class);	                        
				        intent.putStringArrayListExtra("image", imageList);
				        intent.putExtra("imgIndex", imv_picture.getId());
				        intent.putExtra("fromGallary", true);
				        cont.startActivity(intent);
					}
				});
                 
			 }
		 }
		
		return convertView;
	}
}
