/*
 * Shows the users passed in the launching Intent's "data" extra as a grid, with a back button
 * replacing the drawer button. The back button and the toggle view both finish the activity and
 * return to the previous screen.
 */
package com.melvoza.mingle.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.adapter.gridview_adapter;
import com.melvoza.mingle.model.DataListUser;
import com.melvoza.mingle.model.UsersData;

import java.util.ArrayList;

public class GridView_Friends extends ActionBarActivity implements View.OnClickListener {

    GridView gridViewFriends;
    ArrayList<UsersData> userData;
    TextView imgbtn_toggle_view;
    ImageButton imgbtn_back, imv_opendrawer;

    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    public void findViewByIDs() {
        gridViewFriends = (GridView) findViewById(R.id.gridViewFriends);
        imgbtn_toggle_view = (TextView) findViewById(R.id.imgbtn_toggle_view);
        imgbtn_back = (ImageButton) findViewById(R.id.imgbtn_back);
        imv_opendrawer = (ImageButton) findViewById(R.id.imv_opendrawer);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_grid_view__friends);
        findViewByIDs();
        // The caller must put a serializable DataListUser under the "data" key; its list backs the
        // grid adapter.
        DataListUser listData = (DataListUser) getIntent().getSerializableExtra("data");
        this.userData = listData.getDataList();
        gridViewFriends.setAdapter(new gridview_adapter(GridView_Friends.this, userData));

        imv_opendrawer.setVisibility(View.GONE);
        imgbtn_back.setVisibility(View.VISIBLE);
        imgbtn_back.setOnClickListener(this);
        imgbtn_toggle_view.setOnClickListener(this);
        imgbtn_toggle_view.setBackgroundResource(R.drawable.ic_maps);
        // LayoutParams sizes are raw pixels, so the toggle shows as 40 by 40 pixels whatever the
        // screen density.
        ViewGroup.LayoutParams params1 = imgbtn_toggle_view.getLayoutParams();
        params1.height = 40;
        params1.width = 40;
        imgbtn_toggle_view.setLayoutParams(params1);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                this.finish();
                break;

            // The toggle finishes the activity just as back does, returning to the screen that
            // opened this grid.
            case R.id.imgbtn_toggle_view:
                finish();
                break;
            default:
                break;
        }
    }
}
