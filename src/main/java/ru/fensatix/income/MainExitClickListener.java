/*
 * Dialog button handler that finishes the Main activity, whatever button index it receives.
 */
package ru.fensatix.income;

import android.content.DialogInterface;

class MainExitClickListener implements DialogInterface.OnClickListener {
    final Main main;

    MainExitClickListener(final Main main) {
        this.main = main;
    }

    public void onClick(DialogInterface dialog, int which) {
        main.finish();
    }
}
