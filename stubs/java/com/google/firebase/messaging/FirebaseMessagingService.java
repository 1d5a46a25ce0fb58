/*
 * Stand-in for Firebase's FirebaseMessagingService (Firebase's servers do not run here): a Service
 * that is handed each push as a RemoteMessage. Whoever delivers a push (a test, or a host standing
 * in for Firebase) builds a RemoteMessage and calls onMessageReceived on the app's subclass.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
