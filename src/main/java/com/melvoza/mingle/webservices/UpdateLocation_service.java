package com.melvoza.mingle.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.WebServiceHandler;

import java.util.HashMap;

/**
 * Sends the device location of the signed-in customer. It runs in the background, so it shows
 * nothing and only logs the answer.
 */
public class UpdateLocation_service extends AsyncTask<Void, Void, Void> {
    Context context;
    String ResponseString;
    String lat, lng;
    SharedPreferences sp;

    public UpdateLocation_service(Context context, String lat, String lng) {
        this.context = context;
        this.lat = lat;
        this.lng = lng;
        sp = context.getSharedPreferences("minglePrefs", 0);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            HashMap<String, String> input = new HashMap<String, String>();
            input.put("CustomerId", sp.getString("CustomerId", ""));
            input.put("Latitude", lat);
            input.put("Longitude", lng);
            ResponseString = new WebServiceHandler().performPostCall(GlobalContstans.URL + "Customer/UpdateLocation", input);
        } catch (Exception e) {
            e.printStackTrace();
            ResponseString = "ERROR";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Log.e("UPDATE LOCATION", "" + ResponseString);
    }
}
