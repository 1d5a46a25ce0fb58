/*
 * Posts a report against CustomerIdTo made by the signed-in customer (id from minglePrefs, empty
 * when absent) behind a progress dialog, and toasts the reply's Message.
 */
package com.melvoza.mingle.webservices;

import android.content.Context;

import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Reports another user for abuse and shows the server's message.
 */
public class ReportAbuse extends Super_AsyncTask implements Super_AsyncTask.WebServiceCallBackManager {

    public ReportAbuse(Context context, String CustomerIdTo) {
        super(context, new HashMap<String, String>(), GlobalContstans.URL + "Customer/ReportAbuse", true, null);
        input.put("CustomerIdBy", context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE).getString("CustomerId", ""));
        input.put("CustomerIdTo", CustomerIdTo);
        callBackManager = this;
    }

    @Override
    public void onResult(String responseString) {
        try {
            // Shown whatever the Status; a reply that does not parse as JSON is only printed,
            // leaving the user no message.
            GlobalUtils.show_Toast(new JSONObject(responseString).optString("Message"), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
