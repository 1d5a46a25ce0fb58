/*
 * Stand-in for Firebase's FirebaseInstanceIdService (Firebase's servers do not run here): a Service
 * whose onTokenRefresh the app overrides to pick up FirebaseInstanceId's token. Whoever stands in
 * for Firebase (a test) calls onTokenRefresh on the app's subclass.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
