/*
 * Shows the OrderActiveVk progress dialog for a claim request, then replaces its content with a
 * new ProgressBar once it is showing.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class ShowClaimProgressRunnable implements Runnable {
    final ClaimCallbackActive callback;

    ShowClaimProgressRunnable(ClaimCallbackActive callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.orderVk.progressDialog.show();
        callback.orderVk.progressDialog.setContentView(new ProgressBar(callback.orderVk));
    }
}
