/*
 * Closes the Main activity when the dialog button it is attached to is pressed, whatever button
 * index is passed.
 */
package ru.fensatix.income;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final Main main;

    ExitClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        main.finish();
    }
}
