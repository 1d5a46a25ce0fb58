/*
 * Sends the device's last known location to the server once per instance. Either constructor
 * builds and connects a GoogleApiClient with this object as its callbacks. onConnected then reads
 * the fused last location, disconnects, and when a fix exists starts UpdateLocation_service with
 * latitude and longitude shifted by additional_latLong and turned into strings. If no fix exists,
 * or building the client fails, nothing is sent.
 */
package com.melvoza.mingle.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.melvoza.mingle.webservices.GetNearByUsers;
import com.melvoza.mingle.webservices.UpdateLocation_service;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class UpdateLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    Context con;
    boolean refreshHome = true;
    Fragment fragment;
    // Offset added to the reported coordinates
    double additional_latLong = 0;
    Handler _handler;

    SharedPreferences sp;
    SharedPreferences.Editor editor;


    /**
     * The fragment, handler and refreshHome given here are stored on the instance.
     */
    public UpdateLocation(Context con, Fragment fragment, android.os.Handler handler, boolean refreshHome) {
        this.con = con;
        this.fragment = fragment;
        this._handler = handler;

        this.refreshHome = refreshHome;
        buildGoogleApiClient();
        additional_latLong = 0.01;

        sp = con.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * Leaves fragment and handler null and refreshHome false, for callers that only need the
     * server update.
     */
    public UpdateLocation(Context con) {
        this.con = con;
        buildGoogleApiClient();
        refreshHome = false;
        additional_latLong = 0.01;

        sp = con.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation can return null when no fix is cached, which the null check below
        // handles by sending nothing.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // One location is all this updater sends, so the client is let go at once
        mGoogleApiClient.disconnect();
        if (mLastLocation != null) {
            Log.e("latiiiiiiii", String.valueOf(mLastLocation.getLatitude()));
            Log.e("longiiiiiii", String.valueOf(mLastLocation.getLongitude()));
            if (refreshHome) {
            }
            //updatelocation_service
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new UpdateLocation_service(con, String.valueOf(mLastLocation.getLatitude() + additional_latLong), String.valueOf(mLastLocation.getLongitude() + additional_latLong)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                new UpdateLocation_service(con, String.valueOf(mLastLocation.getLatitude() + additional_latLong), String.valueOf(mLastLocation.getLongitude() + additional_latLong)).execute();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Any Exception or Error from building or connecting is only logged; the instance then never
     * reaches onConnected and sends no location.
     */
    protected void buildGoogleApiClient() {

        try {


            mGoogleApiClient = new GoogleApiClient.Builder(con)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();

        } catch (Exception e) {

            Log.e("EXCEPTION", "UPDATELOCATION CLASS---------------" + e.toString());

        } catch (Error e) {

            Log.e("error", "UPDATELOCATION CLASS-----" + e.toString());

        }


    }

    /**
     * Uses the same executor choice as onConnected, here for a GetNearByUsers task.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void StartAsyncTaskInParallel(GetNearByUsers task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }
}
