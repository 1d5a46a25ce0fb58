package com.melvoza.mingle.webservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.WebServiceHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Tells the server whether the customer shows as online. On success the state is kept as the
 * minglePrefs boolean "online", which Search_Prefs reads.
 */
public class OnlineOfflineToggleService extends AsyncTask<Void, Void, Void> {
    Context context;
    ProgressDialog dialog;
    String ResponseString;
    boolean online;
    SharedPreferences sp;

    public OnlineOfflineToggleService(Context context, boolean online) {
        this.context = context;
        this.online = online;
        sp = context.getSharedPreferences("minglePrefs", 0);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = ProgressDialog.show(context, "", "");
        dialog.setContentView(R.layout.progress_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            HashMap<String, String> input = new HashMap<String, String>();
            input.put("CustomerId", sp.getString("CustomerId", ""));
            input.put("IsOnline", online ? "true" : "false");
            ResponseString = new WebServiceHandler().performPostCall(GlobalContstans.URL + "Customer/UpdateOnlineStatus", input);
        } catch (Exception e) {
            e.printStackTrace();
            ResponseString = "ERROR";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        dialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(ResponseString);
            if (jsonObject.optString("Status").equals("success")) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("online", online);
                editor.commit();
            } else {
                GlobalUtils.show_Toast(jsonObject.optString("Message"), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
