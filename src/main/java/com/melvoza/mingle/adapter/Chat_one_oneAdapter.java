/*
 * Renders one conversation's messages from maps with string keys. Each row compares the sender's
 * id with the CustomerId stored in the "minglePrefs" preferences to pick a right-side or left-side
 * layout. A row then shows either text or an image, the sender's avatar and a time parsed as UTC.
 * Tapping an image opens it in a full-screen dialog through showImage. Long-pressing a message
 * whose ChatId is not "0" asks for confirmation, posts a ClearChat request and removes the message
 * from the list only when the server reports success.
 */
package com.melvoza.mingle.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;
import com.melvoza.mingle.webservices.Super_AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONObject;

public class Chat_one_oneAdapter extends BaseAdapter {
    Context context;
    /**
     * Each map is read with the keys CustomerIdBy, DateTimeCreated, ChatContent, userImage,
     * ImagePath, isURI and ChatId.
     */
    ArrayList<HashMap<String, String>> al_messages;
    SharedPreferences sp;

    /**
     * These view fields are overwritten on every getView call, so they only point at the row built
     * last; the listeners read message data through position instead.
     */
    TextView txtV_MyChatmsg, txtV_MyChatDate;
    RoundedCornersGaganImageView imgV_MyChatImage, imgv_msgImg;
    /**
     * Holds the dialog opened most recently, so the tap listener set in showImage can dismiss it.
     */
    Dialog imageDialog;

