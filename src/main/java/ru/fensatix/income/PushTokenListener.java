/*
 * Stores the Firebase instance ID token delivered to this success listener in Main's default
 * shared preferences, under the key push.
 */
package ru.fensatix.income;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.google.android.gms.tasks.OnSuccessListener;

class PushTokenListener implements OnSuccessListener {
    final Main main;

    PushTokenListener(Main main) {
        this.main = main;
    }

    @Override
    public void onSuccess(Object result) {
        com.google.firebase.iid.InstanceIdResult instanceIdResult = (com.google.firebase.iid.InstanceIdResult) result;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        SharedPreferences.Editor prefEdit = prefs.edit();
        String token = instanceIdResult.getToken();

        // apply writes the value in the background, so the call returns without waiting for the
        // disk.
        prefEdit.putString("push", token).apply();
    }
}
