/*
 * Builds the navigation drawer fragment from a header and a list. The header shows the photo and
 * first name read from the "minglePrefs" preferences, and tapping it opens Edit_Profile. The list
 * holds the labels of nav_drawer_labels. Tapping a row closes the drawer and passes that row's
 * entry in positions to the FragmentDrawerListener. The host must call setDrawerListener and setUp
 * before any row is tapped, because the row handler uses both drawerListener and mDrawerLayout.
 * setUp also links the toolbar's drawer button to the DrawerLayout.
 */
package com.melvoza.mingle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;

/**
 * The navigation drawer: a header with the user's photo and name (opens Edit_Profile) and the rows
 * whose positions MainActivity.displayView switches on.
 */
public class FragmentDrawer extends Fragment {

    // Position handed to MainActivity.displayView for each row; Log out is 7 (6 has no case there).
    private static final int[] positions = {0, 1, 2, 3, 4, 5, 7};

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's own view inside the DrawerLayout, found by setUp from the fragment id;
     * closeDrawer needs it to know which drawer to close.
     */
    private View containerView;
    private FragmentDrawerListener drawerListener;

    RoundedCornersGaganImageView imgv_drawerPhoto;
    TextView txtv_drawerName;
    SharedPreferences sp;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        sp = getActivity().getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);

        imgv_drawerPhoto = (RoundedCornersGaganImageView) layout.findViewById(R.id.imgv_drawerPhoto);
        txtv_drawerName = (TextView) layout.findViewById(R.id.txtv_drawerName);

        layout.findViewById(R.id.nav_header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Edit_Profile.class));
            }
        });

        ListView listv_drawer = (ListView) layout.findViewById(R.id.listv_drawer);
        listv_drawer.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.nav_drawer_row, R.id.txtv_drawerTitle,
                getResources().getStringArray(R.array.nav_drawer_labels)));
        listv_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mDrawerLayout.closeDrawer(containerView);
                // i is the row's index in nav_drawer_labels, so positions needs at least as many
                // entries as that array or this throws ArrayIndexOutOfBoundsException; the seventh
                // row (i = 6) sends 7.
                drawerListener.onDrawerItemSelected(view, positions[i]);
            }
        });

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed here so changes made in Edit_Profile show when the user comes back.
        imgv_drawerPhoto.setImageUrl_Glide_circle(getActivity(), sp.getString("PhotoPath", ""));
        txtv_drawerName.setText(sp.getString("FirstName", ""));
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The toggle makes the toolbar's navigation icon open and close the drawer; added as a
        // drawer listener so the icon follows the drawer as it slides.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the pending layout work, when the DrawerLayout
        // knows whether the drawer is open, and the icon then matches that state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }
}
