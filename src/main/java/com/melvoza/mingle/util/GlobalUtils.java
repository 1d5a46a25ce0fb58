/*
 * Gathers static helpers used across the screens. The only state is dialog, which showAlertDialog
 * overwrites on every call so that the OK listener a caller passes in can reach its dialog and
 * dismiss it. decodeFile decodes image files no larger than MAX_IMAGE_SIZE on a side. fastblur
 * blurs with repeated box blurs over two shared pixel arrays. The remaining helpers turn server
 * UTC strings and Dates into display text.
 */
package com.melvoza.mingle.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvoza.mingle.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Small helpers shared by the screens: toasts, the alert dialog, the keyboard, image decoding and
 * blurring, and text for dates.
 */
public class GlobalUtils {

    /**
     * The alert dialog shown last by showAlertDialog. Callers dismiss it in their OK listener.
     */
    public static Dialog dialog;

    /**
     * decodeFile doubles its sample size until both decoded sides are at most this many pixels.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    public static void show_Toast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show_ToastCenter(String message, Context context) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shows a dialog with a title, a message and an OK button (and a Cancel button when
     * withCancel). OK runs onOk, or just closes the dialog when onOk is null; Cancel closes it.
     */
    public static void showAlertDialog(Context context, String title, String message, boolean withCancel,
                                       View.OnClickListener onOk) {
        final Dialog alert = new Dialog(context);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(R.layout.alert_dialog);

        TextView txtv_alertTitle = (TextView) alert.findViewById(R.id.txtv_alertTitle);
        TextView txtv_alertMessage = (TextView) alert.findViewById(R.id.txtv_alertMessage);
        Button btn_alertOk = (Button) alert.findViewById(R.id.btn_alertOk);
        Button btn_alertCancel = (Button) alert.findViewById(R.id.btn_alertCancel);

        // A null or empty title hides the title view rather than leaving a blank gap.
        if (title == null || title.isEmpty()) {
            txtv_alertTitle.setVisibility(View.GONE);
        } else {
            txtv_alertTitle.setText(title);
        }
        txtv_alertMessage.setText(message);

        // A caller's onOk replaces the default close action, so it has to dismiss the dialog
        // itself, usually through the static dialog.
        if (onOk != null) {
            btn_alertOk.setOnClickListener(onOk);
        } else {
            btn_alertOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
        }

        if (withCancel) {
            btn_alertCancel.setVisibility(View.VISIBLE);
            btn_alertCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
        } else {
            btn_alertCancel.setVisibility(View.GONE);
        }

        // Set before show, so a later OK click sees this dialog, unless another showAlertDialog
        // call has replaced it meanwhile.
        dialog = alert;
        alert.show();
    }

