/*
 * Supplies a fixed list of help questions and answers to a list view. The constructor fills
 * helpData through addData, with one HashMap per entry keyed by title and content. getView shows
 * the pair at the requested position, in the order the entries were added.
 */
package com.melvoza.mingle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.mingle.R;

import java.util.ArrayList;
import java.util.HashMap;

public class help_adapter extends BaseAdapter{
	
	LayoutInflater inf;
	Context cont;
	/**
	 * Rows in display order. Each map holds exactly two keys, title and content, and getView reads
	 * both.
	 */
	ArrayList<HashMap<String, String>> helpData=new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch reference used while entries are built. After addData it still points to the last
	 * entry.
	 */
	HashMap<String, String> innerData;
	
	public help_adapter(Context cont) {
		this.cont=cont;
		inf=LayoutInflater.from(cont);
		// addData must run here, before any getCount call, or the list would show no rows.
		addData();
	}
	
	/**
	 * Appends twelve entries, and a second call would append all twelve again, so each question
	 * would show twice. A new map is created before every entry because helpData stores
	 * references. Reusing one map would make every row show the last title and content.
	 */
	public void addData()
	{
	
		innerData=new HashMap<String, String>();
		innerData.put("title", "My messages are not going through.");
		innerData.put("content", "Please make sure you have a strong internet connection. On iOS, try tapping the exclamation mark and hit resend. On Android, you can just tap the message to try sending it again. You can also try closing the app. If the issue persists, please wait a few hours and try again at a later time. We apologize for the inconvenience.");
		helpData.add(innerData);
		
		innerData=new HashMap<String, String>();
		innerData.put("title", "I lost all my Matches! ");
		innerData.put("content", "As long as you haven’t accidentally deleted your account you should be fine! Try logging out and logging back in. To do so, go to Settings, select App Settings, scroll down, hit Logout and log back in. Note: If only one or two of your Matches disappeared, they either blocked you or deleted their account.");
		helpData.add(innerData);
		
		innerData=new HashMap<String, String>();
		innerData.put("title", "How do I change my name or my age? ");
		innerData.put("content", "Simply Click the menu icon in the top left of the home screen.  You will see your name in the top left.  Click here and edit Name, age, and status");
		helpData.add(innerData);
		
		innerData=new HashMap<String, String>();
		innerData.put("title", "Mingle is stuck on 'Finding people near you'. ");
		innerData.put("content", "Open Mingle and try logging out and logging back in. You can also try force quitting the app. On your device, go to Settings and make sure the GPS (location services) is enabled. You can also try turning location services OFF and back ON. You may have to open the Maps app in order for your GPS to pick up your current location. If the issue persists, please wait a few hours and try again.");
		helpData.add(innerData);
		
		innerData=new HashMap<String, String>();
		innerData.put("title", "One of my Matches disappeared. ");
		innerData.put("content", "It sounds like that person either blocked you or deleted their account. Try logging out and back in just to be sure. To do so, go to Settings, scroll down, hit log out, and log back in. Keep Mingling!");
		helpData.add(innerData);
		
		innerData=new HashMap<String, String>();
		innerData.put("title", "Why does Mingle need to access my camera roll? ");
		innerData.put("content", "Mingle needs permission to access your photos in order for you to upload profile pictures from your photo library. If you accidentally denied the app access to your photos, go to the phone settings, find 'privacy', select 'photos', and make sure Mingle is allowed access. If this doesn't solve the issue, you can try reinstalling the app. Note: As long as you don't delete your account, reinstalling the app won't delete any of your matches or messages.");
		helpData.add(innerData);
		
		innerData=new HashMap<String, String>();
		innerData.put("title", "How do I delete my account? ");
		innerData.put("content", "For security purposes, you need to delete your account yourself. Deleting your account will permanently erase your matches, messages and all other information associated with your account. If you deleted the app, download the app again. To delete your account, navigate to the Settings pane, select App Settings, scroll down and select Delete Account. You’ll see a message that says \"Account successfully deleted\". Keep in mind, if you log in again after deleting your account, we create a whole new account for you. Note: Deleting the app does not delete your account. ");
		helpData.add(innerData);
		
		innerData=new HashMap<String, String>();
		innerData.put("title", "How do I add a profile photo? ");
		innerData.put("content", "Hit the menu icon on the top left hand corner, Select your name and click on the + sign on the bottom.");
		helpData.add(innerData);
		
		innerData=new HashMap<String, String>();
		innerData.put("title", "Mingle says “There’s no one new in my area.” ");
		innerData.put("content", "Go to \"Settings\", select \"Discovery Preferences\" and try increasing the distance and age range. You can also try logging out and back in. ");
		helpData.add(innerData);
		
		innerData=new HashMap<String, String>();
		innerData.put("title", "Mingle is stuck on “Finding people near you”. ");
		innerData.put("content", "Open Mingle and try logging out and logging back in. You can also try force quitting the app. On your device, go to Settings and make sure the GPS (location services) is enabled. You can also try turning location services OFF and back ON. You may have to open the Maps app in order for your GPS to pick up your current location. If the issue persists, please wait a few hours and try again.");
		helpData.add(innerData);
		
		innerData=new HashMap<String, String>();
		innerData.put("title", "How do I unmatch (block) someone? ");
		innerData.put("content", "Go to the chat screen and in the top right corner there is an option to block and report.");
		helpData.add(innerData);
		
		innerData=new HashMap<String, String>();
		innerData.put("title", "Can I unblock someone? ");
		innerData.put("content", "Yes, in the same setting as block or report you can unblock as well.");
		helpData.add(innerData);
	}
	
	@Override
	public int getCount() {
		// Twelve after construction, one row per entry.
		return helpData.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position instead of the map; getView indexes helpData itself.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on each call and convertView is ignored, so a recycled view can't
		// keep an old title.
		View v=inf.inflate(R.layout.need_help_inflater, null);
		TextView txtv_title=(TextView)v.findViewById(R.id.txtv_title);
		TextView txtv_content=(TextView)v.findViewById(R.id.txtv_content);
		
		// These key names must match the ones used in addData, or the lookup returns null for the
		// row.
		txtv_title.setText(helpData.get(position).get("title"));
		txtv_content.setText(helpData.get(position).get("content"));
		
		return v;
	}

}
