/*
 * Posts the signed-in customer's id without a progress dialog. On the main thread it first
 * forwards the raw reply to the caller's Handler. When Status is success it then fills the
 * AutoCompleteTextView with one suggestion per conversation.
 */
package com.melvoza.mingle.webservices;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.melvoza.mingle.util.GlobalContstans;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the user's conversations. The whole answer goes to the handler as the bundle string
 * "data", and the names of the other users become the search field's suggestions.
 */
public class GetUserChatList extends Super_AsyncTask implements Super_AsyncTask.WebServiceCallBackManager {
    Handler handler;
    AutoCompleteTextView autoText_search;

    public GetUserChatList(Context context, Handler handler, AutoCompleteTextView autoText_search) {
        super(context, new HashMap<String, String>(), GlobalContstans.URL + "Chat/" + GlobalContstans.GETCHATLIST, false, null);
        this.handler = handler;
        this.autoText_search = autoText_search;
        input.put("CustomerId", context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE).getString("CustomerId", ""));
        callBackManager = this;
    }

    @Override
    public void onResult(String responseString) {
        // The Handler is messaged before parsing, so it receives every reply, including the empty
        // string of a failed call.
        Message msg = new Message();
        Bundle value = new Bundle();
        value.putString("data", responseString);
        msg.setData(value);
        handler.sendMessage(msg);

        try {
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.optString("Status").equals("success")) {
                ArrayList<String> names = new ArrayList<String>();
                // getJSONArray throws if Message is missing or is not an array; the catch then
                // leaves the old adapter in place.
                JSONArray messageArray = jsonObject.getJSONArray("Message");
                for (int i = 0; i < messageArray.length(); i++) {
                    // optString yields "" for a missing name, so the list keeps one entry per
                    // conversation; duplicate names stay.
                    names.add(messageArray.getJSONObject(i).optString("CustomerName"));
                }
                // Runs from onPostExecute on the main thread, so swapping the adapter here is
                // allowed.
                autoText_search.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, names));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
