// Stand-in for Firebase Cloud Messaging's service, which needs Google Play services and Firebase's
// servers. Nothing delivers pushes here: a test, or whoever plays the server, calls
// onMessageReceived and onNewToken on the subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
