/*
 * Shows nearby users as markers on a Google map, centred on the device's first location fix or on
 * a place picked from the search box. onCreateView inflates the layout, loads the "minglePrefs"
 * preferences and asks for the map asynchronously. onMapReady turns on the my-location layer when
 * a location permission is held. Each new centre is written to preferences and restarts a 1.5 s
 * timer that runs GetNearByUsers with _handler. The handler parses the reply into dataList and
 * rebuilds the markers; tapping a marker opens OtherProfile, and the toggle button opens
 * GridView_Friends with the list.
 */
package com.melvoza.mingle.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.model.DataListUser;
import com.melvoza.mingle.model.UsersData;
import com.melvoza.mingle.util.CitiesAutoCompletePRMTextView;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;
import com.melvoza.mingle.util.UpdateLocation;
import com.melvoza.mingle.webservices.GetNearByUsers;
import com.melvoza.mingle.webservices.Super_AsyncTask;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener, CitiesAutoCompletePRMTextView.SelectedLocationListener {
    /**
     * Static, so it outlives any one instance; onCreateView dereferences it, so the one-argument
     * constructor must have set it before the view is created.
     */
    public static TextView imgbtn_toggle_view = null;
    // Offset added to each user's coordinates before the marker is placed
    double additional_latLong = 0.01;
    CitiesAutoCompletePRMTextView autoText_location;
    DataListUser dataListLIB;
    Fragment fragment;
    /**
     * Maps each marker on the map to the user it stands for; the handler replaces it with a new
     * map on every server reply, and the marker click listener reads it at click time.
     */
    HashMap<Marker, UsersData> haspMap;
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    /**
     * Given to DataListUser in onCreateView, and cleared and refilled in place by the handler
     * instead of being replaced.
     */
    private ArrayList<UsersData> dataList = new ArrayList<UsersData>();
    private GoogleMap googleMap = null;
    private Bundle mBundle;
    /**
     * Passed to UpdateLocation; false only for the first one created, then set to true, so later
     * calls from onResume or onMapReady pass true.
     */
    boolean refreshHome = false;
    LatLng selectedLatLng = null;
    /**
     * Makes onMyLocationChange act only on the first fix after the view is created, so later fixes
     * do not pull the camera back; onCreateView resets it.
     */
    boolean myLocation = false;

    /**
     * No-argument constructor used when the system recreates the fragment; it leaves the static
     * toggle view as it was.
     */
    public HomeFragment() {
    }

    @SuppressLint("ValidFragment")
    public HomeFragment(TextView imgbtn_toggle_view) {
        HomeFragment.imgbtn_toggle_view = imgbtn_toggle_view;
    }

    /**
     * Acts only once the map exists, so on the first resume nothing happens here and onMapReady
     * does the same setup instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (googleMap != null) {
            UpdateLocation updateLocation = new UpdateLocation(getActivity(), HomeFragment.this, _handler, refreshHome);
            refreshHome = true;
            if (GlobalUtils.is_language_spnish()) {
                autoText_location.setHint("Selecciona una ubicación");
            } else {
                autoText_location.setHint("Search Location");
            }
        }
    }

    /**
     * Receives the nearby-users reply: the bundle's "data" string is JSON whose "Message" array
     * holds one object per user, and "list" holds bitmaps matched to that array by index. The map
     * is cleared before any marker is added. Any exception aborts the rest of the loop, so users
     * after the failing one get no marker.
     */
    public Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                dataList.clear();
                Bundle bundle = msg.getData();
                String dataS = bundle.getString("data");
                ArrayList<Bitmap> listimage = (ArrayList<Bitmap>) bundle.get("list");
                JSONObject object = new JSONObject(dataS);
                JSONArray responseData = object.getJSONArray("Message");
                haspMap = new HashMap<>();
                googleMap.clear();
                Log.e("responseData", "" + responseData);
                for (int index = 0; index < responseData.length(); index++) {
                    UsersData data = new UsersData();
                    JSONObject innerobj = responseData.getJSONObject(index);
                    data.setCustomerId(innerobj.optString("CustomerId"));
                    data.setFirstName(innerobj.optString("FirstName"));
                    data.setPhotoPath(innerobj.optString("PhotoPath"));
                    data.setLatitude(innerobj.optString("Latitude"));
                    data.setLongitude(innerobj.optString("Longitude"));
                    data.setAge(innerobj.optString("Age"));
                    // A numeric distance is rounded to whole units, e.g. "3.6" becomes "4" and
                    // "3.4" becomes "3"; a value that does not parse, such as an empty string, is
                    // kept as the raw text.
                    try {
                        data.setKmAway(Math.round(Double.parseDouble(innerobj.optString("KmAway"))) + "");
                    } catch (Exception e) {
                        Log.e("math round", e.toString());
                        data.setKmAway(innerobj.optString("KmAway"));
                    }
                    data.setStatusLastUpdatedOn(innerobj.optString("StatusLastUpdatedOn"));
                    data.setStatusLine(innerobj.optString("StatusLine"));
                    if (innerobj.optJSONArray("ImageList") != null) {
                        JSONArray ImageList = innerobj.getJSONArray("ImageList");
                        ArrayList<String> Images = new ArrayList<String>();
                        for (int imgs = 0; imgs < ImageList.length(); imgs++) {
                            Images.add(ImageList.optString(imgs));
                        }
                        data.setImageList(Images);
                    }
                    // The user joins dataList before the coordinate check below, so a user with no
                    // marker still appears in the list passed to the grid screen.
                    dataList.add(data);
                    Log.e("data.getCustomerId()", "" + data.getCustomerId());
                    Log.e("data.getFirstName()", "" + data.getFirstName());
                    Log.e("data.getPhotoPath()", "" + data.getPhotoPath());
                    Log.e("data.getLatitude()", "" + data.getLatitude());
                    Log.e("data.getLongitude()", "" + data.getLongitude());
                    Log.e("data.getAge()", "" + data.getAge());

                    // A user whose coordinates are not numbers gets no marker; the others still do
                    if (Double.isNaN(innerobj.optDouble("Latitude")) || Double.isNaN(innerobj.optDouble("Longitude")))
                        continue;
                    // With a photo path, the bitmap at the same index in "list" is used inside the
                    // bordered marker view, or the default picture if that entry is null. Without
                    // a photo path, the default picture is used directly. Each position is shifted
                    // by additional_latLong, e.g. latitude 12.34 becomes 12.35, and the snippet
                    // reads like "4 km Away", using "km" when no DistanceType is stored.
                    if (!innerobj.optString("PhotoPath").equals("")) {
                        Marker m;
                        if (listimage.get(index) != null) {
                            m = googleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(innerobj.optString("Latitude")) + additional_latLong, Double.parseDouble(innerobj.optString("Longitude")) + additional_latLong))
                                    .title(innerobj.optString("FirstName"))
                                    .snippet(data.getKmAway() + " " + sp.getString("DistanceType", "km") + " Away")
                                    .icon(BitmapDescriptorFactory.fromBitmap(putBorderOnBitmap(listimage.get(index)))));
                        } else {
                            m = googleMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(innerobj.optString("Latitude")) + additional_latLong, Double.parseDouble(innerobj.optString("Longitude")) + additional_latLong))
                                    .title(innerobj.optString("FirstName"))
                                    .snippet(data.getKmAway() + " " + sp.getString("DistanceType", "km") + " Away")
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_default_pic_rounded_60)));
                        }
                        haspMap.put(m, data);
                    } else {
                        Marker m = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(innerobj.optString("Latitude")) + additional_latLong, Double.parseDouble(innerobj.optString("Longitude")) + additional_latLong))
                                .title(innerobj.optString("FirstName"))
                                .snippet(data.getKmAway() + " " + sp.getString("DistanceType", "km") + " Away")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_default_pic_rounded_60)));
                        haspMap.put(m, data);
                    }

                    // Set again on every pass, each time replacing the last; one listener is
                    // enough because it looks the marker up in haspMap when tapped. Returning
                    // false keeps the map's default tap behaviour as well as opening the profile.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            Log.e("haspMap.get(marker", "" + haspMap.get(marker));
                            Intent intnt = new Intent(getActivity(), OtherProfile.class);
                            intnt.putExtra("isData", true);
                            intnt.putExtra("data", haspMap.get(marker));
                            startActivity(intnt);
                            return false;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Single 1.5 s delay with no use for ticks. Callers cancel and start it again on each new
     * centre, so several quick changes lead to one GetNearByUsers request, 1.5 s after the last
     * one.
     */
    CountDownTimer nearByUsersTimer = new CountDownTimer(1500, 1500) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            GetNearByUsers nearByUsers = new GetNearByUsers(getActivity(), _handler, true, true);
            nearByUsers.execute();
        }
    };

    /**
     * Cancelling here stops a pending nearby-users request from firing after the fragment has left
     * the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (nearByUsersTimer != null) {
                nearByUsersTimer.cancel();
            }
        } catch (Exception e) {
            Log.e("MAPVIEW", e.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Blank fallback view, returned if inflation or the setup below throws.
        View rootView = new View(getActivity());
        try {
            rootView = inflater.inflate(R.layout.home_fragment, container, false);
            dataListLIB = new DataListUser(dataList);
            fragment = HomeFragment.this;
            sp = getActivity().getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
            editor = sp.edit();
            // Cleared so that onResume does nothing until onMapReady hands over the map for this
            // new view, and so that the next location fix centres the camera again.
            googleMap = null;
            myLocation = false;
            autoText_location = (CitiesAutoCompletePRMTextView) rootView.findViewById(R.id.autoText_location);
            autoText_location.startLocationAdapter(getActivity(), HomeFragment.this);
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map);
            // The map is the child fragment R.id.map; this fragment gets it in onMapReady.
            mapFragment.getMapAsync(this);
            imgbtn_toggle_view.setVisibility(View.VISIBLE);
            imgbtn_toggle_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent inn = new Intent(getActivity(), GridView_Friends.class);
                    // Sends the DataListUser built from dataList when the view was created.
                    inn.putExtra("data", dataListLIB);
                    getActivity().startActivity(inn);
                }
            });

            updateFcmStatusOnServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Sends CustomerId from preferences, an empty string if none is stored, with IsFCM=true;
     * errors reading the response are only logged.
     */
    private void updateFcmStatusOnServer() {
        new Super_AsyncTask(getActivity(), "https://www.datingapp.example/Customer/UpdateType?"
                + "CustomerId=" + sp.getString("CustomerId", "") + "&IsFCM=true", false,
                new Super_AsyncTask.WebServiceCallBackManager() {
                    @Override
                    public void onResult(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optString("Status").equalsIgnoreCase("success")) {
                            }
                        } catch (Exception e) {
                            Log.e("update is fcm", e.toString());
                        }
                    }
                }).execute();
    }

    /**
     * On the first fix, zooms to level 10 around the device, stores the coordinates as strings
     * under "Latitude" and "Longitude", and restarts the delay before users are fetched.
     */
    @Override
    public void onMyLocationChange(Location location) {
        if (!myLocation) {
            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 10);
            googleMap.animateCamera(cameraUpdate);
            myLocation = true;
            selectedLatLng = latlng;
            editor.putString("Latitude", "" + String.valueOf(latlng.latitude));
            editor.putString("Longitude", "" + String.valueOf(latlng.longitude));
            // commit writes synchronously, so the stored position is in place before the timer is
            // restarted.
            editor.commit();
            if (nearByUsersTimer != null) {
                nearByUsersTimer.cancel();
            }
            nearByUsersTimer.start();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    /**
     * Builds a marker icon from a user picture. It inflates the marker_image layout, rounds the
     * image with radius 50, and measures the layout with no size limit so it takes its natural
     * size. It then lays it out at that size and returns its drawing cache as the bitmap. It needs
     * the fragment to be attached, since it uses the activity's inflater.
     */
    Bitmap putBorderOnBitmap(Bitmap sourceBitmap) {
        LinearLayout tv = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.marker_image, null, false);
        RoundedCornersGaganImageView imgv_markerImage = (RoundedCornersGaganImageView) tv.findViewById(R.id.imgv_markerImage);
        imgv_markerImage.setRadius(50);
        imgv_markerImage.setImageBitmap(sourceBitmap);
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        tv.setDrawingCacheEnabled(true);
        tv.buildDrawingCache();
        return tv.getDrawingCache();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Called when a place is picked from the search box: zooms to level 12, one step closer than
     * for the device's own position, then stores the point and restarts the fetch delay the same
     * way onMyLocationChange does.
     */
    @Override
    public void onResult(CitiesAutoCompletePRMTextView.Latlng_data latLongModel) {
        LatLng latlng = new LatLng(latLongModel.getLat(), latLongModel.getLng());
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 12);
        googleMap.animateCamera(cameraUpdate);
        selectedLatLng = latlng;
        editor.putString("Latitude", "" + String.valueOf(latlng.latitude));
        editor.putString("Longitude", "" + String.valueOf(latlng.longitude));
        editor.commit();
        if (nearByUsersTimer != null) {
            nearByUsersTimer.cancel();
        }
        nearByUsersTimer.start();
    }

    /**
     * Holding either fine or coarse location permission is enough. Without either, the my-location
     * layer, the location listener and UpdateLocation are all skipped, so only a search selection
     * starts a fetch.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
            googleMap.setOnMyLocationChangeListener(this);
            UpdateLocation updateLocation = new UpdateLocation(getActivity(), HomeFragment.this, _handler, refreshHome);
            refreshHome = true;
            if (GlobalUtils.is_language_spnish()) {
                autoText_location.setHint("Selecciona una ubicación");
            } else {
                autoText_location.setHint("Search Location");
            }
        }
    }
}
