/*
 * Asks the server for users near the stored location who match the stored filters. It can also
 * download each user's photo as a 100x100 bitmap, and it hands the raw reply plus the bitmap list
 * to a Handler. The constructor copies the handler and two flags, and onPreExecute shows a
 * progress dialog when asked to. doInBackground builds the query from shared preferences, runs the
 * GET and fills imgList. onPostExecute dismisses the dialog and sends one Message whose bundle
 * holds "data" (the JSON string) and "list" (the bitmaps). A message is sent only when the reply
 * status is "success".
 */
package com.melvoza.mingle.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melvoza.mingle.model.UsersData;
import com.melvoza.mingle.util.TransparentProgressDialog;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetNearByUsers extends AsyncTask<Void, Void, Void> {
    boolean need_progressDialog = false;
    boolean convertImages = false;

    Context context;
    TransparentProgressDialog dialog;
    String ResponseString;
    Handler handler;
    private ArrayList<UsersData> dataList;
    SharedPreferences sp;
    HttpResponse response;
    /**
     * Index-aligned with the reply's "Message" array: entry i is user i's photo or null, so
     * receivers pair photos with users by position.
     */
    ArrayList<Bitmap> imgList = new ArrayList<Bitmap>();

    public GetNearByUsers(Context context, Handler _handler, boolean need_progressDialog, boolean _convertImages) {
        this.context = context;
        this.handler = _handler;
        this.need_progressDialog = need_progressDialog;
        this.convertImages = _convertImages;
        sp = context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
        imgList.clear();
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        if (need_progressDialog) {
            dialog = new TransparentProgressDialog(context);
            dialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Every filter has a fallback. With nothing stored, the query asks for gender "female",
        // distance type "km", a limit of 10, a max age of 18 and coordinates "0.0","0.0". Distance
        // and age are read as ints and the rest as strings.
        String url = "https://api.datingapp.example/Customer/GetCustomerNearBy?CustomerId=" + sp.getString("CustomerId", "") +
                "&DistanceType=" + sp.getString("DistanceType", "km") + "&Gender=" + sp.getString("gender", "female") + "&DistanceLimit=" + sp.getInt("distance", 10) + "&MaxAge=" +
                sp.getInt("maxAge", 18) + "&Latitude=" + sp.getString("Latitude", "0.0") + "&Longitude=" + sp.getString("Longitude", "0.0");

        Log.e("INPUT ::: ", url);
        try {
            HttpGet hget = new HttpGet(url);
            DefaultHttpClient hclient = new DefaultHttpClient();
            HttpResponse hres = hclient.execute(hget);
            ResponseString = EntityUtils.toString(hres.getEntity());

            JSONObject jsonObject = new JSONObject(ResponseString);
            if (jsonObject.optString("Status").equals("success")) {
                JSONArray responseData = jsonObject.getJSONArray("Message");
                // Photos are fetched one after another on this background thread, so the task
                // takes longer as the number of users with a PhotoPath grows.
                if (convertImages) {
                    for (int l = 0; l < responseData.length(); l++) {
                        JSONObject innerobj = responseData.getJSONObject(l);
                        if (!innerobj.optString("PhotoPath").equals("")) {
                            // getBitmapFromURL returns null on failure, so a failed download still
                            // adds exactly one entry and keeps the alignment.
                            imgList.add(getBitmapFromURL(innerobj.optString("PhotoPath")));
                        } else {
                            // Users without a photo get a null slot rather than being skipped.
                            imgList.add(null);
                        }
                    }
                    Log.e("CONVERTION COMPLETED", "----------------------------------------------------------------------------");
                } else {
                    // keep one (empty) entry per user so the list matches the response
                    for (int l = 0; l < responseData.length(); l++) {
                        imgList.add(null);
                    }

                    Log.e("NOT CONVERTING IMAGES", "----------------------------------------------------------------------------");
                }
            }
        } catch (Exception e1) {
            // After a failure imgList may be partly filled and ResponseString may be null;
            // onPostExecute then throws inside its try block and sends nothing.
            e1.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (need_progressDialog) {
            try {
                // Errors while dismissing are only printed, so they do not stop delivery to the
                // handler below.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {

            Log.e("get_nearby_users", ResponseString);
            // The body is parsed again here only to check the status; receivers get the raw string
            // and must parse it themselves.
            JSONObject jsonObject = new JSONObject(ResponseString);
            if (jsonObject.optString("Status").equals("success")) {
                Message msg = new Message();
                Bundle value = new Bundle();
                value.putString("data", ResponseString);
                // Bitmap is Parcelable, so the list, null slots included, can travel in the
                // bundle.
                value.putParcelableArrayList("list", imgList);
                msg.setData(value);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Glide's get() blocks until the 100x100 bitmap is ready, which is why this is called only
     * from doInBackground; any load error yields null.
     */
    private Bitmap getBitmapFromURL(String imageUrl) {
        Bitmap bitmap = null;
        try {
            bitmap = Glide.with(context).load(imageUrl)
                    .asBitmap()
                    .into(100, 100)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
