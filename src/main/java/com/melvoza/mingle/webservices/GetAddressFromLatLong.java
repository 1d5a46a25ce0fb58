package com.melvoza.mingle.webservices;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a place with the device's Geocoder and shows its first line in the
 * given TextView; coordinates that do not parse, or no address, show "Unknown location".
 */
public class GetAddressFromLatLong extends AsyncTask<Void, Void, Void> {
    Context context;
    TextView txtv_address;
    String lat, lng;
    String address = "Unknown location";

    public GetAddressFromLatLong(Context context, TextView txtv_address, String lat, String lng) {
        this.context = context;
        this.txtv_address = txtv_address;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);
            String line = addresses.get(0).getAddressLine(0);
            if (line != null) {
                address = line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        txtv_address.setText(address);
    }
}