    public static void close_keyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view supplies the window token; with no manager or no view there is nothing to hide.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in 8 KB chunks until read returns -1 at end of stream; neither stream is closed,
        // so the caller owns both.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
        output.flush();
    }

    /**
     * Decodes an image file, halving it while it is larger than MAX_IMAGE_SIZE on either side.
     */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size and no pixels; BitmapFactory.decodeFile returns
        // null for a file it cannot decode.
        BitmapFactory.decodeFile(path, bounds);

        int sampleSize = 1;
        // A 4000×3000 image gives 2000×1500 at 2, still too wide, then 1000×750 at 4, so
        // sampleSize ends as 4.
        while (bounds.outWidth / sampleSize > MAX_IMAGE_SIZE || bounds.outHeight / sampleSize > MAX_IMAGE_SIZE) {
            sampleSize *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Blurs a copy of the bitmap with a box blur of the given radius, run twice (horizontally
     * then vertically) for each of three passes.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
        // The blur works on a mutable ARGB copy, leaving sentBitmap untouched; a radius below 1
        // returns that copy unblurred.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        // Each pass blurs rows from pix into tmp, then columns from tmp back into pix, so the
        // finished result is in pix; three box passes come close to a Gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius, true);
            boxBlur(tmp, pix, w, h, radius, false);
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        // A horizontal pass walks h rows of w pixels, a vertical pass walks w columns of h pixels;
        // index maps (line, i) to the flat array either way.
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        // Each channel keeps a running sum over the window. Every step subtracts the pixel leaving
        // and adds the one entering, so the cost per pixel does not grow with radius. With radius
        // 2, the window is 5 and output i averages in[i-2..i+2].
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // The window starts centred on index 0, with the edge pixel repeated outside.
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), w, horizontal)];
                // >>> shifts in zeros, so alpha 0xFF gives 255 instead of the -1 a signed shift
                // would give.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each channel is an integer average of 0–255 values, so it stays in 0–255 and the
                // shifted channels do not overlap.
                out[index(line, i, w, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                // pOut at i-radius leaves and pIn at i+radius+1 enters as the window moves to i+1;
                // clamp repeats the edge pixel past either end.
                int pOut = in[index(line, clamp(i - radius, length), w, horizontal)];
                int pIn = in[index(line, clamp(i + radius + 1, length), w, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    /**
     * Returns value, or fallback when value is null, empty or the text "null".
     */
    public static String getNotNullString(String value, String fallback) {
        // The text "null" counts as missing because org.json's optString returns it for a JSON
        // null.
        if (value == null || value.isEmpty() || value.equals("null")) {
            return fallback;
        }
        return value;
    }

    /**
     * Turns a server time (UTC, GlobalContstans.Server_format) into text such as "5 minutes ago".
     * Returns "" when the time cannot be read.
     */
    public static String get_time_ago(String serverTime) {
        if (serverTime == null) {
            return "";
        }
        // Everything from the first dot on is cut, so a fractional-seconds tail does not stop the
        // parse.
        if (serverTime.contains(".")) {
            serverTime = serverTime.substring(0, serverTime.indexOf("."));
        }
        Date date;
        try {
            SimpleDateFormat format = new SimpleDateFormat(GlobalContstans.Server_format, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = format.parse(serverTime);
        } catch (Exception e) {
            return "";
        }

        // 7,500 seconds make 125 minutes and then 2 hours, so "2 hours ago". A time in the future
        // gives negative seconds and "just now".
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 60) {
            return "just now";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return ago(minutes, "minute");
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return ago(hours, "hour");
        }
        long days = hours / 24;
        if (days < 30) {
            return ago(days, "day");
        }
        // Months count as 30 days and years as 365, so 45 days gives "1 month ago" and 400 days
        // gives "1 year ago".
        if (days < 365) {
            return ago(days / 30, "month");
        }
        return ago(days / 365, "year");
    }

    private static String ago(long count, String unit) {
        // A count of 1 stays singular ("1 minute ago"); any other count, 0 included, gets an "s".
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }

    public static boolean is_language_spnish() {
        // getDisplayLanguage names the language in the default locale's own language, so the
        // constant has to match that spelling.
        return Locale.getDefault().getDisplayLanguage().equalsIgnoreCase(GlobalContstans.SPANISH);
    }

    public static boolean is_valid_email(String email) {
        // null gives false instead of reaching the matcher.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The time label of a chat message: the time of day for today, else the date.
     */
    public static String parseDateToddMMyyyy_chat(Date date) {
        if (date == null) {
            return "";
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();

        // Both the year and the day of the year must match, so the same day-of-year in another
        // year shows the date form.
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }

    /**
     * Makes the view a square a fifth of the screen's width wide: one cell of a 5-column grid.
     */
    public static void setHeightWidthInSquare(Activity activity, View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A 1080-pixel-wide screen gives 216-pixel squares.
        int size = metrics.widthPixels / 5;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet added to a parent has no layout params, so new ones are made.
        if (params == null) {
            params = new ViewGroup.LayoutParams(size, size);
        } else {
            params.width = size;
            params.height = size;
        }
        view.setLayoutParams(params);
    }
}
