/*
 * Uploads profile pictures one at a time and records their server URLs. The background step sends
 * each bitmap as a quality-70 Base64 JPEG with the stored CustomerId. It collects the first URL
 * from each successful reply into arrayList_imageList and advances a horizontal progress bar, and
 * the first failure stops the loop. The UI step merges those URLs into the "ImageList" preference
 * string. It then shows a toast on failure, adds picture tiles when an image layout is set, or
 * otherwise opens Edit_Profile and closes the calling Activity.
 */
package com.melvoza.mingle.webservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvoza.mingle.R;
import com.melvoza.mingle.activity.Edit_Profile;
import com.melvoza.mingle.activity.Picture;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Integer progress value is the number of pictures uploaded so far.
 */
public class Upload_Images_service extends AsyncTask<Void, Integer, Void> {
	Context context;
	String ResponseString;
	SharedPreferences sp;
	ProgressDialog dialog;
	ArrayList<String> arrayList_imageList = new ArrayList<String>();
	ArrayList<String> ImageListFromLocalData;
	HttpResponse response;
	ProgressDialog progressDialog;
	ArrayList<Bitmap> arrayList_imageBitmaps = null;
	ArrayList<Bitmap> bitmapss = new ArrayList<Bitmap>();
	LinearLayout linear_layout_images=null;

	/**
	 * arrayList_imageBitmaps holds the pictures to send. The context must be an Activity when no
	 * image layout is set, because onPostExecute then finishes it.
	 */
	public Upload_Images_service(Context context, ArrayList<Bitmap> arrayList_imageBitmaps) {
		this.context = context;
		sp = context.getSharedPreferences("minglePrefs", context.MODE_PRIVATE);
		this.arrayList_imageBitmaps = arrayList_imageBitmaps;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("Uploading...");
		progressDialog.setMessage("Progress");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The bar's maximum is the picture count, so each publishProgress(i+1) moves it one step.
		// With no list, the maximum falls back to 1.
		if (arrayList_imageBitmaps != null)
			progressDialog.setMax(arrayList_imageBitmaps.size());
		else
			progressDialog.setMax(1);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost("https://www.app.example/Customer/UploadCustomerPhotos");

			arrayList_imageList.clear();
			// Without a bitmap list the loop runs once and reads from bitmapss.
			int length = 1;
			if (arrayList_imageBitmaps != null) {
				length = arrayList_imageBitmaps.size();
			}
			for (int i = 0; i < length; i++) {

				Bitmap bitmap = null;
				if (arrayList_imageBitmaps != null) {
					bitmap = arrayList_imageBitmaps.get(i);
				} else
					bitmap = bitmapss.get(i);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				String strImg = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

				// Add your data
				List<NameValuePair> paramsL = new LinkedList<NameValuePair>();
				paramsL.add(new BasicNameValuePair("CustomerId", sp.getString("CustomerId", "")));
				paramsL.add(new BasicNameValuePair("ImageList",strImg));

				// One HttpPost object is reused, and each pass replaces its entity, so each
				// request carries exactly one picture.
				post.setHeader("Content-Type", "application/x-www-form-urlencoded");
				post.setHeader("Accept", "application/json");

				HttpEntity entity = new UrlEncodedFormEntity(paramsL, "UTF-8");
				post.setEntity(entity);

				response = client.execute(post);
				ResponseString = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(ResponseString);
				// Worked trace: with three pictures where the second reply is not "success", the
				// first URL is kept and progress stops at 1. ResponseString becomes "ERROR" and
				// the third picture is never sent.
				if (jsonObject.optString("Status").equals("success")) {
					JSONArray message = jsonObject.getJSONArray("Message");
					arrayList_imageList.add(message.getString(0));
					publishProgress(i+1);
				} else {
					ResponseString = "ERROR";
					break;
				}
      		}
			
		} catch (Exception e) {

			// Network or JSON failures also end the loop early, and URLs already collected are
			// kept.
			e.printStackTrace();
			ResponseString = "ERROR";
		} catch (Error e) {
			e.printStackTrace();
			ResponseString = "ERROR";
		}

		return null;
	}

	/**
	 * Runs on the UI thread with the count passed to publishProgress.
	 */
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		final SharedPreferences.Editor editor = sp.edit();
		// The stored list reads "[a, b]", "a,b" (after a delete in Edit_Profile) or ""; it is kept
		// as "[a, b]", with no brackets or empty entry carried into it
		String imagesFromLocalData = sp.getString("ImageList", "").replaceAll("\\[", "").replaceAll("\\]", "");
		// Worked trace: "[u1, u2]" becomes "u1, u2" and splits into u1 and u2. A stored "" splits
		// into a single empty entry, which the next line removes. Adding u3 then writes "[u1, u2,
		// u3]".
		ImageListFromLocalData = new ArrayList<String>(Arrays.asList(imagesFromLocalData.split("\\s*,\\s*")));
		// remove drops only the first empty entry, which covers the case of an empty stored
		// string.
		ImageListFromLocalData.remove("");
		ImageListFromLocalData.addAll(arrayList_imageList);
		editor.putString("ImageList", ImageListFromLocalData.toString());
		editor.commit();

		// Pictures uploaded before a failure are kept above; the screen stays for another try
		if ("ERROR".equals(ResponseString))
			GlobalUtils.show_Toast("Upload failed, please try again.", context);
		else if(linear_layout_images!=null)
		{
			for (int i = 0; i < arrayList_imageList.size(); i++) {
				// Builds one tile per URL from this batch, and a tile is added to the layout only
				// when its URL is non-empty.
				final View convertView = LayoutInflater.from(context).inflate(R.layout.picture, null);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				final RoundedCornersGaganImageView imv_picture2 = (RoundedCornersGaganImageView) convertView.findViewById(R.id.imv_picture);
				imv_picture2.setVisibility(View.VISIBLE);
				
				String url = arrayList_imageList.get(i).replaceAll("\\[", "").replaceAll("\\]", "");
				if (!url.equals(""))
				{
					imv_picture2.setVisibility(View.VISIBLE);
					imv_picture2.setImageUrl(context, url, R.drawable.loading_image);
					imv_picture2.setTag(url);
					imv_picture2.setScaleType(ImageView.ScaleType.FIT_XY);
					linear_layout_images.addView(convertView);
				}
				
				// The view id is the tile's position i within this batch. The click handler sends
				// it as imgIndex together with the whole merged list.
				imv_picture2.setId(i);
				
				imv_picture2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						Intent inn = new Intent(context, Picture.class);
						inn.putStringArrayListExtra("image", ImageListFromLocalData);
						inn.putExtra("imgIndex", imv_picture2.getId());
						inn.putExtra("fromGallary", true);
						context.startActivity(inn);
					}
				});
			}
		}
		else
		{
			Intent inn = new Intent(context, Edit_Profile.class);
			context.startActivity(inn);
			((Activity) context).finish();
		}
		
		// The dialog is dismissed last, after the preference write and any screen change.
		if(progressDialog.isShowing())
			progressDialog.dismiss();
	}

}
