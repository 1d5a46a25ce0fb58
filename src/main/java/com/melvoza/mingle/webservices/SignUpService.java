/*
 * Registers a new account. The task shows a progress dialog, posts the sign-up fields from the
 * caller's map as a UTF-8 form to the customer-save endpoint on a worker thread, then parses the
 * JSON reply on the UI thread. On success it stores the returned profile in the "minglePrefs"
 * preferences and replaces the calling screen with mobile or email verification. Otherwise it
 * shows the server's message or a connection toast. ResponseString is the only hand-off between
 * the background step and the UI step.
 */
package com.melvoza.mingle.webservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.melvoza.mingle.R;
import com.melvoza.mingle.activity.Email_Verification;
import com.melvoza.mingle.activity.MobileVarification;
import com.melvoza.mingle.activity.SignUp;
import com.melvoza.mingle.util.GlobalUtils;

import java.util.HashMap;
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
import org.json.JSONObject;

/**
 * Each instance runs once. After a successful sign-up the context is cast to Activity so the
 * screen can be finished, so callers must pass an Activity.
 */
public class SignUpService extends AsyncTask<Void, Void, Void> {
	String ResponseString;
	HttpResponse response;
	HashMap<String, String> objHashMap=new HashMap<String, String>();
	Context context;
	SharedPreferences sp;
	 
	ProgressDialog pd;
	
	/**
	 * The map must hold "UserNameType", because both the background step and the UI step read it.
	 * A missing entry throws in the background step, which turns into the "ERROR" reply path.
	 */
	public SignUpService(Context context, HashMap objHashMap) {
		this.context=context;
		this.objHashMap=objHashMap;
		sp=context.getSharedPreferences("minglePrefs", context.MODE_PRIVATE);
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

		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("https://www.app.example/Customer/SaveCustomer_v1");
		try {
			// Add your data
			List<NameValuePair> paramsL = new LinkedList<NameValuePair>();
			paramsL.add(new BasicNameValuePair("FirstName", objHashMap.get("FirstName")));
			// The email goes out only when the user chose email as the user name ("emailid"). For
			// any other type this field is sent empty, while MobilePrefix and MobileNo are always
			// sent.
			paramsL.add(new BasicNameValuePair("EmailId", ((objHashMap.get("UserNameType").equals("emailid")) ?objHashMap.get("EmailId"):"")));
			paramsL.add(new BasicNameValuePair("Password", objHashMap.get("Password")));
			paramsL.add(new BasicNameValuePair("Gender", objHashMap.get("Gender")));
			paramsL.add(new BasicNameValuePair("DOB", objHashMap.get("DOB")));
			paramsL.add(new BasicNameValuePair("ApplicationId", objHashMap.get("ApplicationId")));
			paramsL.add(new BasicNameValuePair("Latitude", objHashMap.get("Latitude")));		
			paramsL.add(new BasicNameValuePair("Longitude", objHashMap.get("Longitude")));
			paramsL.add(new BasicNameValuePair("DeviceSerialNo", objHashMap.get("DeviceSerialNo")));
			paramsL.add(new BasicNameValuePair("DeviceType", objHashMap.get("DeviceType")));
			paramsL.add(new BasicNameValuePair("MobilePrefix", objHashMap.get("MobilePrefix")));
			paramsL.add(new BasicNameValuePair("MobileNo", objHashMap.get("MobileNo")));
			paramsL.add(new BasicNameValuePair("UserNameType", objHashMap.get("UserNameType")));
			
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
	        post.setHeader("Accept", "application/json");
		
			HttpEntity entity = new UrlEncodedFormEntity(paramsL, "UTF-8");
			post.setEntity(entity);

			// Any failure here or above, including a missing map entry, sets ResponseString to
			// "ERROR". That text is not JSON, so the parse in onPostExecute throws and the generic
			// connection toast is shown.
			response = client.execute(post);
			ResponseString = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			ResponseString = "ERROR";
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The dialog is closed before parsing, so it goes away on both the success and the failure
		// path.
		pd.dismiss();
		super.onPostExecute(result);
		try {
			SharedPreferences.Editor editor = sp.edit();
			JSONObject jsonObject = new JSONObject(ResponseString);
			if (jsonObject.optString("Status").equals("success")) {
				// Message is read as text and parsed again, so this works whether the server sends
				// a nested object or a string holding JSON.
				JSONObject message = new JSONObject(jsonObject.optString("Message"));
				
				editor.putString("CustomerId", message.optString("CustomerId"));
				editor.putString("UserId", message.optString("UserId"));
				editor.putString("PhotoPath", message.optString("PhotoPath"));
				editor.putString("FirstName", message.optString("FirstName"));
				editor.putString("Gender", message.optString("Gender"));
				editor.putString("EmailId", message.optString("EmailId"));
				editor.putString("MobileNo", message.optString("MobileNo"));
				editor.putString("StatusLine", message.optString("StatusLine"));
				editor.putString("ApplicationId", message.optString("ApplicationId"));
				editor.putString("DeviceSerialNo", message.optString("DeviceSerialNo"));
				// Every new account gets fixed starting values for its search preferences:
				// distance 50 and maxAge 90.
				editor.putInt("distance", 50);
				editor.putInt("maxAge", 90);
				
				editor.putString("MobileVerifyCode", message.optString("MobileVerifyCode"));
				editor.putString("DOB", message.optString("DOB"));
				editor.putString("Age", message.optString("Age"));
				editor.putString("User", message.optString("User"));
				
				// commit writes synchronously, so the verification screen started below already
				// sees CustomerId and the other stored fields.
				editor.commit();
				
				// Mobile sign-ups go to MobileVarification and every other type goes to
				// Email_Verification. The "EmailId" extra carries the email address for email
				// sign-ups and the mobile number otherwise.
				Intent inn=new Intent(context,objHashMap.get("UserNameType").equals(SignUp.usermobileno)?MobileVarification.class:Email_Verification.class);
				inn.putExtra("EmailId", (objHashMap.get("UserNameType").equals(SignUp.useremailid))?
						message.optString("EmailId", ""):message.optString("MobileNo"));
				inn.putExtra("UserNameType", objHashMap.get("UserNameType"));
				inn.putExtra("currentCase", "verification");
				context.startActivity(inn);
				((Activity)context).finish();
			} else {
				GlobalUtils.show_Toast(jsonObject.optString("Message").toString(), context);
			}
		} catch (Exception e) {			
			e.printStackTrace();
			GlobalUtils.show_Toast("Unable to connect to server, Please try again.", context);
		}

	}
}
