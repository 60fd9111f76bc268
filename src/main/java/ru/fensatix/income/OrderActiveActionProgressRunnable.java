/*
 * Shows the active order's progress dialog with a bare spinner, reached through
 * handler.request.active. OrderActiveActionHandler posts this runnable to the UI thread in
 * onStart.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderActiveActionProgressRunnable implements Runnable {

    final OrderActiveActionHandler handler;

    OrderActiveActionProgressRunnable(OrderActiveActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.request.active.progressDialog.show();
        handler.request.active.progressDialog.setContentView(new ProgressBar(handler.request.active));
    }
}
