/*
 * Posts a block or unblock of CustomerIdTo by the signed-in customer (id from minglePrefs, empty
 * when absent) behind a progress dialog, then toasts the reply's Message.
 */
package com.melvoza.mingle.webservices;

import android.content.Context;

import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Blocks ("1") or unblocks ("0") another user and shows the server's message.
 */
public class BlockUnblock extends Super_AsyncTask implements Super_AsyncTask.WebServiceCallBackManager {

    public BlockUnblock(Context context, String IsBlock, String CustomerIdTo) {
        super(context, new HashMap<String, String>(), GlobalContstans.URL + "Customer/BlockUnblock", true, null);
        input.put("CustomerIdBy", context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE).getString("CustomerId", ""));
        input.put("CustomerIdTo", CustomerIdTo);
        input.put("IsBlock", IsBlock);
        // Set after super() because the constructor cannot pass this to it; the non-null input
        // makes the task POST.
        callBackManager = this;
    }

    @Override
    public void onResult(String responseString) {
        try {
            // The Message is shown whatever the Status; a reply that is not JSON, such as the
            // empty string of a failed call, throws and shows nothing.
            GlobalUtils.show_Toast(new JSONObject(responseString).optString("Message"), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
