package com.melvoza.mingle.webservices;

import android.content.Context;
import android.util.Log;

import com.melvoza.mingle.util.GlobalContstans;

import java.util.HashMap;

/**
 * Sends the device location of the signed-in customer. It runs in the background, so it shows
 * nothing and only logs the answer.
 */
public class UpdateLocation_service extends Super_AsyncTask implements Super_AsyncTask.WebServiceCallBackManager {

    public UpdateLocation_service(Context context, String lat, String lng) {
        super(context, new HashMap<String, String>(), GlobalContstans.URL + "Customer/UpdateLocation", false, null);
        input.put("CustomerId", context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE).getString("CustomerId", ""));
        input.put("Latitude", lat);
        input.put("Longitude", lng);
        callBackManager = this;
    }

    @Override
    public void onResult(String responseString) {
        Log.e("UPDATE LOCATION", responseString);
    }
}
