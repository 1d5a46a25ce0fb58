/*
 * Posts the signed-in customer's id behind a progress dialog. On success it wipes minglePrefs and
 * restarts at Login; otherwise it toasts the server's Message. url is read only when the task
 * runs, so a subclass may replace it in its constructor, as DeleteCustomer does.
 */
package com.melvoza.mingle.webservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvoza.mingle.activity.Login;
import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Signs the customer out. On success nothing of the user is kept and Login opens as a new task.
 */
public class Logout_Service extends Super_AsyncTask implements Super_AsyncTask.WebServiceCallBackManager {

    public Logout_Service(Context context) {
        super(context, new HashMap<String, String>(), GlobalContstans.URL + "Customer/Logout", true, null);
        input.put("CustomerId", context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE).getString("CustomerId", ""));
        callBackManager = this;
    }

    @Override
    public void onResult(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.optString("Status").equals("success")) {
                // commit writes synchronously, so the prefs are empty before Login starts and
                // reads them.
                context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE).edit().clear().commit();
                Intent inn = new Intent(context, Login.class);
                // CLEAR_TASK drops the back stack so Back cannot return to signed-in screens;
                // NEW_TASK is required with it and lets a non-Activity context start Login.
                inn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(inn);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            } else {
                GlobalUtils.show_Toast(jsonObject.optString("Message"), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
