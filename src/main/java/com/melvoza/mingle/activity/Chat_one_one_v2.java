/*
 * Shows a one-to-one chat between the signed-in user and one friend, whose id, name and photo path
 * arrive as intent extras. The conversation is kept in al_messages, which the list adapter
 * renders. onCreate loads page 0 from the server through getMessages, and each pull-to-refresh
 * prepends an older page. onResume and each broadcast append unread messages through
 * getUnreadMessages. Sent text and images are appended locally first and then saved by
 * sendMessage, which removes the last list entry when the server does not report success; images
 * pass through a square crop screen before they are sent.
 */
package com.melvoza.mingle.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.adapter.Chat_one_oneAdapter;
import com.melvoza.mingle.util.GlobalContstans;
import com.melvoza.mingle.util.GlobalUtils;
import com.melvoza.mingle.webservices.BlockUnblock;
import com.melvoza.mingle.webservices.ReportAbuse;
import com.melvoza.mingle.webservices.Super_AsyncTask;
import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick switch handles the send, back and option-menu
 * buttons and also the camera and gallery buttons inside the image popup.
 */
public class Chat_one_one_v2 extends AppCompatActivity implements View.OnClickListener
{
    PullAndLoadListView listv_chat;
    Button btnSend;
    SharedPreferences sp;
    EditText ed_message_inscreen;
    ImageButton btnAddImage, imv_opendrawer;
    Chat_one_oneAdapter adapter;
    /**
     * Single list shared by every path: getMessages clears it or prepends to it, getUnreadMessages
     * and addMessageToScreen append to it, and a failed send removes its last entry. The adapter
     * is built over this same list, so each change needs a notify or setAdapter call before it
     * shows.
     */
    ArrayList<HashMap<String, String>> al_messages = new ArrayList<>();
    String friend_id = "", friend_name = "";
    Context con;
    boolean SCROLL_SMOOTHLY = false;
    /**
     * Lets onResume register the receiver only once until onPause unregisters it and resets the
     * flag.
     */
    private boolean receiverRegistered = false;
    String CustomerName;
    TextView txtv_title;
    ProgressDialog dialog;
    SharedPreferences.Editor editor;
    TextView txtv_back, txtv_blockedUsers;
    TextView txtv_Send;
    ImageButton imgbtn_openOptionMenu;
    Chat_BroadcastReceiver receiver;
    TextView imgbtn_toggle_view;
    ImageView toolbar_mingle;

    /**
     * Marks the chat screen active, resets the unread counter in shared preferences, registers the
     * unread-message receiver, restores this friend's draft and fetches unread messages. It runs
     * after onCreate, so editor, sp and CustomerIdTo are already set.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        editor.putBoolean("chatScreenActive", true);
        editor.commit();
        editor.putInt("unreadMessages", 0);
        editor.commit();
        if (!receiverRegistered)
        {
            // The receiver is created once and reused on every later resume.
            if (receiver == null)
                receiver = new Chat_BroadcastReceiver();
            registerReceiver(receiver, new IntentFilter(GlobalContstans.BROADCAST_GETUNREAD));
            receiverRegistered = true;
        }
        // The draft key is "lastMessage" plus the friend id, so each friend keeps a separate
        // draft; the text watcher set up in onCreate keeps it up to date.
        ed_message_inscreen.setText(sp.getString("lastMessage" + CustomerIdTo, ""));
        getUnreadMessages();
    }

    /**
     * Clears the active flag and unregisters the receiver, so no broadcasts reach this screen
     * while it is paused. A failed unregister is only logged.
     */
    @Override
    protected void onPause()
    {
        editor.putBoolean("chatScreenActive", false);
        editor.commit();
        try
        {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        } catch (Exception e)
        {
            Log.e("chat one one onresume", e.toString());
        }
        super.onPause();
    }

    /**
     * PageNumber is the page getMessages asks for: 0 is the newest page, each pull adds one, and a
     * failed load subtracts it again. newMessagesCount holds the row count of the last loaded
     * page.
     */
    int PageNumber = 0;
    int newMessagesCount = 0;

