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
 * Blocks ("1") or unblocks ("0") another user and shows the server's message.
 */
public class BlockUnblock extends AsyncTask<Void, Void, Void> {
    Context context;
    ProgressDialog dialog;
    String ResponseString;
    String IsBlock;
    String CustomerIdTo;
    SharedPreferences sp;

    public BlockUnblock(Context context, String IsBlock, String CustomerIdTo) {
        this.context = context;
        this.IsBlock = IsBlock;
        this.CustomerIdTo = CustomerIdTo;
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
            input.put("CustomerIdBy", sp.getString("CustomerId", ""));
            input.put("CustomerIdTo", CustomerIdTo);
            input.put("IsBlock", IsBlock);
            ResponseString = new WebServiceHandler().performPostCall(GlobalContstans.URL + "Customer/BlockUnblock", input);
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
            GlobalUtils.show_Toast(jsonObject.optString("Message"), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
