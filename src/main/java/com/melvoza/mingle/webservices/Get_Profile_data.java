/*
 * Loads one customer's profile by id, turns its coordinates into a street address, and delivers
 * the result as a UsersData object through a Handler. A progress dialog is shown in onPreExecute
 * and dismissed in onPostExecute. doInBackground runs the GET, keeps the body in ResponseString
 * and runs the Geocoder, which writes the address field. onPostExecute runs after that and parses
 * the body again. It copies name, status line, photo, age, image list and address into UsersData
 * and sends it under the key "userdata". A non-success status shows the server's message as a
 * toast instead.
 */
package com.melvoza.mingle.webservices;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melvoza.mingle.R;
import com.melvoza.mingle.model.UsersData;
import com.melvoza.mingle.util.GlobalUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Get_Profile_data extends AsyncTask<Void, Void, Void> {
    Context context;
    Dialog dialog;
    Handler handler;
    String ResponseString;
    HttpResponse response;
    String CustomerID;
    SharedPreferences sp;
    ArrayList<String> Images;
    private ArrayList<UsersData> dataList;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes the background
     * write visible there.
     */
    String address;


    /**
     * Asks for at most one result and takes its first address line. An empty result makes get(0)
     * throw, so both that case and any geocoder error end as "Unknown location".
     */
    private void getAddressFromLocation(double latitude, double longitude, Context context) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            address = addresses.get(0).getAddressLine(0);
        } catch (Exception e) {
            address = "Unknown location";

            e.printStackTrace();
        }
    }


    public Get_Profile_data(Context context, String CustomerID, Handler _handler) {
        this.context = context;
        this.handler = _handler;
        this.CustomerID = CustomerID;
        sp = context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
        // Each task gets its own list, so image paths from one profile load never mix with
        // another's.
        Images = new ArrayList<String>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The standard ProgressDialog is shown first, then its content is swapped for the custom
        // layout on a transparent window.
        dialog = ProgressDialog.show(context, "", "");
        dialog.setContentView(R.layout.progress_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        String url = "https://api.datingapp.example/Customer/GetCustomerByID?CustomerId=" + CustomerID;
        try {
            HttpGet hget = new HttpGet(url);
            DefaultHttpClient hclient = new DefaultHttpClient();
            HttpResponse hres = hclient.execute(hget);
            ResponseString = EntityUtils.toString(hres.getEntity());
            // The geocoder may go over the network, so the address is looked up here
            JSONObject innerobj = new JSONObject(ResponseString).getJSONObject("Message");
            getAddressFromLocation(Double.parseDouble(innerobj.optString("Latitude")),
                    Double.parseDouble(innerobj.optString("Longitude")), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Dismissed before parsing so the dialog closes even when the reply is unusable.
        dialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(ResponseString);
            if (jsonObject.optString("Status").equals("success")) {
                JSONObject innerobj = jsonObject.getJSONObject("Message");

                UsersData usrData = new UsersData();
                usrData.setFirstName(innerobj.optString("FirstName"));
                usrData.setStatusLine(innerobj.optString("StatusLine"));
                usrData.setPhotoPath(innerobj.optString("PhotoPath"));
                usrData.setAge(innerobj.optString("Age"));

                // traverse the image list
                JSONArray ImageList = innerobj.getJSONArray("ImageList");
                for (int imgs = 0; imgs < ImageList.length(); imgs++) {
                    Images.add(ImageList.optString(imgs));
                }
                usrData.setImageList(Images);
                try {
                    // These parses only decide the fallback. A Latitude of "" throws
                    // NumberFormatException, so the address becomes "Unknown location" rather than
                    // whatever the field holds.
                    Double Latitude = Double.parseDouble(innerobj.optString("Latitude"));
                    Double Longitude = Double.parseDouble(innerobj.optString("Longitude"));
                    // looked up for these coordinates in doInBackground
                    usrData.setAddress(address);
                } catch (Exception e) {
                    usrData.setAddress("Unknown location");
                    e.printStackTrace();
                }

                Message msg = new Message();
                Bundle value = new Bundle();
                // UsersData travels as a Serializable, so the receiver gets a deserialized copy.
                value.putSerializable("userdata", usrData);
                msg.setData(value);
                handler.sendMessage(msg);
            } else {
                // The toast shows the server's "Message" text as is.
                GlobalUtils.show_Toast(jsonObject.optString("Message").toString(), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
