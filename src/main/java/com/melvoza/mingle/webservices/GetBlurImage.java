/*
 * Blurs a bitmap off the UI thread and stores it in shared preferences under "backgroundimage" as
 * a Base64 string of a JPEG. The blur and encoding run in doInBackground. The preference write
 * runs afterwards in onPostExecute on the UI thread, so readers only see the new image once the
 * task has finished.
 */
package com.melvoza.mingle.webservices;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;

import com.melvoza.mingle.util.GlobalUtils;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;

public class GetBlurImage extends AsyncTask<Void, Void, Void> {
    String backgroundDp;
    Context context;
    Dialog dialog;
    String ResponseString;
    HttpResponse response;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Bitmap sourseBitmap;
    Bitmap resultBitmap;

    public GetBlurImage(Context context, Bitmap sourseBitmap) {
        this.context = context;
        sp = context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
        editor = sp.edit();
        this.sourseBitmap = sourseBitmap;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // The blurred copy is compressed in memory at JPEG quality 100, then Base64-encoded with
        // DEFAULT flags, which puts line breaks into the stored string.
        Bitmap blurredBitmap = GlobalUtils.fastblur(sourseBitmap, 40);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        blurredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        byte[] byteArrayImage = bos.toByteArray();
        backgroundDp = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The old value is removed and committed before the new string is written; commit writes
        // synchronously on the UI thread.
        editor.remove("backgroundimage");
        editor.commit();
        editor.putString("backgroundimage", backgroundDp);
        editor.commit();
    }
}
