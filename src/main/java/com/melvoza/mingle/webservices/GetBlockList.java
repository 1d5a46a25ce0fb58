/*
 * Fetches the logged-in user's list of blocked users from the server and shows it in a list view,
 * or shows an empty-state text instead. The customer id comes from shared preferences.
 * doInBackground performs the GET off the UI thread and keeps the raw body in ResponseString.
 * onPostExecute parses that body on the UI thread. Each entry of the "Message" array becomes one
 * map holding the blocked user's name, id and photo path, and the collected maps are handed to
 * BlockList_Adapter.
 */
package com.melvoza.mingle.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoza.mingle.adapter.BlockList_Adapter;
import com.melvoza.mingle.util.GlobalUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetBlockList extends AsyncTask<Void, Void, Void> {
    /**
     * Rows for the adapter, one map per blocked user in response order; filled only in
     * onPostExecute.
     */
    ArrayList<HashMap<String, String>> blobkedUserArrayList = new ArrayList<HashMap<String, String>>();
    ListView listv_blockList;
    Context context;
    HashMap<String, String> innerHashMap;
    String ResponseString;
    HttpResponse response;
    SharedPreferences sp;
    TextView txtv_noUserBlocked;

    public GetBlockList(Context context, ListView listv_blockList, TextView txtv_noUserBlocked) {
        this.context = context;
        this.txtv_noUserBlocked = txtv_noUserBlocked;
        this.listv_blockList = listv_blockList;
        // The preferences are read later in doInBackground, so a "CustomerId" stored after
        // construction is still picked up.
        sp = context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // With no stored "CustomerId" the query is sent with an empty id.
        String url = "https://api.datingapp.example//Customer/GetBlockList?CustomerId=" + sp.getString("CustomerId", "");
        try {
            HttpGet hget = new HttpGet(url);
            DefaultHttpClient hclient = new DefaultHttpClient();
            HttpResponse hres = hclient.execute(hget);
            // On any failure the exception is printed and ResponseString stays null, so parsing in
            // onPostExecute throws and the empty-state text is shown.
            ResponseString = EntityUtils.toString(hres.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        try {
            JSONObject jsonObject = new JSONObject(ResponseString);
            if (jsonObject.optString("Status").equals("success")) {
                JSONArray messageArray = jsonObject.getJSONArray("Message");
                // A successful reply with an empty array counts as "no blocked users", not as an
                // error.
                if (messageArray.length() == 0) {
                    txtv_noUserBlocked.setVisibility(View.VISIBLE);
                    listv_blockList.setVisibility(View.GONE);
                } else {
                    for (int i = 0; i < messageArray.length(); i++) {
                        // A new map per entry is required because the list stores references;
                        // reusing one map would make every row show the last user.
                        innerHashMap = new HashMap<String, String>();
                        JSONObject jobj = messageArray.getJSONObject(i);
                        // optString returns an empty string for a missing key, so no row value is
                        // ever null.
                        innerHashMap.put("CustomerNameTo", jobj.optString("CustomerNameTo"));
                        innerHashMap.put("CustomerIdTo", jobj.optString("CustomerIdTo"));
                        innerHashMap.put("PhotoPathTo", jobj.optString("PhotoPathTo"));
                        blobkedUserArrayList.add(innerHashMap);
                    }
                    listv_blockList.setAdapter(new BlockList_Adapter(context, blobkedUserArrayList));
                }
            } else {
                // For a non-success status the server's "Message" text is shown as a toast and the
                // views are left unchanged.
                GlobalUtils.show_Toast(jsonObject.optString("Message").toString(), context);
            }
        } catch (Exception e) {
            // Reached on a null or non-JSON body or a missing "Message" array; the screen then
            // falls back to the empty-state text.
            txtv_noUserBlocked.setVisibility(View.VISIBLE);
            listv_blockList.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