    public Chat_one_oneAdapter(Context ctx, ArrayList<HashMap<String, String>> al) {

        context = ctx;
        this.al_messages = al;

        sp = context.getSharedPreferences("minglePrefs",
                context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        return al_messages.size();
    }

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

        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // For example, if the stored CustomerId is "42" and the message's CustomerIdBy is "42",
        // the right-side layout is used; any other sender gets the left-side one.
        View view;

        // own messages on the right, the other person's on the left
        if (sp.getString("CustomerId", "")
                .equals(
                        al_messages.get(position).get("CustomerIdBy"))) {
            view = inf.inflate(R.layout.chat_inflater_right, null);
        } else {

            view = inf.inflate(R.layout.chat_inflater_left, null);
        }


        // Both layouts must contain all four of these IDs, because the views are used without null
        // checks.
        txtV_MyChatmsg = (TextView) view.findViewById(R.id.txtV_MyChatmsg);
        txtV_MyChatDate = (TextView) view.findViewById(R.id.txtV_MyChatDate);
        imgV_MyChatImage = (RoundedCornersGaganImageView) view.findViewById(R.id.imgV_MyChatImage);
        imgv_msgImg = (RoundedCornersGaganImageView) view.findViewById(R.id.imgv_msgImg);
        imgV_MyChatImage.setRadius(100);
        imgv_msgImg.setRadius(6);


        // If parsing fails, myDate stays null and is passed to the date helper as null.
        Date myDate = null;
        try {
            String dateTimeCreated = al_messages.get(position).get("DateTimeCreated");
            // drop fractional seconds before parsing the UTC timestamp
            if (dateTimeCreated.contains(".")) {
                dateTimeCreated = dateTimeCreated.substring(0, dateTimeCreated.indexOf("."));
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            myDate = simpleDateFormat.parse(dateTimeCreated);
        } catch (Exception e) {
            Log.e("CHAT ONE ONE ADAPTER", e.toString());
        }


        txtV_MyChatmsg.setText(
                al_messages.get(position).get("ChatContent"));

        txtV_MyChatDate.setText(
                GlobalUtils.parseDateToddMMyyyy_chat(
                        myDate
                )
        );


        imgV_MyChatImage.setImageUrl_Glide_circle(context,
                al_messages.get(position).get("userImage")
        );


        // A non-empty ImagePath makes the row an image message: the picture is shown and the text
        // view is hidden; otherwise the reverse.
        if (!al_messages.get(position).get("ImagePath").equals("")) {
            // An isURI of "yes" loads through the universal image loader; any other value goes
            // through setImageUrl with the loading placeholder.
            if (al_messages.get(position).get("isURI").equals("yes")) {
                try {
                    imgv_msgImg.setImageUrl_universalImageLoader(context,
                            al_messages.get(position).get("ImagePath")
                    );
                    imgv_msgImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null bitmap makes showImage load the picture from this path.
                            showImage(al_messages.get(position).get("ImagePath"), null);
                        }
                    });
                } catch (Exception e) {
                    Log.e("CHAT ADAPTER", e.toString());
                }
            } else {


                imgv_msgImg.setImageUrl(context,
                        al_messages.get(position).get("ImagePath"),
                        R.drawable.loading_image
                );
                imgv_msgImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImage(al_messages.get(position).get("ImagePath"), null);
                    }
                });
            }
            imgv_msgImg.setVisibility(View.VISIBLE);
            txtV_MyChatmsg.setVisibility(View.GONE);
        } else {
            imgv_msgImg.setVisibility(View.GONE);
            txtV_MyChatmsg.setVisibility(View.VISIBLE);
        }


        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Messages with a ChatId of "0" get no delete dialog.
                if (
                        !al_messages.get(position).get("ChatId").equals("0")
                        ) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(context);
                    adb.setMessage("Do you want to delete this message?");
                    adb.setTitle("Delete?");


                    // "Yes" is attached to the neutral button and "No" to the positive button, and
                    // the "No" handler does nothing beyond closing the dialog.
                    adb.setNeutralButton("Yes", new Dialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The map itself is captured rather than the position, and
                            // remove(Object) later drops the first map equal to it, so the right
                            // entry is found even if earlier rows are removed while the request
                            // runs.
                            final HashMap<String, String> message = al_messages.get(position);
                            HashMap<String, String> input = new HashMap<String, String>();
                            input.put("CustomerId", sp.getString("CustomerId", ""));
                            input.put("ChatId", message.get("ChatId"));
                            // The request body carries the current user's id and the message's
                            // ChatId.
                            new Super_AsyncTask(context,
                                    input,
                                    "https://api.chatservice.example/Chat/ClearChat",
                                    true,
                                    new Super_AsyncTask.WebServiceCallBackManager() {
                                        @Override
                                        public void onResult(String responseString) {
                                            try {

                                                Log.e("DELETE MESSAGE", responseString);

                                                JSONObject mainobj = new JSONObject(responseString);

                                                // On success the server's message is shown, the
                                                // entry is removed and the list is redrawn; on
                                                // failure only the message is shown and the list
                                                // stays as it is.
                                                if (mainobj.optString("Status").equals("success")) {
                                                    GlobalUtils.show_Toast(mainobj.optString("Message"),
                                                            context);
                                                    al_messages.remove(message);
                                                    notifyDataSetInvalidated();

                                                } else {

                                                    GlobalUtils.show_Toast(mainobj.optString("Message"),
                                                            context);
                                                }


                                            } catch (Exception e) {
                                                Log.e("DELETE MESSAGE", e.toString());
                                            }

                                        }
                                    }).execute();
                        }
                    });

                    adb.setPositiveButton("No", new Dialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AlertDialog ad = adb.create();
                    ad.show();

                }
                // Returning false reports the long press as not consumed, so the view's other
                // handlers still get the event.
                return false;
            }
        });

        return view;
    }

    /**
     * A new dialog is built on each call, without a title and with a transparent background, and
     * shows either the image at the given path or the given bitmap.
     */
    public void showImage(String image, Bitmap bitmap) {

        imageDialog = new Dialog(context);

        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        imageDialog.setContentView(R.layout.dialog_image);
        imageDialog.setCancelable(true);


        // The layout params are copied from the dialog window before show() and written back after
        // it, with both dimensions set to MATCH_PARENT so the image fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(imageDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;


        RoundedCornersGaganImageView imgv_image
                = (RoundedCornersGaganImageView) imageDialog.findViewById(R.id.imgv_image);


        // Both callers in this adapter pass null, so the image is always loaded from the path with
        // the loading placeholder.
        if (bitmap == null) {

            imgv_image.setImageUrl(context,
                    image,
                    R.drawable.loading_image
            );
        } else {
            imgv_image.setImageBitmap(bitmap);
        }

        // Tapping the image closes the dialog, and setCancelable(true) lets the back button close
        // it too.
        imgv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDialog.dismiss();
            }
        });


        imageDialog.show();

        imageDialog.getWindow().setAttributes(lp);
    }

}
