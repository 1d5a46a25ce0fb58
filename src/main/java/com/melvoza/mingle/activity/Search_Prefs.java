/*
 * Shows the search-preference controls and saves each change to the "minglePrefs"
 * SharedPreferences as soon as it is made. onCreateView opens the prefs first. findViewByIDS then
 * uses them to set the starting slider positions, labels and the 82 or 100 distance range.
 * Listeners are added only after that, so opening the screen saves nothing. The offline switch
 * does not write prefs: each toggle starts an OnlineOfflineToggleService.
 */
package com.melvoza.mingle.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.webservices.OnlineOfflineToggleService;

public class Search_Prefs extends Fragment {
    RadioButton radioMen, radioWomen;
    TextView txtvDistance, txtvAges;
    SeekBar seekDistance, seekAge;
    Switch btnOnOff;
    /**
     * Both are assigned in onCreateView, and every listener saves through this one editor with
     * apply.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Button buttonView;
    /**
     * Has to run after sp is assigned, because it reads stored values to set the starting
     * positions and labels.
     */
    public void findViewByIDS(View view) {
        btnOnOff = (Switch) view.findViewById(R.id.switchOffline);
        radioMen = (RadioButton) view.findViewById(R.id.radioMen);
        radioWomen = (RadioButton) view.findViewById(R.id.radioWomen);
        txtvDistance = (TextView) view.findViewById(R.id.txtvDistance);
        txtvAges = (TextView) view.findViewById(R.id.txtvAges);
        seekDistance = (SeekBar) view.findViewById(R.id.seekDistance);
        seekAge = (SeekBar) view.findViewById(R.id.seekAge);

        seekDistance.setProgress(sp.getInt("distance",10));
        radioMen.setChecked(true);
        // The age bar's progress is offset by 18: a stored maxAge of 25 gives progress 7, and the
        // default 18 gives progress 0 with the label "18-18".
        seekAge.setProgress(sp.getInt("maxAge",18)-18);
        txtvAges.setText("18-" + sp.getInt("maxAge", 18));
        // Only the value "miles" picks the 82 cap. Any other or missing value gets the 100 range,
        // and a missing value is labelled "km".
        if (sp.getString("DistanceType", "").equals("miles")) {
            seekDistance.setMax(82);
            // For example, a stored distance of 95 in miles mode is shown as "82 miles".
            if(sp.getInt("distance",10)>82){
                txtvDistance.setText("82 " + sp.getString("DistanceType", ""));
            }else {
                txtvDistance.setText(sp.getInt("distance",10) + " " + sp.getString("DistanceType", ""));
            }
        } else {
            seekDistance.setMax(100);
            txtvDistance.setText(sp.getInt("distance",10) + " " + sp.getString("DistanceType", "km"));

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_prefs_fragment, container, false);
        sp = getActivity().getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
        editor = sp.edit();
        findViewByIDS(view);
        // A missing or "female" value checks Women and a "male" value checks Men. Any other value
        // leaves Men checked from findViewByIDS.
        if (sp.getString("gender", "female").equals("female")) {
            radioWomen.setChecked(true);
            radioMen.setChecked(false);
        } else if (sp.getString("gender", "male").equals("male")) {
            radioMen.setChecked(true);
            radioWomen.setChecked(false);
        }

        seekDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Runs on every progress step, so each intermediate value is saved. The label
                // reads the current unit and falls back to "km".
                txtvDistance.setText(i + " " + sp.getString("DistanceType", "km"));
                editor.putInt("distance", i);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekAge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress is shifted by 18 to give the age: progress 12 saves maxAge 30 and shows
                // "18 - 30".
                int age = (i + 18);
                txtvAges.setText("18 - " + age);
                editor.putInt("maxAge", age);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // The switch is inverted, so checked means offline. A missing "online" value counts as
        // online and leaves it unchecked. This is set before the listener is added, so opening the
        // screen starts no service.
        if (sp.getBoolean("online", true)) {
            btnOnOff.setChecked(false);
        } else if (!sp.getBoolean("online", true)) {
            btnOnOff.setChecked(true);
        }
        btnOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The switch is checked when the user is offline
                boolean online = !b;

                // The online flag is not saved to prefs here. A new service gets the activity and
                // the flag and is started with execute() on every toggle.
                OnlineOfflineToggleService lc = new OnlineOfflineToggleService(getActivity(), online);
                lc.execute();
            }

        });
        radioMen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The radio buttons are kept exclusive by hand: checking one clears the other.
                // Only the callback with b true saves the gender, so the cleared button's callback
                // stores nothing.
                if(b){
                    radioWomen.setChecked(false);
                    editor.putString("gender", "male");
                    editor.apply();
                }
            }
        });
        radioWomen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    radioMen.setChecked(false);
                    editor.putString("gender", "female");
                    editor.apply();
                }
            }
        });


        return view;
    }


}
