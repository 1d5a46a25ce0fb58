/*
 * Fragment that shows the customer's conversations and filters them by name from a search field
 * owned by the host activity. GetUserChatList is given _handler, whose handleMessage reads the
 * reply from the data key, parses it into chatDataArraylist and resets the list adapter. That
 * fetch runs on every onResume and whenever the BROADCAST_GETUNREAD broadcast from the messaging
 * service arrives. The lifecycle methods keep chatScreenActive and unreadMessages in minglePrefs
 * in step with whether the list is visible, and keep the receiver registered only between onResume
 * and onPause. Typing in the search field rebuilds tempList from chatDataArraylist.
 */
package com.melvoza.mingle.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.adapter.All_chats_adapter;
import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.webservices.GetUserChatList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Chat_List extends Fragment {
    ListView listv_chat_list;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    ImageView minglelogo;
    AutoCompleteTextView autoText_search;
    TextView btnSearch;


    /**
     * These views come from the host activity. The framework re-creates fragments through the
     * no-argument constructor below, which leaves these fields unset; onCreateView then looks up the
     * ones it uses.
     */
    @SuppressLint("ValidFragment")
	public Chat_List(ImageView minglelogo, AutoCompleteTextView autoText_search, TextView btnSearch, ImageButton imgbtn_openOptionMenu) {
        super();
        this.minglelogo = minglelogo;
        this.autoText_search = autoText_search;
        this.btnSearch = btnSearch;
        this.imgbtn_openOptionMenu = imgbtn_openOptionMenu;
    }

    public Chat_List() {

    }
    ImageButton imgbtn_openOptionMenu;
    /**
     * Created once and reused; registered in onResume and unregistered in onPause.
     */
    Chat_BroadcastReceiver receiver;


    /**
     * chatDataArraylist holds the last fetched rows keyed by ChatData enum values; tempList holds
     * the rows matching the current search text.
     */
    ArrayList<HashMap<Enum, String>> chatDataArraylist = new ArrayList<HashMap<Enum, String>>();
    ArrayList<HashMap<Enum, String>> tempList = new ArrayList<HashMap<Enum, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    ArrayList<String> names = new ArrayList<String>();


    public Handler _handler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                String ResponseString = msg.getData().getString("data");

                JSONObject jobjMain = new JSONObject(ResponseString);

                // A reply whose Status is not success keeps the previous rows; the adapter is
                // still rebuilt from them below.
                if (jobjMain.optString("Status").equals("success")) {

                    JSONArray jsonarray = jobjMain.getJSONArray("Message");
                    // Cleared before parsing so rows from an earlier fetch are not repeated.
                    chatDataArraylist.clear();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        HashMap<Enum, String> dataChat = new HashMap<Enum, String>();

                        JSONObject jobjInner = jsonarray.getJSONObject(i);

                        dataChat.put(GlobalContstans.ChatData.CustomerIdTo, jobjInner.optString("CustomerIdTo"));
                        dataChat.put(GlobalContstans.ChatData.CustomerName, jobjInner.optString("CustomerName"));
                        names.add(jobjInner.optString("CustomerName"));
                        dataChat.put(GlobalContstans.ChatData.ChatContent, jobjInner.optString("ChatContent"));

                        dataChat.put(GlobalContstans.ChatData.DateTimeCreated, jobjInner.optString("DateTimeCreated"));
                        dataChat.put(GlobalContstans.ChatData.PhotoPath, jobjInner.optString("PhotoPath"));
                        dataChat.put(GlobalContstans.ChatData.ImagePath, jobjInner.optString("ImagePath"));
                        dataChat.put(GlobalContstans.ChatData.IsRead, jobjInner.optString("IsRead"));
                        // All fields use optString, so a missing field becomes an empty string
                        // instead of an exception.
                        dataChat.put(GlobalContstans.ChatData.UnreadCountMessage, jobjInner.optString("UnreadCountMessage"));

                        chatDataArraylist.add(dataChat);

                    }
                }

                // A new adapter is set on each reply, so any search filter applied through
                // tempList is replaced by the full list.
                listv_chat_list.setAdapter((new All_chats_adapter(getActivity(), chatDataArraylist)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }

    };

    private boolean receiverRegistered = false;

    @Override
    public void onResume() {
        super.onResume();

        // Guards against registering the same receiver twice.
        if (!receiverRegistered) {
            if (receiver == null) {
                receiver = new Chat_BroadcastReceiver();
            }
            getActivity().registerReceiver(receiver, new IntentFilter(GlobalContstans.BROADCAST_GETUNREAD));
            receiverRegistered = true;
        }
        // editor is set in onCreateView, which always runs before onResume. Opening the list
        // resets the unread counter kept by the messaging service, and the badge is refreshed;
        // while the list shows, pushes are not counted on the badge.
        editor.putBoolean("chatScreenActive", true);
        editor.putInt("unreadMessages", 0);
        editor.commit();
        ((MainActivity) getActivity()).refreshBadge();


        // Refetches the list each time the fragment comes back to the front.
        new GetUserChatList(getActivity(), _handler, autoText_search).execute();


    }

    @Override
    public void onPause() {
        // The list no longer shows: onResume sets chatScreenActive again.
        editor.putBoolean("chatScreenActive", false);
        editor.commit();
        try {
            // unregisterReceiver throws for a receiver that is not registered; the catch logs that
            // and pause continues.
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        } catch (Exception e) {
            Log.e("chat one one onresume", e.toString());
        }
        super.onPause();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.chat__list, container, false);
        sp = getActivity().getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
        editor = sp.edit();
        // Set here as well as in onResume so the flag is on as soon as the view exists.
        editor.putBoolean("chatScreenActive", true);
        editor.commit();
        // imgbtn_openOptionMenu is not looked up here, so it stays null in that case.
        if (btnSearch == null) {
            minglelogo = (ImageView) getActivity().findViewById(R.id.toolbar_mingle);
            autoText_search = (AutoCompleteTextView) getActivity().findViewById(R.id.autoText_Search);
            btnSearch = (TextView) getActivity().findViewById(R.id.imgbtn_toggle_view);
        }
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Swaps the toolbar logo for the search field and forces the soft keyboard open on
                // it.
                minglelogo.setVisibility(View.GONE);
                autoText_search.setVisibility(View.VISIBLE);
                autoText_search.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


            }
        });


        listv_chat_list = (ListView) view.findViewById(R.id.listv_chat_list);
        // The watcher is kept in searchWatcher so onDestroyView can remove exactly this instance.
        autoText_search.addTextChangedListener(searchWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is a case-insensitive substring match on CustomerName: typing "an"
                // keeps "Anna" and "Dan", and empty text keeps every row.
                tempList.clear();
                for (int i = 0; i < chatDataArraylist.size(); i++) {
                    // The handler puts a CustomerName into every row, so this lookup is never
                    // null.
                    if ((chatDataArraylist.get(i).get(GlobalContstans.ChatData.CustomerName)).toLowerCase().contains(s.toString().toLowerCase())) {
                        tempList.add(chatDataArraylist.get(i));
                    } else if (chatDataArraylist.get(i).get(GlobalContstans.ChatData.CustomerName).equalsIgnoreCase(s.toString())) {
                        tempList.add(chatDataArraylist.get(i));
                    }
                }
                try {


                    // Builds a fresh adapter over tempList on each keystroke; the next fetch
                    // replaces it with the full list.
                    listv_chat_list.setAdapter((new All_chats_adapter(getActivity(), tempList)));


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });


        return view;
    }

    TextWatcher searchWatcher;

    @Override
    public void onDestroyView() {
        // The search field is the activity's: the next view of the list adds its own watcher.
        autoText_search.removeTextChangedListener(searchWatcher);
        super.onDestroyView();
    }

    /**
     * Registered only for BROADCAST_GETUNREAD, so each new chat push triggers a fresh fetch while
     * the list is resumed.
     */
    private class Chat_BroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("BROADCAST RECEIVER", "--------------------------------------CHAT ONE ONE RECEIVED BROADCAST--------------------------------------------");
            // getActivity() is read when the broadcast arrives; the receiver is only registered
            // between onResume and onPause, while the fragment is attached.
            new GetUserChatList(getActivity(), _handler, autoText_search).execute();
        }
    }


}
