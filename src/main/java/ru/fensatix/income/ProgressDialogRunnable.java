/*
 * Shows the Money screen's progress dialog, then swaps its content for a plain ProgressBar after
 * show so that the dialog's own layout doesn't replace it.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class ProgressDialogRunnable implements Runnable {
    final MoneySendHandler owner;

    ProgressDialogRunnable(MoneySendHandler moneysendhandler) {
        owner = moneysendhandler;
    }

    public void run() {
        owner.money.progressDialog.show();
        owner.money.progressDialog.setContentView(new ProgressBar(owner.money));
    }
}
