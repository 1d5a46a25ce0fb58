package com.melvoza.mingle.webservices;

import android.content.Context;

import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Deletes one of the customer's uploaded pictures on the server. The caller removes it from the
 * screen and from preferences itself; a failure is shown as a toast.
 */
public class DeleteImage extends Super_AsyncTask implements Super_AsyncTask.WebServiceCallBackManager {

    public DeleteImage(Context context, String ImageUrl, String CustomerId) {
        super(context, new HashMap<String, String>(), GlobalContstans.URL + "Customer/DeleteImage", true, null);
        input.put("CustomerId", CustomerId);
        input.put("ImageUrl", ImageUrl);
        callBackManager = this;
    }

    @Override
    public void onResult(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            if (!jsonObject.optString("Status").equals("success")) {
                GlobalUtils.show_Toast(jsonObject.optString("Message"), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
