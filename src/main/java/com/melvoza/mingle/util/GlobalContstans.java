/*
 * Collects shared constants: server date patterns, endpoint names for chat calls, int request
 * codes, a temporary photo file name, a broadcast action string and the enum of chat field names.
 */
package com.melvoza.mingle.util;

public class GlobalContstans {

    /**
     * Not final, unlike the patterns below, so any code may reassign it at run time and change the
     * format for every later reader.
     */
    public static String Server_format_chat = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String Server_format = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Adds the SimpleDateFormat AM/PM marker " a" after the seconds field of the plain server
     * pattern.
     */
    public static final String Server_format_forTimeAgo = "yyyy-MM-dd'T'HH:mm:ss a";

    //URL
    public static final String URL = "https://www.app-server.example/";

    /**
     * The three image codes 1, 2 and 3 are distinct, so a result handler can tell the three cases
     * apart.
     */
    public static final int CAPTURE_PROFILE_IMG = 2;
    public static final int GALLERY_PROFILE_IMAGE = 1;
    public static final String TEMP_PHOTO_FILE = "temporary_holder.jpg";
    public static final int CROPPED_IMAGE = 3;
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /********
     * CHAT
     ****/
    public static final String GETCHATLIST = "GetChatList";
    public static final String GETCHATLISTV1 = "Chat/GetChatListV1";
    public static final String GETCHATLISTUNREAD = "Chat/GetChatListUnread";
    public static final String BROADCAST_GETUNREAD = "mingle.app.param.getunread";

    public enum ChatData {CustomerIdTo, CustomerName, PhotoPath, ImagePath, ChatContent, DateTimeCreated, IsRead, ChatId, CountMessage, UnreadCountMessage}

    /****
     * Spanish Text
     ****/
    public static final String SPANISH = "català";

}
