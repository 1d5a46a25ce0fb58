/*
 * Logs a user in by POSTing the credentials and device data from the caller's map to the
 * validation endpoint, then routes the app by the reply. doInBackground sends the form, keeps the
 * raw body in ResponseString ("ERROR" on failure) and saves PhotoPath early. onPostExecute parses
 * the body again on the UI thread and saves the profile fields plus default filter values to
 * shared preferences. It then starts MainActivity, an email or mobile verification screen, or
 * SignUp, and finishes the current activity. Other failures surface as an alert or a toast. The
 * context must be an Activity, because it is cast to one to call finish.
 */
package com.melvoza.mingle.webservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Base64;

import com.melvoza.mingle.R;
import com.melvoza.mingle.activity.Email_Verification;
import com.melvoza.mingle.activity.MainActivity;
import com.melvoza.mingle.activity.MobileVarification;
import com.melvoza.mingle.activity.SignUp;
import com.melvoza.mingle.util.GlobalUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginService extends AsyncTask<Void, Void, Void> {
    Context context;
    ProgressDialog dialog;
    String ResponseString;
    HttpResponse response;
    HashMap<String, String> objHashMap = new HashMap<String, String>();
    SharedPreferences sp;
    LocationManager locationManager;

    /**
     * The map needs a "UserNameType" entry. It is compared with equals in both the background and
     * the result path, and a missing value throws into their catch blocks.
     */
    public LoginService(Context context, HashMap objHashMap) {
        this.context = context;
        this.objHashMap = objHashMap;
        sp = context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The standard ProgressDialog is shown, then its content is replaced by the custom layout
        // on a transparent window.
        dialog = ProgressDialog.show(context, "", "");
        dialog.setContentView(R.layout.progress_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {


        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("https://api.datingapp.example/Customer/ValidateUserCustomer_v1");

        try {
            List<NameValuePair> paramsL = new LinkedList<NameValuePair>();
            // EmailId is sent only for UserNameType "emailid". A mobile login sends an empty
            // EmailId and relies on MobilePrefix and MobileNo.
            paramsL.add(new BasicNameValuePair("EmailId", objHashMap.get("UserNameType").equals("emailid") ? objHashMap.get("EmailId") : ""));
            paramsL.add(new BasicNameValuePair("Password", objHashMap.get("Password")));

            paramsL.add(new BasicNameValuePair("ApplicationId", objHashMap.get("ApplicationId")));
            paramsL.add(new BasicNameValuePair("Latitude", objHashMap.get("Latitude")));
            paramsL.add(new BasicNameValuePair("Longitude", objHashMap.get("Longitude")));
            paramsL.add(new BasicNameValuePair("DeviceSerialNo", objHashMap.get("DeviceSerialNo")));
            paramsL.add(new BasicNameValuePair("DeviceType", objHashMap.get("DeviceType")));
            paramsL.add(new BasicNameValuePair("Flag", objHashMap.get("Flag")));
            paramsL.add(new BasicNameValuePair("MobilePrefix", objHashMap.get("MobilePrefix")));
            paramsL.add(new BasicNameValuePair("MobileNo", objHashMap.get("MobileNo")));
            paramsL.add(new BasicNameValuePair("UserNameType", objHashMap.get("UserNameType")));

            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpPost.setHeader("Accept", "application/json");
            // The fields are form-encoded as UTF-8, matching the Content-Type header set above.
            HttpEntity entity = new UrlEncodedFormEntity(paramsL, "UTF-8");
            httpPost.setEntity(entity);

            response = httpClient.execute(httpPost);
            ResponseString = EntityUtils.toString(response.getEntity());

            SharedPreferences.Editor editor = sp.edit();

            JSONObject jsonObject = new JSONObject(ResponseString);
            if (jsonObject.optString("Status").equals("success")) {
                // "Message" is read as a string and then parsed, which works whether the server
                // sends a nested object or a JSON-encoded string.
                JSONObject responseData = new JSONObject(jsonObject.optString("Message"));

                // get profile pic and set it for later use
                editor.putString("PhotoPath", responseData.optString("PhotoPath"));
                editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // "ERROR" is not valid JSON, so onPostExecute's parse throws and the user sees the
            // "Unable to connect" toast.
            ResponseString = "ERROR";
        }

        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        // Dismissed first so the dialog closes on every path, including the catch block.
        dialog.dismiss();
        super.onPostExecute(aVoid);
        try {
            SharedPreferences.Editor editor = sp.edit();
            JSONObject jsonObject = new JSONObject(ResponseString);
            if (jsonObject.optString("Status").equals("success")) {
                JSONObject responseData = new JSONObject(jsonObject.optString("Message"));

                editor.putString("Age", responseData.optString("Age"));
                editor.putString("CustomerId", responseData.optString("CustomerId"));
                editor.putString("UserId", responseData.optString("UserId"));
                editor.putString("PhotoPath", responseData.optString("PhotoPath"));
                editor.putString("FirstName", responseData.optString("FirstName"));
                editor.putString("Gender", responseData.optString("Gender"));
                editor.putString("EmailId", responseData.optString("EmailId"));
                editor.putString("MobileNo", responseData.optString("MobileNo"));
                editor.putString("StatusLine", responseData.optString("StatusLine"));
                editor.putString("ApplicationId", responseData.optString("ApplicationId"));
                editor.putString("DeviceSerialNo", responseData.optString("DeviceSerialNo"));
                editor.putString("EmailId", responseData.optString("EmailId"));
                editor.putString("IsEmailVerified", responseData.optString("IsEmailVerified"));
                editor.putString("LastName", responseData.optString("LastName"));
                editor.putString("FirstName", responseData.optString("FirstName"));
                // These filter values are reset on every successful login and are read by the
                // nearby-users query from the same preferences file.
                editor.putInt("distance", 50);
                editor.putInt("maxAge", 90);


                ArrayList<String> imgListArray = new ArrayList<String>();
                JSONArray imageList = responseData.optJSONArray("ImageList");
                // optJSONArray gives null when "ImageList" is absent, so the guard just stores an
                // empty list. The value is stored via ArrayList.toString, so two paths a and b
                // become "[a, b]" and readers must parse that format.
                for (int imgs = 0; imageList != null && imgs < imageList.length(); imgs++) {
                    imgListArray.add(imageList.getString(imgs));
                }
                editor.putString("ImageList", imgListArray.toString());
                editor.commit();

                // Either verified flag lets the user in. finish does not stop this method, so
                // "LoggedIn" is still written after the activity switch is requested.
                if (responseData.optString("IsEmailVerified").equals("true") || responseData.optString("IsMobileVerified").equals("true")) {
                    context.startActivity(new Intent(context, MainActivity.class));
                    ((Activity) context).finish();
                    editor.putString("LoggedIn", "true");
                    editor.commit();
                } else if (responseData.optString("IsEmailVerified").equals("false") && objHashMap.get("UserNameType").equals(SignUp.useremailid)) {
                    Intent inn = new Intent(context, Email_Verification.class);
                    inn.putExtra("currentCase", "verification");
                    context.startActivity(inn);
                    ((Activity) context).finish();
                } else if (responseData.optString("IsMobileVerified").equals("false") && objHashMap.get("UserNameType").equals(SignUp.usermobileno)) {
                    Intent inn = new Intent(context, MobileVarification.class);
                    inn.putExtra("currentCase", "verification");
                    context.startActivity(inn);
                    ((Activity) context).finish();
                }

            } else if (jsonObject.optString("Message").contains("Email Id not found.")) {
                Intent inn = new Intent(context, SignUp.class);
                inn.putExtra("hashmap", objHashMap);
                context.startActivity(inn);
                ((Activity) context).finish();
            } else if (jsonObject.optString("Message").equals("You are already login from some other device.")) {
                // This exact server text gets a dedicated alert in place of the generic toast.
                GlobalUtils.showAlertDialog(context, "Already logged in...", "You have already login from another device.", false, null);
            } else {
                // The text is kept when it mentions "Email" and the login was by email. Otherwise
                // every "Email Id" becomes "Mobile number", so "Email Id is wrong" during a mobile
                // login is shown as "Mobile number is wrong".
                GlobalUtils.show_Toast(jsonObject.optString("Message").toString().contains("Email") && objHashMap.get("UserNameType").equals(SignUp.useremailid) ?
                        jsonObject.optString("Message").toString() :
                        jsonObject.optString("Message").toString().replaceAll("Email Id", "Mobile number")
                        , context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GlobalUtils.show_Toast("Unable to connect to server, Please try again.", context);
        }
    }


    /**
     * Downloads an image over a blocking HttpURLConnection, decodes it, blurs it with radius 50
     * and returns it as Base64 PNG text. PNG ignores the quality value. Any failure returns null.
     * It must run off the main thread.
     */
    private String getBase64FromURL(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            Bitmap blurredBitmap = GlobalUtils.fastblur(myBitmap, 50);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            blurredBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);       //100 maximum result

            byte[] byteArrayImage = baos.toByteArray();
            return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
}