    /**
     * Order matters here: findIds binds the views before anything uses them, sp and editor exist
     * before the ids are read from preferences, and both customer ids are set before getMessages
     * builds its request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_one_one_v2);
        con = Chat_one_one_v2.this;
        findIds();
        sp = getSharedPreferences("minglePrefs", MODE_PRIVATE);
        editor = sp.edit();

        intent = getIntent();
        PhotoPath = intent.getStringExtra("PhotoPath");
        CustomerName = intent.getStringExtra("CustomerName");
        CustomerIdTo = intent.getStringExtra("CustomerIdTo");
        // Public and static, so other classes can read it without an instance of this screen.
        activeCustomerId = intent.getStringExtra("CustomerIdTo");
        my_customerId = sp.getString("CustomerId", "");
        // The title view named for blocked users is reused to show the friend's name.
        txtv_blockedUsers.setText(CustomerName);
        txtv_blockedUsers.setVisibility(View.VISIBLE);
        // The image popup is built once and reused for every touch of the add-image button.
        prepareAddImageBtn();
        getMessages();
        // Each pull asks for the next older page; getMessages prepends it and keeps the visible
        // row in place.
        listv_chat.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                PageNumber++;
                getMessages();
            }
        });

        // Keeps the latest message visible when the keyboard opens. The listener runs on every
        // layout pass. For example, with a root view of 1920 pixels and a content view of 1100
        // pixels, the difference of 820 is over 100, so the list scrolls to its end.
        final View activityRootView = findViewById(R.id.rootview);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        try
                        {
                            if (al_messages.size() > 0)
                            {
                                // a large height difference means the soft keyboard is shown
                                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                                if (heightDiff > 100)
                                {
                                    listv_chat.smoothScrollToPosition(adapter.getCount());
                                }
                            }
                        } catch (Exception ea)
                        {
                            Log.e("ERROR", ea.toString());
                        }
                    }
                }

        );
        // On every change the trimmed text is stored as this friend's draft, and it is committed
        // after the edit, so the draft survives leaving the screen. Clearing the box after a send
        // stores an empty draft.
        ed_message_inscreen.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                editor.putString("lastMessage" + CustomerIdTo, s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                editor.commit();
            }
        });
    }

    /**
     * On touch-down the add-image button spins once over 800 ms, and the image-source popup drops
     * down 600 ms later, 30 pixels below the button. The listener returns true for every event, so
     * the button consumes all its touches.
     */
    void prepareAddImageBtn()
    {
        PopupWindow popupwindow_obj = popupDisplay();
        popupwindow_obj.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_xml));
        btnAddImage.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        float xValue = event.getX();

                        float _xvalue = (60 * xValue) / 100;
                        xValue -= _xvalue;

                        float yValue = event.getY();

                        float _yvalue = (35 * yValue) / 100;

                        int X = Math.round(xValue);
                        int Y = Math.round(yValue);

                        // One full turn around the button's own centre, at 0.5 of its width and
                        // height.
                        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setInterpolator(new LinearInterpolator());

                        anim.setRepeatCount(0);
                        anim.setDuration(800);

                        btnAddImage.setAnimation(anim);
                        btnAddImage.startAnimation(anim);

                        // The tick interval equals the total length, so the timer only runs
                        // onFinish, which opens the popup while the 800 ms spin is still
                        // finishing.
                        new CountDownTimer(600, 600)
                        {
                            @Override
                            public void onTick(long l)
                            {

                            }

                            @Override
                            public void onFinish()
                            {
                                popupwindow_obj.showAsDropDown(btnAddImage, 0, 30);
                            }
                        }.start();

                        break;
                }
                return true;
            }
        });

    }

    /**
     * Builds the camera/gallery popup from popup_buttons. Both buttons route to this activity's
     * onClick, which starts the matching picker; setFocusable lets the popup take focus while it
     * is open.
     */
    public PopupWindow popupDisplay()
    {
        final PopupWindow popupWindow = new PopupWindow(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_buttons, null);

        ImageButton btn_gallary = (ImageButton) view.findViewById(R.id.btn_gallary);
        ImageButton btn_capture = (ImageButton) view.findViewById(R.id.btn_capture);
        btn_capture.setOnClickListener(Chat_one_one_v2.this);
        btn_gallary.setOnClickListener(Chat_one_one_v2.this);


        popupWindow.setFocusable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);


        popupWindow.setContentView(view);


        return popupWindow;

    }

    /**
     * Binds the views and wires the clicks. The toolbar logo and toggle are hidden, and the drawer
     * button becomes a back arrow whose click closes this screen.
     */
    public void findIds()
    {

        ed_message_inscreen = (EditText) findViewById(R.id.edMessage);
        txtv_blockedUsers = (TextView) findViewById(R.id.txtv_blockedUsers);
        toolbar_mingle = (ImageView) findViewById(R.id.toolbar_mingle);
        toolbar_mingle.setVisibility(View.GONE);
        imgbtn_toggle_view = (TextView) findViewById(R.id.imgbtn_toggle_view);
        imgbtn_toggle_view.setVisibility(View.GONE);
        imgbtn_openOptionMenu = (ImageButton) findViewById(R.id.imgbtn_openOptionMenu);
        imv_opendrawer = (ImageButton) findViewById(R.id.imv_opendrawer);
        imv_opendrawer.setBackgroundResource(R.drawable.ic_backarrow);
        imv_opendrawer.setOnClickListener(this);
        btnAddImage = (ImageButton) findViewById(R.id.btnAddImage);
        btnSend = (Button) findViewById(R.id.btnSend);
        listv_chat = (PullAndLoadListView) findViewById(R.id.listv_chat);
        btnSend.setOnClickListener(this);
        imgbtn_openOptionMenu.setOnClickListener(this);
        imgbtn_openOptionMenu.setVisibility(View.VISIBLE);
    }

    /**
     * my_customerId is the signed-in user, read from shared preferences; CustomerIdTo is the
     * friend, read from the intent. Every request pairs the two.
     */
    String my_customerId, CustomerIdTo;

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnSend:
                // Empty or whitespace-only input shows a toast and sends nothing.
                if (ed_message_inscreen.getText().toString().trim().isEmpty() == false)
                {
                    // ChatId "0" and an empty ImagePath describe a new text message.
                    HashMap<String, String> input = new HashMap<String, String>();
                    input.put("ChatId", "0");
                    input.put("CustomerIdBy", my_customerId);
                    input.put("CustomerIdTo", CustomerIdTo);
                    input.put("ChatContent", ed_message_inscreen.getText().toString().trim());
                    input.put("ImagePath", "");
                    // sendMessage only starts an async request. addMessageToScreen then reads the
                    // edit box for the on-screen copy, so it has to run before the box is cleared
                    // on the next line.
                    sendMessage(input, false);
                    addMessageToScreen("");
                    ed_message_inscreen.setText("");
                } else
                {
                    GlobalUtils.show_ToastCenter("Please type something.", con);
                }
                break;

            // Closes the keyboard and ends the activity. When the chat was opened from a
            // notification, the main screen is started with its messages view open.
            case R.id.imv_opendrawer:
                GlobalUtils.close_keyboard(con, imv_opendrawer);
                finish();
                if (getIntent().getBooleanExtra("notification", false))
                    startActivity(new Intent(con, MainActivity.class).putExtra("openMessages", true));
                else
                    finish();
                break;

            // The camera writes the photo into the fixed temporary_holder.jpg on external storage,
            // and onActivityResult sends that file on to the crop screen.
            case R.id.btn_capture:
                Intent inn = new Intent("android.media.action.IMAGE_CAPTURE");
                inn.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
                startActivityForResult(inn, GlobalContstans.CAPTURE_PROFILE_IMG);
                break;

            // The gallery returns a content URI, which onActivityResult copies into the same
            // temporary file.
            case R.id.btn_gallary:
                Intent in = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(in, GlobalContstans.GALLERY_PROFILE_IMAGE);
                break;

            case R.id.imgbtn_openOptionMenu:
                showPopupMenu(view);
                break;
        }
    }

    private Uri getTempUri()
    {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Returns temporary_holder.jpg in the root of external storage, creating the file when it does
     * not exist. It returns null when storage is not mounted. A failure to create the file is
     * ignored, and the File object is still returned.
     */
    private File getTempFile()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            File f = new File(Environment.getExternalStorageDirectory(), "temporary_holder.jpg");
            try
            {
                f.createNewFile();
            } catch (IOException e)
            {
            }
            return f;
        } else
        {
            return null;
        }
    }

    /**
     * Appends an outgoing message at once, stamped with the current time in UTC as
     * yyyy-MM-dd'T'HH:mm:ss. uri is empty for text and holds the local file URI for images. The
     * message text is read from the edit box, so callers use it before they clear that box.
     */
    void addMessageToScreen(String uri)
    {
        Date curDate = new Date(System.currentTimeMillis());
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String currentdate = dateFormat.format(curDate);
        Log.e("current Date==", currentdate);

        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("ChatId", "0");
        hashmap.put("CustomerIdBy", my_customerId);
        hashmap.put("CustomerIdTo", CustomerIdTo);
        hashmap.put("ChatContent", ed_message_inscreen.getText().toString());
        hashmap.put("DateTimeCreated", currentdate);
        hashmap.put("ImagePath", uri);
        hashmap.put("IsRead", "");
        hashmap.put("IsDeletedCustomerBy", "");
        hashmap.put("IsDeletedCustomerTo", "");
        hashmap.put("CountMessage", "");
        hashmap.put("PageNumber", "");
        hashmap.put("RandomChatId", "");
        // Entries added here are always from the signed-in user, so they get that user's own
        // stored photo.
        hashmap.put("userImage", sp.getString("PhotoPath", ""));

        // isURI tells the adapter whether ImagePath holds a local image URI ("yes") or not ("no").
        if (!uri.equals(""))
            hashmap.put("isURI", "yes");
        else
            hashmap.put("isURI", "no");

        al_messages.add(hashmap);
        adapter.notifyDataSetInvalidated();
        if (al_messages.size() > 0)
        {
            // Scrolls toward the end so the new entry comes into view.
            listv_chat.smoothScrollToPosition(al_messages.size());
        }
    }

    /**
     * Drives the image flow. A gallery pick is first copied into temporary_holder.jpg, while a
     * camera shot is already there. Both go to the crop screen, and the cropped path it returns is
     * decoded and sent by Get_pic. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int request_code, int Result_code, Intent Data)
    {

        super.onActivityResult(request_code, Result_code, Data);
        if (Result_code == RESULT_OK)
        {
            switch (request_code)
            {

                case GlobalContstans.GALLERY_PROFILE_IMAGE:
                    try
                    {
                        String filePathG = Environment.getExternalStorageDirectory() + "/temporary_holder.jpg";
                        // Copying the picked content URI into a file gives the crop screen a plain
                        // file path to open.
                        InputStream inputStream = getContentResolver().openInputStream(Data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(filePathG);
                        GlobalUtils.copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        performCrop(filePathG);
                    } catch (Exception e)
                    {
                        Log.e("GALLERY ONACTIVITYRES", e.toString());
                    }

                    break;

                case GlobalContstans.CAPTURE_PROFILE_IMG:
                    String filePath = Environment.getExternalStorageDirectory() + "/temporary_holder.jpg";
                    if (filePath != null)
                    {
                        performCrop(filePath);
                    }
                    break;

                // The crop screen returns the cropped file path in the "image-path" extra. When
                // that extra is missing, nothing is sent.
                case GlobalContstans.CROPPED_IMAGE:
                    if (Result_code == RESULT_OK)
                    {
                        String path_new = Data.getStringExtra("image-path");
                        if (path_new != null)
                        {
                            try
                            {
                                Get_pic(path_new);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    } else
                    {
                        String filePathC = Environment.getExternalStorageDirectory() + "/temporary_holder.jpg";
                        try
                        {
                            Get_pic(filePathC);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Opens the crop screen on the given file with a 1:1 aspect ratio. Its answer comes back to
     * onActivityResult under CROPPED_IMAGE.
     */
    private void performCrop(String picPath)
    {
        Intent cropIntent = new Intent(con, CropImage.class);
        cropIntent.putExtra("image-path", picPath);
        cropIntent.putExtra("CROP", true);
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        startActivityForResult(cropIntent, GlobalContstans.CROPPED_IMAGE);

    }

    /**
     * Holds the Base64 text of the latest image. The background step of Get_pic fills it, and its
     * onPostExecute reads it.
     */
    String ImagePath = "";

    /**
     * Decodes the cropped file and saves a JPEG copy on the calling thread. It then encodes the
     * bitmap as PNG and Base64 in the background while a progress dialog shows. When encoding
     * finishes, the message is shown with the local file URI and sent with the Base64 text as
     * ImagePath.
     */
    public void Get_pic(String picPath) throws IOException
    {
        final Bitmap edited_image = GlobalUtils.decodeFile(picPath);
        final Uri uriNew = SaveImage(edited_image);
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
                dialog = ProgressDialog.show(con, "", "");
                dialog.setContentView(R.layout.progress_dialog);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
                super.onPreExecute();
            }
            @Override
            protected Void doInBackground(Void... voids)
            {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                edited_image.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] b = baos.toByteArray();
                // Base64.DEFAULT adds line breaks into the encoded text, and the server receives
                // it in that form.
                ImagePath = Base64.encodeToString(b, Base64.DEFAULT);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                if(dialog.isShowing())
                    dialog.dismiss();
                // The on-screen entry uses the saved JPEG's file URI, so addMessageToScreen marks
                // it with isURI "yes".
                addMessageToScreen(uriNew.toString());
                HashMap<String, String> input = new HashMap<String, String>();
                input.put("ChatId", "0");
                input.put("CustomerIdBy", my_customerId);
                input.put("CustomerIdTo", CustomerIdTo);
                input.put("ChatContent", "");
                input.put("ChatContent", "");
                input.put("ImagePath", ImagePath);
                // Passing true asks Super_AsyncTask for a progress dialog during the upload.
                sendMessage(input, true);
                super.onPostExecute(aVoid);
            }
        }.execute();

    }

    /**
     * Writes the bitmap as a quality-90 JPEG into saved_images under external storage and returns
     * its file URI. The file name joins the current time in milliseconds and a random number from
     * 0 to 9999, e.g. Image-<millis>-42.jpg. A write failure is only printed, and the URI is
     * returned anyway.
     */
    private Uri SaveImage(Bitmap finalBitmap)
    {

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        // Creates saved_images and any missing parent folders; it does nothing if the folder
        // already exists.
        myDir.mkdirs();
        Random generator = new Random();
        int n = 10000;
        n = generator.nextInt(n);
        String fname = "Image-" + System.currentTimeMillis() + "-" + n + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    public static String activeCustomerId = "";
    String PhotoPath;
    Intent intent;

    /**
     * Fetches messages from the friend to the signed-in user through the unread endpoint, without
     * a progress dialog. It appends them to the end of al_messages and scrolls to the bottom.
     * onResume and every broadcast call it.
     */
    private synchronized void getUnreadMessages()
    {
        HashMap<String, String> input = new HashMap<String, String>();
        // The ids are reversed compared with getMessages: here the signed-in user is the recipient
        // and the friend is the sender.
        input.put("CustomerIdTo", my_customerId);
        input.put("CustomerIdBy", CustomerIdTo);
        new Super_AsyncTask(con, input, "https://www.chatapp.example/Chat/GetChatListUnread", false, new Super_AsyncTask.WebServiceCallBackManager()
        {
            @Override
            public void onResult(String data)
            {
                try
                {
                    Log.e("CHAT ONE ONE V2", data);
                    JSONObject mainobj = new JSONObject(data);
                    // Any status other than "success" shows the server's Message text as a toast
                    // and appends nothing.
                    if (mainobj.optString("Status").equals("success"))
                    {
                        JSONArray Jarray = mainobj.optJSONArray("Message");

                        for (int i = 0; i < Jarray.length(); i++)
                        {
                            HashMap<String, String> innerhash = new HashMap<String, String>();
                            JSONObject innerobj = Jarray.optJSONObject(i);
                            innerhash.put("ChatId", innerobj.optString("ChatId"));
                            innerhash.put("CustomerIdBy", innerobj.optString("CustomerIdBy"));
                            innerhash.put("CustomerIdTo", innerobj.optString("CustomerIdTo"));
                            innerhash.put("ChatContent", innerobj.optString("ChatContent"));
                            innerhash.put("DateTimeCreated", innerobj.optString("DateTimeCreated"));
                            innerhash.put("ImagePath", innerobj.optString("ImagePath"));
                            innerhash.put("IsRead", innerobj.optString("IsRead"));
                            innerhash.put("IsDeletedCustomerBy", innerobj.optString("IsDeletedCustomerBy"));
                            innerhash.put("IsDeletedCustomerTo", innerobj.optString("IsDeletedCustomerTo"));
                            innerhash.put("CountMessage", innerobj.optString("CountMessage"));
                            innerhash.put("PageNumber", innerobj.optString("PageNumber"));
                            innerhash.put("RandomChatId", innerobj.optString("RandomChatId"));
                            // All of these rows come from the friend, so each gets the friend's
                            // photo path from the intent.
                            innerhash.put("userImage", PhotoPath);
                            innerhash.put("isURI", "no");
                            al_messages.add(innerhash);
                        }
                        adapter.notifyDataSetChanged();
                    } else
                    {
                        GlobalUtils.show_Toast(mainobj.optString("Message"), con);
                    }

                    listv_chat.invalidateViews();
                    listv_chat.smoothScrollToPosition(adapter.getCount());
                } catch (Exception | Error e)
                {
                    Log.e("CHAT ONE ONE V2", e.toString());
                }
            }
        }).execute();
    }

    /**
     * Posts one message to the save endpoint. On success the list stays as it is, because the
     * message is already on screen. On any other status the server's text is shown as a toast, and
     * whatever entry is last in the list at that moment is removed.
     */
    private synchronized void sendMessage(HashMap<String, String> input, boolean needProgressDialog)
    {
        new Super_AsyncTask(con, input, "https://www.chatapp.example/Chat/SaveChat", needProgressDialog, new Super_AsyncTask.WebServiceCallBackManager()
        {
            @Override
            public void onResult(String data)
            {
                try
                {
                    Log.e("SEND MESSAGE", data);
                    JSONObject mainobj = new JSONObject(data);
                    if (!mainobj.optString("Status").equals("success"))
                    {
                        // drop the optimistically added message when saving failed
                        GlobalUtils.show_Toast(mainobj.optString("Message"), con);
                        al_messages.remove(al_messages.size() - 1);
                        adapter.notifyDataSetInvalidated();
                    }
                } catch (Exception e)
                {
                    Log.e("EXCEPTION SEND MESSAGE", e.toString());
                }
            }
        }).execute();
    }

    /**
     * Loads page PageNumber of the conversation. Page 0 replaces the list and selects the last
     * row. A later page is prepended, and the selection moves to the row that was on top before.
     * For example, with 20 rows shown and 15 older rows returned, the list grows to 35 rows and
     * row 15, the old first message, is selected.
     */
    void getMessages()
    {
        // Only the first page shows a progress dialog; later pages rely on the pull-to-refresh
        // header.
        boolean needProgress = true;
        if (PageNumber > 0)
            needProgress = false;

        HashMap<String, String> input = new HashMap<String, String>();
        input.put("CustomerIdTo", CustomerIdTo);
        input.put("CustomerIdBy", my_customerId);
        input.put("PageNumber", PageNumber + "");

        new Super_AsyncTask(con, input, "https://www.chatapp.example/Chat/GetChatListV1", needProgress, new Super_AsyncTask.WebServiceCallBackManager()
        {
            @Override
            public void onResult(String data)
            {
                try
                {
                    Log.e("CHAT ONE ONE V2", data);
                    // The adapter is created on the first response, over the shared message list.
                    if (adapter == null)
                        adapter = new Chat_one_oneAdapter(con, al_messages);
                    JSONObject mainobj = new JSONObject(data);
                    if (mainobj.optString("Status").equals("success"))
                    {
                        ArrayList<HashMap<String, String>> al_loadedMoreMessages = new ArrayList<>();
                        // Page 0 replaces the current rows, so loading it again does not add
                        // duplicates.
                        if (PageNumber == 0)
                            al_messages.clear();
                        JSONArray Jarray = mainobj.optJSONArray("Message");
                        newMessagesCount = Jarray.length();
                        for (int i = 0; i < Jarray.length(); i++)
                        {
                            HashMap<String, String> innerhash = new HashMap<String, String>();
                            JSONObject innerobj = Jarray.optJSONObject(i);
                            innerhash.put("ChatId", innerobj.optString("ChatId"));
                            innerhash.put("CustomerIdBy", innerobj.optString("CustomerIdBy"));
                            innerhash.put("CustomerIdTo", innerobj.optString("CustomerIdTo"));
                            innerhash.put("ChatContent", innerobj.optString("ChatContent"));
                            innerhash.put("DateTimeCreated", innerobj.optString("DateTimeCreated"));
                            innerhash.put("ImagePath", innerobj.optString("ImagePath"));
                            innerhash.put("IsRead", innerobj.optString("IsRead"));
                            innerhash.put("IsDeletedCustomerBy", innerobj.optString("IsDeletedCustomerBy"));
                            innerhash.put("IsDeletedCustomerTo", innerobj.optString("IsDeletedCustomerTo"));
                            innerhash.put("CountMessage", innerobj.optString("CountMessage"));
                            innerhash.put("PageNumber", innerobj.optString("PageNumber"));
                            innerhash.put("RandomChatId", innerobj.optString("RandomChatId"));
                            innerhash.put("isURI", "no");
                            // Rows sent by the signed-in user get that user's stored photo; all
                            // other rows get the friend's photo from the intent.
                            if (sp.getString("CustomerId", "").equalsIgnoreCase(innerobj.optString("CustomerIdBy")))
                                innerhash.put("userImage", sp.getString("PhotoPath", ""));
                            else
                                innerhash.put("userImage", PhotoPath);

                            if (PageNumber == 0)
                            {
                                al_messages.add(innerhash);
                            } else
                            {
                                al_loadedMoreMessages.add(innerhash);
                            }
                        }

                        if (PageNumber > 0)
                        {
                            // older messages go on top, keep the current position
                            al_messages.addAll(0, al_loadedMoreMessages);
                            // setAdapter resets the list position, so the selection is applied in
                            // a posted runnable that runs after the list has laid out the new
                            // rows.
                            listv_chat.setAdapter(adapter);
                            listv_chat.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    listv_chat.setSelection(al_loadedMoreMessages.size());
                                }
                            });
                        } else
                        {
                            // A fresh adapter over the same list, followed by a selection of the
                            // last row; with 20 rows that is index 19.
                            adapter = new Chat_one_oneAdapter(con, al_messages);
                            listv_chat.setAdapter(adapter);
                            listv_chat.setSelection(adapter.getCount() - 1);
                        }
                        // Ends the pull-to-refresh animation. The failure and exception paths
                        // below end it as well.
                        listv_chat.onRefreshComplete();
                    } else
                    {
                        GlobalUtils.show_Toast(mainobj.optString("Message"), con);
                        // the next pull asks for the same page again
                        if (PageNumber > 0)
                            PageNumber--;
                        listv_chat.onRefreshComplete();
                    }
                } catch (Exception e)
                {
                    Log.e("CHAT ONE ONE V2", e.toString());
                    if (PageNumber > 0)
                        PageNumber--;
                    listv_chat.onRefreshComplete();
                }
            }
        }).execute();
    }

    /**
     * Receives the BROADCAST_GETUNREAD action while the screen is resumed and fetches unread
     * messages on each one.
     */
    private class Chat_BroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e("BROADCAST RECEIVER", "--------------------------------------CHAT ONE ONE RECEIVED BROADCAST--------------------------------------------");
            getUnreadMessages();
            SCROLL_SMOOTHLY = true;
        }
    }

    /**
     * Shows the block and report menu. Each choice asks for confirmation through GlobalUtils'
     * shared dialog. Confirming dismisses that dialog and then starts BlockUnblock with "1" and
     * the friend id, or ReportAbuse with the friend id.
     */
    private void showPopupMenu(View v)
    {
        PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.menu_chat_one_one, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                if (item.getItemId() == R.id.blockThisPerson)
                {
                    View.OnClickListener blockClick = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            GlobalUtils.dialog.dismiss();
                            new BlockUnblock(Chat_one_one_v2.this, "1", CustomerIdTo).execute();
                        }
                    };
                    GlobalUtils.showAlertDialog(Chat_one_one_v2.this, "", "Do you want to block this user ?", true, blockClick);

                } else if (item.getItemId() == R.id.reportrAbuse)
                {
                    View.OnClickListener reportClick = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            GlobalUtils.dialog.dismiss();
                            new ReportAbuse(Chat_one_one_v2.this, CustomerIdTo).execute();
                        }
                    };
                    GlobalUtils.showAlertDialog(Chat_one_one_v2.this, "", "Do you want to Report abuse ?", true, reportClick);
                }
                // Returns true for every item, so the menu treats each click as handled.
                return true;
            }
        });
        popupMenu.show();//showing popup menu
    }
}
