/*
 * Renders a list of conversations, one row per map in a caller-supplied list whose keys are
 * ChatData constants. Each row shows the partner's photo, name, last message, an unread badge and
 * the last message time, with the time parsed as UTC. Tapping a row sets that conversation's
 * unread count to "0" in the shared list, redraws the list and opens the one-to-one chat screen.
 * Tapping the photo fetches the partner's profile from a web service, copies the response into a
 * UsersData and opens the profile screen with it.
 */
package com.melvoza.mingle.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.activity.Chat_one_one_v2;
import com.melvoza.mingle.activity.OtherProfile;
import com.melvoza.mingle.model.UsersData;
import com.melvoza.mingle.util.GlobalContstans.ChatData;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;
import com.melvoza.mingle.webservices.Super_AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class All_chats_adapter extends BaseAdapter {
    Fragment fragment;
    Context context;
    LayoutInflater inf;
    /**
     * The adapter holds the caller's list itself, so the unread reset made on a row tap is also
     * visible to whoever owns the list.
     */
    ArrayList<HashMap<Enum, String>> chatDataArraylist;
    ListView listChat;
    SharedPreferences sp;


    public All_chats_adapter(Context ctx, ArrayList<HashMap<Enum, String>> al) {
        this.context = ctx;
        inf = LayoutInflater.from(context);
        this.chatDataArraylist = al;
        this.listChat = listChat;
        sp = context.getSharedPreferences("minglePrefs",
                this.context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return chatDataArraylist.size();
    }

    /**
     * Returns the position rather than the row map; row data is read directly from
     * chatDataArraylist by index.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so no badge, font or
        // listener carries over from a recycled row.
        View view = inf.inflate(R.layout.chat_list_inflater, null);
        LinearLayout linearL_chats = (LinearLayout) view.findViewById(R.id.linearL_chats);

        RoundedCornersGaganImageView PhotoPath = (RoundedCornersGaganImageView) view.findViewById(R.id.PhotoPath);
        TextView CustomerName = (TextView) view.findViewById(R.id.CustomerName);
        TextView ChatContent = (TextView) view.findViewById(R.id.ChatContent);
        TextView ChatTime = (TextView) view.findViewById(R.id.ChatTime);
        TextView unreadCount = (TextView) view.findViewById(R.id.unreadCount);

        PhotoPath.setRadius(120);


        // The photo and name are taken from the map without checks; a missing key passes null on
        // to the image view and the TextView.
        PhotoPath.setImageUrl_Glide_circle(context, chatDataArraylist.get(position).get(ChatData.PhotoPath));
        CustomerName.setText(chatDataArraylist.get(position).get(ChatData.CustomerName));


        // Stays 0 if the stored count is missing or not a number, because Integer.parseInt throws
        // NumberFormatException for both, which hides the badge.
        int unread_count = 0;

        try {
            unread_count = Integer.parseInt(
                    chatDataArraylist.get(position).get(ChatData.UnreadCountMessage)
            );
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Both branches set visibility and typeface explicitly, for example "3" shows the badge
        // "3" with a bold preview, while "0" hides the badge and uses the normal font.
        if (unread_count > 0) {
            unreadCount.setVisibility(View.VISIBLE);
            unreadCount.setText(unread_count + "");
            ChatContent.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            unreadCount.setVisibility(View.GONE);
            ChatContent.setTypeface(Typeface.DEFAULT);
        }


        // The literal text "null" marks a message without text, and the preview then reads
        // "Image".
        if (chatDataArraylist.get(position).get(ChatData.ChatContent).equals("null")
                || chatDataArraylist.get(position).get(ChatData.ChatContent).equals(null)) {
            ChatContent.setText("Image");
        } else {
            ChatContent.setText(chatDataArraylist.get(position).get(ChatData.ChatContent));
        }


        // Any failure here, such as a missing value or a string that does not match the pattern,
        // is only logged, so ChatTime keeps whatever text the layout gives it.
        try {
            String dateTimeCreated = chatDataArraylist.get(position).get(ChatData.DateTimeCreated);
            // drop fractional seconds before parsing the UTC timestamp
            if (dateTimeCreated.contains(".")) {
                dateTimeCreated = dateTimeCreated.substring(0, dateTimeCreated.indexOf("."));
            }
            // The pattern has no zone part, so setting UTC makes the parsed Date the instant the
            // server meant; the helper then formats that instant for display.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date myDate = simpleDateFormat.parse(dateTimeCreated);

            ChatTime.setText(GlobalUtils.parseDateToddMMyyyy_chat(myDate));
        } catch (Exception e) {
            e.printStackTrace();
        }


        linearL_chats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                try {

                    // Clearing the count in the shared map before notifyDataSetChanged makes the
                    // redrawn row hide the badge and drop the bold font before the chat screen
                    // opens.
                    chatDataArraylist.get(position).
                            put(ChatData.UnreadCountMessage, "0");
                    notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }


                Intent inn;
                inn = new Intent(context, Chat_one_one_v2.class);
                // The chat screen receives the partner's id, name and photo under these three
                // extra keys.
                inn.putExtra("CustomerIdTo", chatDataArraylist.get(position).get(ChatData.CustomerIdTo));
                inn.putExtra("CustomerName", chatDataArraylist.get(position).get(ChatData.CustomerName));
                inn.putExtra("PhotoPath", chatDataArraylist.get(position).get(ChatData.PhotoPath));
                context.startActivity(inn);
            }
        });


        PhotoPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The profile is requested by the partner's CustomerIdTo from the clicked row.
                String url = "https://api.chatservice.example/Customer/GetCustomerByID?CustomerId="
                        + chatDataArraylist.get(position).get(ChatData.CustomerIdTo);

                // The callback receives the response body as a string, and all parsing and
                // navigation happen inside it.
                new Super_AsyncTask(context, url,
                        true, new Super_AsyncTask.WebServiceCallBackManager() {
                    @Override
                    public void onResult(String responseString) {


                        try {


                            Log.e("GET PROFILE", responseString);

                            JSONObject mainobj = new JSONObject(responseString);

                            // Only a Status of "success" leads to the profile screen; any other
                            // status shows the server's Message text in a toast.
                            if (mainobj.optString("Status").equals("success")) {

                                JSONObject innerobj = mainobj.optJSONObject("Message");


                                UsersData data = new UsersData();

                                data.setCustomerId(innerobj.optString("CustomerId"));
                                data.setFirstName(innerobj.optString("FirstName"));
                                data.setPhotoPath(innerobj.optString("PhotoPath"));
                                data.setLatitude(innerobj.optString("Latitude"));
                                data.setLongitude(innerobj.optString("Longitude"));
                                data.setAge(innerobj.optString("Age"));
                                try {
                                    // The distance is rounded to a whole number, for example
                                    // "12.6" becomes 13 and is stored as "13"; a non-numeric value
                                    // fails to parse and is stored unchanged.
                                    data.setKmAway(Math.round(Double.parseDouble(innerobj.optString("KmAway"))) + "");
                                } catch (Exception e) {
                                    Log.e("math round", e.toString());
                                    data.setKmAway(innerobj.optString("KmAway"));
                                }

                                data.setStatusLastUpdatedOn(innerobj.optString("StatusLastUpdatedOn"));
                                data.setStatusLine(innerobj.optString("StatusLine"));

                                // A JSON null arrives from optString as the text "null", and the
                                // image list is then left unset; any other value that is not an
                                // array makes getJSONArray throw, which ends in the generic toast.
                                if (!innerobj.optString("ImageList").equals("null")) {
                                    JSONArray ImageList = innerobj.getJSONArray("ImageList");
                                    ArrayList<String> Images = new ArrayList<>();
                                    for (int imgs = 0; imgs < ImageList.length(); imgs++) {
                                        Images.add(ImageList.optString(imgs));
                                    }
                                    data.setImageList(Images);
                                }


                                Intent intnt = new Intent(context,
                                        OtherProfile.class);
                                // putExtra accepts an object only if it is Serializable or
                                // Parcelable, so UsersData must be one of these for this call to
                                // compile.
                                intnt.putExtra("isData", true);
                                intnt.putExtra("data", data);
                                context.startActivity(intnt);


                            } else {
                                GlobalUtils.show_Toast(mainobj.optString("Message"), context);

                            }


                        } catch (Exception e) {
                            // Any parse error, including a missing Message object, shows the same
                            // connection toast and does not open the profile.
                            Log.e("GET PROFILE", e.toString());
                            GlobalUtils.show_Toast("Unable to connect to server, Please try again.", context);

                        }
                    }
                }).execute();


            }
        });


        return view;
    }


}
