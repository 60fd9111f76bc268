/*
 * Shows OrderNewVk's progress dialog for ClaimCallback, reaching it through callback.orderVk; it
 * touches the dialog, so it must run on the UI thread.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderNewVkClaimProgressRunnable implements Runnable {
    final ClaimCallback callback;

    OrderNewVkClaimProgressRunnable(ClaimCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // There is no isShowing check, so every call shows the dialog and sets a fresh spinner.
        callback.orderVk.progressDialog.show();
        callback.orderVk.progressDialog.setContentView(new ProgressBar(callback.orderVk));
    }
}
