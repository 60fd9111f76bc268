package ru.fensatix.income;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class PushTokenListener implements b.b.a.c.e.f {
    final Main main;

    PushTokenListener(Main main) {
        this.main = main;
    }

    @Override
    public void e(Object result) {
        com.google.firebase.iid.b_2 result2 = (com.google.firebase.iid.b_2) result;
        // Stores the result's string under "push" in the default preferences. apply writes
        // asynchronously, but in-process reads see it at once.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        SharedPreferences.Editor prefEdit = prefs.edit();
        String push = result2.a();

        prefEdit.putString("push", push).apply();
    }
}
