package com.melvoza.mingle.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the user's conversations. The whole answer goes to the handler as the bundle string
 * "data", and the names of the other users become the search field's suggestions.
 */
public class GetUserChatList extends AsyncTask<Void, Void, Void> {
    Context context;
    Handler handler;
    AutoCompleteTextView autoText_search;
    String ResponseString;
    SharedPreferences sp;

    public GetUserChatList(Context context, Handler handler, AutoCompleteTextView autoText_search) {
        this.context = context;
        this.handler = handler;
        this.autoText_search = autoText_search;
        sp = context.getSharedPreferences("minglePrefs", 0);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            HashMap<String, String> input = new HashMap<String, String>();
            input.put("CustomerId", sp.getString("CustomerId", ""));
            ResponseString = new WebServiceHandler().performPostCall(GlobalContstans.URL + "Chat/" + GlobalContstans.GETCHATLIST, input);
        } catch (Exception e) {
            e.printStackTrace();
            ResponseString = "ERROR";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Message msg = new Message();
        Bundle value = new Bundle();
        value.putString("data", ResponseString);
        msg.setData(value);
        handler.sendMessage(msg);

        try {
            JSONObject jsonObject = new JSONObject(ResponseString);
            if (jsonObject.optString("Status").equals("success")) {
                ArrayList<String> names = new ArrayList<String>();
                JSONArray messageArray = jsonObject.getJSONArray("Message");
                for (int i = 0; i < messageArray.length(); i++) {
                    names.add(messageArray.getJSONObject(i).optString("CustomerName"));
                }
                autoText_search.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, names));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
