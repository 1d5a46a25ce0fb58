/*
 * Sends a profile change to the update endpoint on a worker thread and, on success, applies it to
 * the screen and the "minglePrefs" preferences. One constructor sets up a photo change with a
 * bitmap and the header image view; the other sets up a name or status-line change with text and a
 * TextView. Fields a constructor leaves unset stay empty strings, and which ones are non-empty
 * decides the branch in onPostExecute. A photo is Base64-encoded as JPEG before the request, and a
 * successful photo change is also saved to app-private storage.
 */
package com.melvoza.mingle.webservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;
import com.melvoza.mingle.util.WebServiceHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * Each instance runs once. The progress dialog opened in onPreExecute is dismissed in every
 * onPostExecute path.
 */
public class Update_Profile_service extends AsyncTask<Void, Void, Void> {
	Context context;
	String ResponseString;
	String FirstName = "";
	String Image = "";
	String StatusLine = "";
	HttpResponse response;
	HashMap<String, String> objHashMap = new HashMap<String, String>();
	RoundedCornersGaganImageView layout_header_image;
	Bitmap Image_bitmap = null;
	TextView txtvName;
	String CustomerId;
	SharedPreferences sp;
	boolean need_compression = true;
	ProgressDialog pd;

	public Update_Profile_service(Context context, String CustomerId, Bitmap Image_bitmap,
			RoundedCornersGaganImageView layout_header_image, boolean need_compression) {
		this.context = context;
		this.need_compression = need_compression;
		this.Image_bitmap = Image_bitmap;
		this.CustomerId = CustomerId;
		this.layout_header_image = layout_header_image;
		this.Image = Image;
		sp = context.getSharedPreferences("minglePrefs", context.MODE_PRIVATE);
	}

	/**
	 * Pass either the new name with an empty status line, or an empty name with the new status
	 * line. onPostExecute treats an empty FirstName as a status-line change.
	 */
	public Update_Profile_service(Context context, String CustomerId, String FirstName, String StatusLine, TextView txtvName) {
		this.context = context;
		this.CustomerId = CustomerId;
		this.FirstName = FirstName;
		this.txtvName = txtvName;
		this.StatusLine = StatusLine;
		sp = context.getSharedPreferences("minglePrefs", context.MODE_PRIVATE);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = ProgressDialog.show(context, "", "");
		pd.setContentView(R.layout.progress_dialog);
		pd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		pd.show();
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (Image_bitmap!=null)
			{
			// Uses quality 70 when compression is requested and 100 otherwise. bitmap_to_base64
			// may lower it if encoding hits a memory error.
			if(need_compression)
				Image = bitmap_to_base64(70);
			else
				Image = bitmap_to_base64(100);
			}
		try {
			HashMap<String, String> input = new HashMap<String, String>();
			input.put("CustomerId", CustomerId);
			input.put("FirstName", FirstName);
			input.put("Image", Image);
			input.put("StatusLine", StatusLine);
			ResponseString = new WebServiceHandler().performPostCall("https://www.app.example/Customer/UpdateProfile", input);

		} catch (Exception e) {
			e.printStackTrace();
			ResponseString = "ERROR";
		}
		catch (Error e) {
			// Catching Error as well means an out-of-memory failure during the request also ends
			// in the "ERROR" path.
			e.printStackTrace();
			ResponseString = "ERROR";
		}

		return null;
	}
	
	@SuppressWarnings("unchecked")
	private void StartAsyncTaskInParallel(GetBlurImage task)
	{
		// On API 11 and later the task runs on the shared thread pool, so it is not queued behind
		// other AsyncTasks on the serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			task.execute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			Log.e("UPDATE PROFILE", ResponseString);
			SharedPreferences.Editor editor = sp.edit();
			// A reply of "ERROR" is not JSON, so this throws and the catch shows the not-updated
			// toast.
			JSONObject jsonObject = new JSONObject(ResponseString);
			if (jsonObject.optString("Status").equals("success")) {
				if (Image.isEmpty())
				{
					if (!FirstName.isEmpty())
					{
						editor.putString("FirstName", FirstName);
						txtvName.setText(FirstName);
					} else {
						editor.putString("StatusLine", StatusLine);
						txtvName.setText(StatusLine);
					}
				} else {
					// A photo reply must carry Message as a JSON object; otherwise getJSONObject
					// throws and the failure toast is shown.
					JSONObject message = jsonObject.getJSONObject("Message");
					layout_header_image.setImageBitmap(Image_bitmap);
					
					// The bitmap is written to disk and its storage path recorded before the
					// server's PhotoPath is added to the same editor.
					editor.putString("ProfileImageUri", saveToInternalStorage(Image_bitmap));
					editor.commit();
					
					editor.putString("PhotoPath", message.optString("PhotoPath"));
				}
				editor.commit();
				GlobalUtils.show_Toast("Profile updated.", context);
			} else {
				GlobalUtils.show_Toast(jsonObject.optString("Message").toString(), context);
			}
			pd.dismiss();
		} catch (Exception e) {
			Log.e("Exception updating", e.toString());
			GlobalUtils.show_Toast("Profile not updated, please try again.", context);
			pd.dismiss();
			e.printStackTrace();
		}

	}

	String bitmap_to_base64(int ratio) {
		String output = null;
		try {
			Log.e("RATIO", "" + ratio);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Worked trace: starting at 70, repeated errors retry at 60 and then 50, and an error
			// at 50 returns null. Starting at 100, the steps are 90, 80, 70, 60 and 50.
			Image_bitmap.compress(Bitmap.CompressFormat.JPEG, ratio, baos);
			output = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			baos.reset();
		} catch (Error e) {
			// Retry with lower quality when encoding runs out of memory
			if (ratio > 50)
				output = bitmap_to_base64(ratio - 10);
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}

		return output;
	}
	/**
	 * Writes the bitmap as PNG to profile.jpg in the private "imageDir" directory, overwriting any
	 * earlier file, and returns the directory's absolute path. The quality value is ignored
	 * because PNG is lossless.
	 */
	private String saveToInternalStorage(Bitmap bitmapImage){
	    ContextWrapper cw = new ContextWrapper(context);
	    File directory = cw.getDir("imageDir", context.MODE_PRIVATE);
	    File mypath=new File(directory,"profile.jpg");
	    FileOutputStream fos = null;
	    try {           
	        fos = new FileOutputStream(mypath);
	        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            fos.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return directory.getAbsolutePath();
	}
}
