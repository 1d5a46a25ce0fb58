package com.melvoza.mingle.webservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.melvoza.mingle.R;
import com.melvoza.mingle.activity.Login;
import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.WebServiceHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Deletes the signed-in customer's account. On success nothing of the user is kept and Login
 * opens as a new task.
 */
public class DeleteCustomer extends AsyncTask<Void, Void, Void> {
    Context context;
    ProgressDialog dialog;
    String ResponseString;
    SharedPreferences sp;

    public DeleteCustomer(Context context) {
        this.context = context;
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
            ResponseString = new WebServiceHandler().performPostCall(GlobalContstans.URL + "Customer/DeleteCustomer", input);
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
            // The help screen tells users they see the server's confirmation after deleting.
            GlobalUtils.show_Toast(jsonObject.optString("Message"), context);
            if (jsonObject.optString("Status").equals("success")) {
                sp.edit().clear().commit();
                Intent inn = new Intent(context, Login.class);
                inn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(inn);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
