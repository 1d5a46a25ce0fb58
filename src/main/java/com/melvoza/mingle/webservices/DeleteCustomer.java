package com.melvoza.mingle.webservices;

import android.content.Context;

import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;

import org.json.JSONObject;

/**
 * Deletes the signed-in customer's account. On success it signs out as Logout_Service does.
 */
public class DeleteCustomer extends Logout_Service {

    public DeleteCustomer(Context context) {
        super(context);
        url = GlobalContstans.URL + "Customer/DeleteCustomer";
    }

    @Override
    public void onResult(String responseString) {
        try {
            // The help screen tells users they see the server's confirmation after deleting.
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.optString("Status").equals("success")) {
                GlobalUtils.show_Toast(jsonObject.optString("Message"), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResult(responseString);
    }
}
