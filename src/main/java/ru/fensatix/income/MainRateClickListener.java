/*
 * Dialog button handler that records the rate flag in preferences, opens the app's store listing,
 * then finishes Main.
 */
package ru.fensatix.income;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MainRateClickListener implements DialogInterface.OnClickListener {
    final Main main;

    MainRateClickListener(final Main main) {
        this.main = main;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The flag is written before any launch, so it stays saved even if starting the store
        // fails.
        main.prefs.edit().putBoolean("rate", true).apply();
        try {
            main.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()))
            );
        } catch (ActivityNotFoundException anfe) {
            main.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + main.getPackageName()))
            );
        }
        main.finish();
    }
}
