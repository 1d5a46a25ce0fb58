/*
 * Receives a refreshed Firebase registration token, stores it locally and, when a customer is
 * signed in, reports it to the chat service. onTokenRefresh fetches the token and hands it to
 * sendRegistrationToServer. That method always writes the token to the ApplicationId preferences
 * first and only then checks the CustomerId kept in minglePrefs. An empty or blank id ends the
 * call there.
 */
package com.melvoza.mingle;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melvoza.mingle.webservices.Super_AsyncTask;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public static String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    static SharedPreferences sp;
    SharedPreferences.Editor editor;

    private void sendRegistrationToServer(final String Token) {


        // The token is saved before the CustomerId check, so it is kept even when no customer is
        // stored yet.
        sp = getSharedPreferences("ApplicationId", Context.MODE_PRIVATE);
        editor = sp.edit();
        editor.putString("ApplicationId", Token);
        editor.commit();

        if (getSharedPreferences("minglePrefs", Context.MODE_PRIVATE).getString("CustomerId", "").trim().isEmpty()) {
            return;
        } else {
            {

                HashMap<String, String> input = new HashMap<String, String>();
                input.put("CustomerId", getSharedPreferences("minglePrefs", Context.MODE_PRIVATE).getString("CustomerId", ""));
                input.put("ApplicationId", Token);

                // Posts CustomerId and the token to the update endpoint in the background; the
                // callback only logs the reply.
                Super_AsyncTask task = new Super_AsyncTask(MyFirebaseInstanceIDService.this, input, "https://www.chat-service.example/Customer/UpdateApplicationId", false, new Super_AsyncTask.WebServiceCallBackManager() {

                    @Override
                    public void onResult(String ResponseString) {
                        try {

                            Log.e("UPDATE APPLICATION ID", ResponseString);

                        } catch (Exception e) {

                            Log.e("UPDATE APPLICATION ID", e.toString());
                        }
                    }
                });

                task.execute();

            }

        }
    }


}
