/*
 * Shows the user's own profile for editing: a parallax list whose header holds the profile photo
 * and whose single row holds the name, the status and a strip of uploaded pictures. Stored values
 * come from the "minglePrefs" shared preferences, including a comma-separated "ImageList" of
 * picture URLs that onCreate parses. Taps open dialogs or other activities, and picker results
 * come back through onActivityResult, which passes bitmaps to Update_Profile_service or
 * Upload_Images_service. Name and status edits also go to Update_Profile_service, while picture
 * deletes call DeleteImage and rewrite "ImageList". The header camera writes to a fixed temporary
 * file, which onStop deletes.
 */
package com.melvoza.mingle.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.adapter.Multiple_Images_selector;
import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.ParallaxScollListView;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;
import com.melvoza.mingle.webservices.DeleteImage;
import com.melvoza.mingle.webservices.GetBlurImage;
import com.melvoza.mingle.webservices.Update_Profile_service;
import com.melvoza.mingle.webservices.Upload_Images_service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Edit_Profile extends Activity implements OnClickListener
{

	/**
	 * Decoded from the header camera's output file in onActivityResult and handed to
	 * Update_Profile_service.
	 */
	Bitmap cameraBitmap;

	private ParallaxScollListView mListView;
	private RoundedCornersGaganImageView layout_header_image;
	Button btn_back;

	private LinearLayout Edit_icon_toHide;
	Intent intentfromGallary;
	String PhotoPath;
	SharedPreferences sharedPref;
	SharedPreferences.Editor editor;
	/**
	 * Picture URLs parsed from "ImageList". The adapter reverses, shows and deletes from this
	 * list, and it is passed whole to Picture as an extra.
	 */
	ArrayList<String> ImageListFromLocalData;

	/**
	 * Raw pieces of the stored string after splitting on commas, before the brackets are stripped.
	 */
	ArrayList<String> intermediatorList;
	/**
	 * Fixed path in external storage that each gallery pick is copied to, so the picked image can
	 * be decoded from a file path.
	 */
	private String filePathG;
	private File file;
	/**
	 * Assigned in getView to the row's picture container. Delete handlers remove their own view
	 * from it.
	 */
	LinearLayout linear_layout_images;

	/**
	 * Request code for the picture-strip camera launch, matched in onActivityResult.
	 */
	final int CAPTUREIMAGE_UPLOAD = 4;
	final int GALLERYIMAGES_UPLOAD = 3;
	ArrayList<String> base64Strings = new ArrayList<String>();

	/**
	 * The btn_back found here is replaced in onCreate by the button inside the inflated header,
	 * and only that one gets the finish listener.
	 */
	public void findViewByIDs()
	{
		mListView = (ParallaxScollListView) findViewById(R.id.layout_listview);
		btn_back = (Button) findViewById(R.id.btn_back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		setContentView(R.layout.activity_other_profile);

		findViewByIDs();

		sharedPref = getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
		editor = sharedPref.edit();

		// An empty default still splits into one empty entry, which getView skips.
		String imagesFromLocalData = sharedPref.getString("ImageList", "");
		ImageListFromLocalData = new ArrayList<String>();

		/* Intermediator List to convert */
		intermediatorList = new ArrayList<String>(Arrays.asList(imagesFromLocalData.split("\\s*,\\s*")));

		for (int i = 0; i < intermediatorList.size(); i++)
		{
			// For example, "[a.jpg, b.jpg]" splits into "[a.jpg" and "b.jpg]", and removing the
			// brackets gives "a.jpg" and "b.jpg".
			String url = intermediatorList.get(i).replaceAll("\\[", "").replaceAll("\\]", "");

			ImageListFromLocalData.add(url);
		}
		// Inflated without a parent, then added with addHeaderView before setAdapter is called,
		// which older ListView versions require.
		View header = LayoutInflater.from(this).inflate(R.layout.listview_header, null);

		layout_header_image = (RoundedCornersGaganImageView) header.findViewById(R.id.layout_header_image);
		layout_header_image.setOnClickListener(this);
		layout_header_image.setImageUrl(this, sharedPref.getString("PhotoPath", ""),
				R.drawable.loading_image, R.drawable.ic_default_pic);

		Edit_icon_toHide = (LinearLayout) header.findViewById(R.id.Edit_icon_toHide);
		Edit_icon_toHide.setOnClickListener(this);

		RoundedCornersGaganImageView imgv_message = (RoundedCornersGaganImageView) header.findViewById(R.id.imgv_message);
		// The message icon and the name/city row are hidden here, and the icon is also made
		// unclickable.
		imgv_message.setVisibility(View.GONE);
		imgv_message.setClickable(false);
		LinearLayout username_city = (LinearLayout) header.findViewById(R.id.username_city);
		username_city.setVisibility(View.GONE);
		btn_back = (Button) header.findViewById(R.id.btn_back);

		mListView.setParallaxImageView(layout_header_image);
		mListView.addHeaderView(header);

		btn_back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		isImageUploded = false;
		mListView.setAdapter(new edit_profile_adapter(this));

	}

	/**
	 * Set when a header picker is launched, so onResume, which runs after the result, skips
	 * reloading the header from PhotoPath and keeps the picked image.
	 */
	boolean isImageUpdated = false;

	/**
	 * Unless a picker was launched, the header is reloaded from the stored PhotoPath every time
	 * the screen comes back to the front.
	 */
	protected void onResume()
	{
		if (!isImageUpdated)
		{
			layout_header_image.setImageUrl(this, sharedPref.getString("PhotoPath", ""), R.drawable.loading_image, R.drawable.ic_default_pic);
		}
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs on focus rather than in onCreate, because by then the header has its measured size
		// for the parallax bounds.
		if (hasFocus)
		{
			mListView.setViewsBounds(2);
		}
	}

	private boolean isImageUploded = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results fall through without touching the header or starting an upload.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case GlobalContstans.GALLERY_PROFILE_IMAGE:

					data.getData();
					try
					{
						// Copies the picked content URI into a file because GlobalUtils.decodeFile
						// takes a path. Each new pick overwrites the file.
						filePathG = Environment.getExternalStorageDirectory() + "/gtest.jpg";
						InputStream in = getContentResolver().openInputStream(data.getData());
						FileOutputStream out = new FileOutputStream(filePathG);
						GlobalUtils.copyStream(in, out);
						out.close();
						in.close();
						Bitmap galleryBitmap = GlobalUtils.decodeFile(filePathG);
						layout_header_image.setImageBitmap(galleryBitmap);

						// Besides the bitmap, the service gets the header view. Its last argument
						// is true on this gallery path and false on the camera path.
						new Update_Profile_service(this, sharedPref.getString("CustomerId", ""), galleryBitmap,
								layout_header_image, true).execute();

						isImageUploded = true;
					} catch (Exception e)
					{
						e.printStackTrace();
					} catch (Error e)
					{
						Log.e("ERROR------------", "ERROR");
					}
					break;
				case GlobalContstans.CAPTURE_PROFILE_IMG:

					try
					{

						// The camera wrote a full-size image to the temporary file given as
						// EXTRA_OUTPUT, so the result intent is not read here.
						cameraBitmap = GlobalUtils.decodeFile(getTempFile().getAbsolutePath());
						layout_header_image.setImageBitmap(cameraBitmap);
						new Update_Profile_service(this, sharedPref.getString("CustomerId", ""), cameraBitmap,
								layout_header_image, false).execute();
						isImageUploded = true;
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case CAPTUREIMAGE_UPLOAD:
					try
					{
						// This launch sets no EXTRA_OUTPUT, so the camera returns only a small
						// bitmap in the "data" extra, which is uploaded as a one-item list.
						Bitmap bp = (Bitmap) data.getExtras().get("data");

						ArrayList<Bitmap> capturedImage = new ArrayList<Bitmap>();

						capturedImage.add(bp);

						isImageUploded = true;
						/* Calling AsyncTask for Upload images */
						new Upload_Images_service(this, capturedImage).execute();

					} catch (Exception e){
						e.printStackTrace();
					}
					break;
			}
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 90 into saved_images under a millisecond timestamp
	 * name. If writing fails, the File is still returned.
	 */
	private File SaveImage(Bitmap finalBitmap)
	{

		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/saved_images");
		myDir.mkdirs();
		String fname = "Image-" + System.currentTimeMillis() + ".jpg";
		File file = new File(myDir, fname);
		if (file.exists())
		{
			file.delete();
		}
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return file;
	}

	private void StartAsyncTaskInParallel(GetBlurImage task)
	{
		// From Honeycomb on, execute() runs tasks one after another on a single thread, so the
		// thread pool lets several blur tasks run at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			// Dialog for changing the header photo. Both choices set isImageUpdated first, so
			// onResume does not overwrite the pick.
			case R.id.Edit_icon_toHide:
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setMessage("Select Image resource.");
				adb.setTitle("Edit Image...");

				adb.setNeutralButton("Gallery", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(
							DialogInterface dialog,
							int which)
					{
						isImageUpdated = true;
						Intent inn = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(inn, GlobalContstans.GALLERY_PROFILE_IMAGE);

					}
				});
				adb.setPositiveButton("Capture", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(
							DialogInterface dialog,
							int which)
					{
						isImageUpdated = true;
						Intent inn = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its full image to the temporary file. The
						// CAPTURE_PROFILE_IMG branch then decodes that same file.
						inn.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
						startActivityForResult(inn, GlobalContstans.CAPTURE_PROFILE_IMG);
					}
				});

				AlertDialog ad = adb.create();
				ad.show();
				break;
		}
	}

	/**
	 * Wraps the fixed file that onActivityResult decodes and onStop deletes.
	 */
	private Uri getTempUri()
	{
		return Uri.fromFile(getTempFile());
	}

	@Override
	protected void onStop()
	{
		delTempFile();
		super.onStop();
	}

	/**
	 * Uses the same name as getTempFile. Any failure is only printed.
	 */
	private void delTempFile()
	{
		try
		{
			File f = new File(Environment.getExternalStorageDirectory(), "temporary_holder.jpg");
			if (f.exists())
			{
				f.delete();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when external storage is not mounted. Otherwise it creates the empty file if
	 * needed, ignores an IOException and returns the path either way.
	 */
	private File getTempFile()
	{
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			file = new File(Environment.getExternalStorageDirectory(), "temporary_holder.jpg");
			try
			{
				if (!file.exists())
				{
					file.createNewFile();
				}
			} catch (IOException e)
			{

			}
		}
		return file;
	}

	/**
	 * Single-row adapter that builds the name, status and picture strip and handles their taps.
	 */
	public class edit_profile_adapter extends BaseAdapter implements OnClickListener
	{

		Context cont;
		LayoutInflater inf;
		TextView ed_name;
		TextView ed_status;
		ImageButton imgbtn_editStatus;
		LinearLayout linear_edit;

		public edit_profile_adapter(Context context)
		{
			cont = context;
			inf = LayoutInflater.from(cont);
		}

		@Override
		public int getCount()
		{
			// Only one content row exists under the header, so the position is always 0.
			return 1;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			// convertView is ignored and the row is inflated again on each call, so the picture
			// strip is rebuilt from scratch and linear_layout_images points to the newest
			// container.
			convertView = inf.inflate(R.layout.other_profile_adapter, null);

			linear_layout_images = (LinearLayout) convertView.findViewById(R.id.linear_layout_images);
			/* Edit Name Image buttons */
			LinearLayout linearL_editName = (LinearLayout) convertView.findViewById(R.id.linearL_editName);
			linearL_editName.setVisibility(View.VISIBLE);
			linearL_editName.setOnClickListener(this);

			LinearLayout lay_editIcon = (LinearLayout) convertView.findViewById(R.id.lay_editIcon);
			LinearLayout linear_editStatus = (LinearLayout) convertView.findViewById(R.id.linear_editStatus);

			lay_editIcon.setVisibility(View.VISIBLE);
			linear_editStatus.setVisibility(View.VISIBLE);
			linear_editStatus.setOnClickListener(this);

			/*
			 * Take picture for user's profile (i.e, images of user's)
			 */
			ImageButton imgbtn_editPictures = (ImageButton) convertView.findViewById(R.id.imgbtn_editPictures);
			imgbtn_editPictures.setVisibility(View.VISIBLE);

			ed_name = (TextView) convertView.findViewById(R.id.ed_name);
			ed_status = (TextView) convertView.findViewById(R.id.ed_status);
			ed_name.setText(sharedPref.getString("FirstName", ""));
			// The status shows blank when it is missing, empty or the literal text "null".
			if (sharedPref.getString("StatusLine", "").equals("") || sharedPref.getString("StatusLine", "null").equals(null)|| sharedPref.getString("StatusLine", "").equals("null"))
			{
				ed_status.setText("");
			}
			else
			{
				ed_status.setText(sharedPref.getString("StatusLine", ""));
			}

			imgbtn_editStatus = (ImageButton) convertView.findViewById(R.id.imgbtn_editStatus);
			linear_edit = (LinearLayout) convertView.findViewById(R.id.linear_edit);

			linear_edit.setOnClickListener(this);
			imgbtn_editStatus.setOnClickListener(this);
			imgbtn_editPictures.setOnClickListener(this);

			// Reverses the shared list in place, so every call to getView flips the order again.
			// Picture receives this same list, and the index passed to it is looked up in the
			// current order.
			Collections.reverse(ImageListFromLocalData); /* Revers List data */

			/* For loop for image list to put into Linear Layout */
			for (int g = 0; g < ImageListFromLocalData.size(); g++)
			{

				// Skips empty entries, such as the single one produced when "ImageList" is empty.
				if (!ImageListFromLocalData.get(g).equals(""))
				{

					final View convertView2 = inf.inflate(R.layout.picture_edit_profile, null);

					ImageView view2 = (ImageView) convertView2.findViewById(R.id.icon);

					RoundedCornersGaganImageView imv_picture = (RoundedCornersGaganImageView) convertView2.findViewById(R.id.imv_picture);

					LinearLayout imgv_delete = (LinearLayout) convertView2.findViewById(R.id.imgv_delete);

					imv_picture.setVisibility(View.VISIBLE);

					String url = ImageListFromLocalData.get(g).replaceAll("\\[", "").replaceAll("\\]", "");

					if (!url.equals(""))
					{
						imv_picture.setVisibility(View.VISIBLE);
						imv_picture.setImageUrl(Edit_Profile.this, url, R.drawable.loading_image);
						imv_picture.setTag(url);
						imv_picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
						linear_layout_images.addView(convertView2);
					}

					// The id is the position in ImageListFromLocalData when the row was built; a
					// delete shifts the list, so a tap looks up its own URL, the tag, instead.
					imv_picture.setId(g);

					imv_picture.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{

							Intent inn = new Intent(cont, Picture.class);
							inn.putStringArrayListExtra("image", ImageListFromLocalData);
							// The index is looked up by the tapped URL, so Picture opens on that
							// image within the list's current order.
							inn.putExtra("imgIndex", ImageListFromLocalData.indexOf(imv_picture.getTag()));
							inn.putExtra("fromGallary", true);

							cont.startActivity(inn);
						}
					});
					// Copied into a final local so each delete handler keeps its own URL.
					final String urlTodelete=url;
					imgv_delete.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							// The server delete runs asynchronously. The local view and list entry
							// are removed at once without waiting for its result.
							new DeleteImage(cont, urlTodelete,sharedPref.getString("CustomerId", "")).execute();
							linear_layout_images.removeView(convertView2);

							// Removes by value, so only the first matching URL is removed.
							ImageListFromLocalData.remove(urlTodelete);
							
							// Rejoins the remaining URLs with commas in the list's current order.
							// For example, [a, b, c] after deleting b is stored as "a,c".
							String imageList = "";

							for (int i = 0; i < ImageListFromLocalData.size(); i++)
							{
								if (imageList.isEmpty())
								{
									imageList = ImageListFromLocalData.get(i);
								}
								else
								{
									imageList += "," + ImageListFromLocalData.get(i);
								}
							}

							// commit writes synchronously, so the stored list already matches the
							// screen when this handler returns.
							editor.putString("ImageList", imageList).commit();
						}
					});

				}

			}

			return convertView;
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.linearL_editName:
					// A tap on the name row is forwarded to the name-edit handler below.
					linear_edit.performClick();
					break;

				/* For Updating the user NAME */
				case R.id.linear_edit:

					// The dialog layout holds both a name field and a status field; this dialog
					// shows only the single-line name field.
					final Dialog dialog1 = new Dialog(Edit_Profile.this);
					dialog1.setContentView(R.layout.custom_dialog_edittext);
					dialog1.setTitle("Update Name");

					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialog1.getWindow().getAttributes());

					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

					final EditText ed_customDialog = (EditText) dialog1.findViewById(R.id.ed_customDialog);
					final EditText edStatus = (EditText) dialog1.findViewById(R.id.edStatus);
					ed_customDialog.setSingleLine(true);
					ed_customDialog.setText(ed_name.getText().toString());
					ed_customDialog.setVisibility(View.VISIBLE);
					edStatus.setVisibility(View.GONE);

					// setting the legth of character allowed
					InputFilter[] fArray = new InputFilter[1];
					// Caps the name at 50 characters.
					fArray[0] = new InputFilter.LengthFilter(50);
					ed_customDialog.setFilters(fArray);

					Button btnUpdate = (Button) dialog1.findViewById(R.id.btnUpdate);

					btnUpdate.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{

							if (ed_customDialog.getText().toString().trim().isEmpty())
							{
								GlobalUtils.show_Toast("Please fill the field.", Edit_Profile.this);
							}
							else
							{

								// Sends the new name with an empty status and hands over ed_name.
								// The dialog closes without waiting for the request.
								new Update_Profile_service(Edit_Profile.this,
										sharedPref.getString("CustomerId", ""),
										ed_customDialog.getText().toString(), "", ed_name).execute();
								dialog1.dismiss();

							}
						}
					});
					dialog1.show();
					// Applied after show, once the dialog window exists, so the dialog takes the
					// full screen width.
					dialog1.getWindow().setAttributes(lp);

					break;

				/* For Updating the user STATUS */
				case R.id.linear_editStatus:

					final Dialog dialog = new Dialog(Edit_Profile.this);
					dialog.setContentView(R.layout.custom_dialog_edittext);
					dialog.setTitle("Update Status");

					WindowManager.LayoutParams lp1 = new WindowManager.LayoutParams();
					lp1.copyFrom(dialog.getWindow().getAttributes());

					lp1.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;

					final EditText ed_customDialog2 = (EditText) dialog.findViewById(R.id.ed_customDialog);
					final EditText edStatus2 = (EditText) dialog.findViewById(R.id.edStatus);
					// The status field allows multiple lines and has no length filter.
					edStatus2.setSingleLine(false);
					edStatus2.setText(ed_status.getText().toString());
					ed_customDialog2.setVisibility(View.GONE);
					edStatus2.setVisibility(View.VISIBLE);

					Button btnUpdate2 = (Button) dialog.findViewById(R.id.btnUpdate);
					btnUpdate2.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v)
						{

							if (edStatus2.getText().toString().trim().isEmpty())
							{
								GlobalUtils.show_Toast("Please fill the field.", Edit_Profile.this);
							}
							else
							{

								// Sends an empty name with the new status and hands over
								// ed_status.
								new Update_Profile_service(Edit_Profile.this,
										sharedPref.getString("CustomerId", ""), "", edStatus2.getText().toString(), ed_status).execute();
								dialog.dismiss();
							}
						}
					});
					dialog.show();
					dialog.getWindow().setAttributes(lp1);

					break;

				case R.id.imgbtn_editPictures:

					AlertDialog.Builder adb = new AlertDialog.Builder(cont);

					adb.setMessage("Select Image resource.");
					adb.setTitle("Upload Images.");

					adb.setNeutralButton("Gallery", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(
								DialogInterface dialog,
								int which)
						{
							/* Multiple image selection from the gallery */
							startActivity(new Intent(Edit_Profile.this,
									Multiple_Images_selector.class));
							finish();

						}
					});

					adb.setPositiveButton("Capture", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(
								DialogInterface dialog,
								int which)
						{
							System.gc();
							// Started through the hosting Activity, so the thumbnail returns to
							// onActivityResult under CAPTUREIMAGE_UPLOAD.
							Intent inn = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							((Activity) cont).startActivityForResult(inn, CAPTUREIMAGE_UPLOAD);
						}
					});

					AlertDialog ad = adb.create();
					ad.show();
					break;

			}
		}
	}

}
