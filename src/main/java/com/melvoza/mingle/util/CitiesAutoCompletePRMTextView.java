/*
 * Turns the text field into a place search that reports the picked place's coordinates.
 * startLocationAdapter installs a PlacesAdapter whose filter asks the platform Geocoder, off the
 * UI thread, for up to five addresses matching the typed text. publishResults replaces the
 * adapter's addresses list. getCount, getItem and the item click all read that list, so a picked
 * row maps by position to its Address. The Address's latitude and longitude then go to the
 * listener. Nothing is offered until startLocationAdapter has been called.
 */
package com.melvoza.mingle.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * An AutoCompleteTextView that offers the places Geocoder finds for the typed text (from three
 * characters on) and reports the coordinates of the one picked.
 */
public class CitiesAutoCompletePRMTextView extends AutoCompleteTextView {

    public interface SelectedLocationListener {
        /**
         * Called from the item click on the UI thread with the coordinates of the row picked.
         */
        void onResult(Latlng_data latLongModel);
    }

    public static class Latlng_data {
        private final double lat;
        private final double lng;

        public Latlng_data(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    public CitiesAutoCompletePRMTextView(Context context) {
        super(context);
    }

    public CitiesAutoCompletePRMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CitiesAutoCompletePRMTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startLocationAdapter(Context context, final SelectedLocationListener listener) {
        final PlacesAdapter adapter = new PlacesAdapter(context);
        // The threshold of 3 matches the length check in performFiltering, so fewer than three
        // characters trigger no lookup.
        setThreshold(3);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list publishResults stored last, the same one getItem used
                // to build the row's label, so the label and the coordinates belong together.
                Address address = adapter.addresses.get(position);
                listener.onResult(new Latlng_data(address.getLatitude(), address.getLongitude()));
            }
        });
    }

    private static class PlacesAdapter extends ArrayAdapter<String> {

        private final Geocoder geocoder;
        private List<Address> addresses = new ArrayList<Address>();

        PlacesAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
            geocoder = new Geocoder(context);
        }

        @Override
        public int getCount() {
            // The count comes from the geocoder results, not from the ArrayAdapter's own item
            // list, which stays empty.
            return addresses.size();
        }

        @Override
        public String getItem(int position) {
            Address address = addresses.get(position);
            StringBuilder label = new StringBuilder();
            // Joins every address line with ", ": lines "Main St" and "Springfield" give "Main St,
            // Springfield". With no lines, getMaxAddressLineIndex is -1 and the feature name is
            // used, or the text "null" when that is null too.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                if (i > 0) {
                    label.append(", ");
                }
                label.append(address.getAddressLine(i));
            }
            return label.length() > 0 ? label.toString() : String.valueOf(address.getFeatureName());
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                // Runs on a worker thread of the Filter.
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<Address> found = new ArrayList<Address>();
                    // The trimmed text is measured, so "  ab " counts as two characters and is not
                    // looked up.
                    if (constraint != null && constraint.toString().trim().length() >= 3) {
                        try {
                            // Geocoder throws IOException when its service or the network is
                            // unavailable; the catch leaves found empty so the dropdown just
                            // clears.
                            List<Address> list = geocoder.getFromLocationName(constraint.toString().trim(), 5);
                            if (list != null) {
                                found = list;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // found is never null, so publishResults can store it directly; an empty list
                    // empties the dropdown.
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    addresses = (List<Address>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        // Invalidating on an empty result tells the dropdown there is no data
                        // left.
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
    }
}
