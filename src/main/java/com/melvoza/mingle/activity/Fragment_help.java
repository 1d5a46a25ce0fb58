/*
 * Shows the help screen by inflating fragment_help and filling its list with a help_adapter built
 * on the hosting activity.
 */
package com.melvoza.mingle.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.adapter.help_adapter;

/**
 * The help screen: the questions and answers of help_adapter.
 */
public class Fragment_help extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        ListView listv_help = (ListView) view.findViewById(R.id.listv_help);
        // onCreateView runs while the fragment is attached, so getActivity() gives the adapter a
        // context here.
        listv_help.setAdapter(new help_adapter(getActivity()));
        return view;
    }
}
