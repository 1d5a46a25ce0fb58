/*
 * Runs one web call as an AsyncTask. onPreExecute may show a progress dialog on the main thread.
 * doInBackground POSTs input through WebServiceHandler or, when input is null, GETs the url.
 * onPostExecute dismisses the dialog and hands ResponseString to callBackManager. ResponseString
 * is written on the worker thread and read on the main thread, relying on AsyncTask's ordering
 * between the two, and subclasses fill input and set callBackManager in their constructors before
 * execute.
 */
package com.melvoza.mingle.webservices;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.WebServiceHandler;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts a form (or gets a url) and hands the response text to the caller's callback on the main
 * thread. The progress dialog is shown only when asked for, so a Service may use it too.
 */
public class Super_AsyncTask extends AsyncTask<Void, Void, Void> {
    Context context;
    ProgressDialog dialog;
    /**
     * Stays "" unless a call succeeds, so callbacks receive an empty string on failure.
     */
    String ResponseString = "";
    HashMap<String, String> input;
    String url;
    boolean showProgress;
    WebServiceCallBackManager callBackManager;

    public interface WebServiceCallBackManager {
        void onResult(String responseString);
    }

    public Super_AsyncTask(Context context, HashMap<String, String> input, String url, boolean showProgress, WebServiceCallBackManager callBackManager) {
        this.context = context;
        this.input = input;
        this.url = url;
        this.showProgress = showProgress;
        this.callBackManager = callBackManager;
    }

    public Super_AsyncTask(Context context, String url, boolean showProgress, WebServiceCallBackManager callBackManager) {
        this(context, null, url, showProgress, callBackManager);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            dialog = ProgressDialog.show(context, "", "");
            // Replaces the dialog's standard content with the app's layout, so the empty title and
            // message are never seen; the transparent background leaves only that layout visible.
            dialog.setContentView(R.layout.progress_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            if (input != null) {
                ResponseString = new WebServiceHandler().performPostCall(url, input);
            } else {
                HttpGet hget = new HttpGet(url);
                DefaultHttpClient hclient = new DefaultHttpClient();
                HttpResponse hres = hclient.execute(hget);
                ResponseString = EntityUtils.toString(hres.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ResponseString = "";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (dialog != null) {
            dialog.dismiss();
        }
        // Called without a null check, so callBackManager must be set before the task finishes.
        callBackManager.onResult(ResponseString);
    }
}
