/*
 * Runs on the UI thread from OrderActiveWebClaimCallback.onStart, so the spinner covers the claim
 * request until a reply arrives.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderActiveWebClaimProgressRunnable implements Runnable {

    final OrderActiveWebClaimCallback handler;

    OrderActiveWebClaimProgressRunnable(OrderActiveWebClaimCallback handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Once shown, the dialog's content is replaced by a bare ProgressBar.
        handler.activity.progressDialog.show();
        handler.activity.progressDialog.setContentView(new ProgressBar(handler.activity));
    }

}
