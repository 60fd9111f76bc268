/*
 * Posted by OrderNewWebResponseHandler so the progress dialog is shown on the UI thread while the
 * order request is loading.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderNewWebLoadProgressRunnable implements Runnable {

    final OrderNewWebResponseHandler handler;

    OrderNewWebLoadProgressRunnable(OrderNewWebResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Once shown, the dialog's content is replaced by a bare ProgressBar.
        handler.activity.progressDialog.show();
        handler.activity.progressDialog.setContentView(new ProgressBar(handler.activity));
    }

}
