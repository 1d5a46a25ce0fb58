/*
 * Shows the account settings screen and stores its choices in the same "minglePrefs" file that the
 * search screen reads. The km/miles toggle saves "DistanceType" and restyles two text views as the
 * active and inactive choice. The same styling is applied on open from the stored value. The
 * notification switch saves its flag and shows a toast. The delete button opens a confirmation
 * dialog, and only confirming it starts DeleteCustomer; the other text links open their own
 * screens.
 */
package com.melvoza.mingle.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.webservices.DeleteCustomer;

/**
 * One onClick serves every clickable view and picks the action by view id.
 */
public class Setting_Fragment extends Fragment implements View.OnClickListener{
    /**
     * btn_meter and btn_Kilometer are plain TextViews styled as a two-way toggle. txtv_meter
     * echoes the chosen unit as "Km" or "Mi".
     */
    TextView txtv_meter, btn_meter, btn_Kilometer,txtv_blockedUsers,txtv_privacyPolicy,txtv_terms_ofService;
    Switch switchNotification;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Button btn_deleteAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        sp = getActivity().getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
        editor = sp.edit();
        // The views must be bound here, before the listeners below are set on them.
        findViewByIDS(view);
        btn_Kilometer.setOnClickListener(this);
        btn_meter.setOnClickListener(this);
        btn_deleteAccount.setOnClickListener(this);
        txtv_blockedUsers.setOnClickListener(this);
        txtv_privacyPolicy.setOnClickListener(this);
        txtv_terms_ofService.setOnClickListener(this);
// A stored "km" or a missing value highlights Km. Any other stored value highlights miles.
if(sp.getString("DistanceType","km").equals("km")){
    btn_Kilometer.setBackgroundResource(R.drawable.btn_blue_roundedcorners);
    btn_meter.setBackgroundResource(R.drawable.btn_white_roundedcorners);
    txtv_meter.setText("Km");
    btn_meter.setTextColor(getResources().getColor(R.color.black));
    btn_Kilometer.setTextColor(getResources().getColor(R.color.white));
}else{
    btn_meter.setBackgroundResource(R.drawable.btn_blue_roundedcorners);
    btn_Kilometer.setBackgroundResource(R.drawable.btn_white_roundedcorners);
    txtv_meter.setText("Mi");
    btn_meter.setTextColor(getResources().getColor(R.color.white));
    btn_Kilometer.setTextColor(getResources().getColor(R.color.black));
}
        // Defaults to on when nothing is stored. It is set before the listener is added, so
        // opening the screen shows no toast.
        switchNotification.setChecked(sp.getBoolean("Notifications",true));
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    GlobalUtils.show_Toast("Notification on",getActivity());
                }else{
                    GlobalUtils.show_Toast("Notification Off",getActivity());
                }
                // Uses commit, which writes synchronously, unlike the apply calls in onClick.
                editor.putBoolean("Notifications",b);
                editor.commit();
            }
        });
        return view;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Each unit case repeats the styling from onCreateView. It saves "miles" or "km", the
            // value Search_Prefs reads to pick its distance range and label.
            case R.id.btn_meter:
                btn_meter.setBackgroundResource(R.drawable.btn_blue_roundedcorners);
                btn_Kilometer.setBackgroundResource(R.drawable.btn_white_roundedcorners);
                txtv_meter.setText("Mi");
                btn_meter.setTextColor(getResources().getColor(R.color.white));
                btn_Kilometer.setTextColor(getResources().getColor(R.color.black));
                editor.putString("DistanceType","miles");
                editor.apply();
                break;
            case R.id.btn_Kilometer:
                btn_Kilometer.setBackgroundResource(R.drawable.btn_blue_roundedcorners);
                btn_meter.setBackgroundResource(R.drawable.btn_white_roundedcorners);
                txtv_meter.setText("Km");
                btn_meter.setTextColor(getResources().getColor(R.color.black));
                btn_Kilometer.setTextColor(getResources().getColor(R.color.white));
                editor.putString("DistanceType","km");
                editor.apply();
                break;
            case R.id.txtv_privacyPolicy:
                Intent innn_privacy = new Intent(getActivity(), Privacy_Policy.class);
                startActivity(innn_privacy);
                break;
            case R.id.txtv_terms_ofService:
                Intent innn_Tos = new Intent(getActivity(), TermsOfService.class);
                startActivity(innn_Tos);
                break;
            case R.id.txtv_blockedUsers:
                Intent inn = new Intent(getActivity(), BlockedUsers.class);
                startActivity(inn);
                break;
            // Nothing is deleted by this click. The confirm listener first dismisses the shared
            // GlobalUtils.dialog, then starts DeleteCustomer with execute().
            case R.id.btn_deleteAccount:
                View.OnClickListener deleteListener= new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalUtils.dialog.dismiss();
                        DeleteCustomer dc = new DeleteCustomer(getActivity());
                        dc.execute();
                    }
                };
                GlobalUtils.showAlertDialog(getActivity(), "Are you Sure?", "Do you want to delete your min.gle Account?", true, deleteListener);
                break;
        }
    }

    /**
     * Only binds views and reads no preferences. It has to run before onCreateView sets listeners
     * and styles on these fields.
     */
    public void findViewByIDS(View view) {
        txtv_blockedUsers = (TextView) view.findViewById(R.id.txtv_blockedUsers);
        switchNotification = (Switch) view.findViewById(R.id.switchNotification);
        btn_Kilometer = (TextView) view.findViewById(R.id.btn_Kilometer);
        btn_meter = (TextView) view.findViewById(R.id.btn_meter);
        txtv_meter = (TextView) view.findViewById(R.id.txtv_meter);
        btn_deleteAccount = (Button) view.findViewById(R.id.btn_deleteAccount);
        txtv_privacyPolicy= (TextView) view.findViewById(R.id.txtv_privacyPolicy);
        txtv_terms_ofService= (TextView) view.findViewById(R.id.txtv_terms_ofService);

    }
}
