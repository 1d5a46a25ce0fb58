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
 * Deletes one of the customer's uploaded pictures on the server. The caller removes it from the
 * screen and from preferences itself; a failure is shown as a toast.
 */
public class DeleteImage extends AsyncTask<Void, Void, Void> {
    Context context;
    ProgressDialog dialog;
    String ResponseString;
    String ImageUrl;
    String CustomerId;
    SharedPreferences sp;

    public DeleteImage(Context context, String ImageUrl, String CustomerId) {
        this.context = context;
        this.ImageUrl = ImageUrl;
        this.CustomerId = CustomerId;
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
            input.put("CustomerId", CustomerId);
            input.put("ImageUrl", ImageUrl);
            ResponseString = new WebServiceHandler().performPostCall(GlobalContstans.URL + "Customer/DeleteImage", input);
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
            if (!jsonObject.optString("Status").equals("success")) {
                GlobalUtils.show_Toast(jsonObject.optString("Message"), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
