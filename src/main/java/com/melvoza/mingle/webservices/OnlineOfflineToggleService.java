/*
 * Posts the requested online state as "true" or "false" and stores it in minglePrefs only after
 * the server answers success. Any other reply toasts the server's Message and leaves the stored
 * state as it was.
 */
package com.melvoza.mingle.webservices;

import android.content.Context;

import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Tells the server whether the customer shows as online. On success the state is kept as the
 * minglePrefs boolean "online", which Search_Prefs reads.
 */
public class OnlineOfflineToggleService extends Super_AsyncTask implements Super_AsyncTask.WebServiceCallBackManager {
    /**
     * Kept so onResult stores the value that was requested, not one read back from the reply.
     */
    boolean online;

    public OnlineOfflineToggleService(Context context, boolean online) {
        super(context, new HashMap<String, String>(), GlobalContstans.URL + "Customer/UpdateOnlineStatus", true, null);
        this.online = online;
        input.put("CustomerId", context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE).getString("CustomerId", ""));
        input.put("IsOnline", online ? "true" : "false");
        callBackManager = this;
    }

    @Override
    public void onResult(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.optString("Status").equals("success")) {
                // A reply that is not JSON throws before this point, so the preference is not
                // touched.
                context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE).edit().putBoolean("online", online).commit();
            } else {
                GlobalUtils.show_Toast(jsonObject.optString("Message"), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
