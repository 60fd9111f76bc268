/*
 * Posted by OrderHistoryResponseHandler to put up the activity's progress dialog on the UI thread
 * while the history request is running.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderHistoryWebProgressRunnable implements Runnable {

    final OrderHistoryResponseHandler host;

    OrderHistoryWebProgressRunnable(OrderHistoryResponseHandler host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.activity.progressDialog.show();
        // After show, the dialog's content is replaced with a bare ProgressBar.
        host.activity.progressDialog.setContentView(new ProgressBar(host.activity));
    }
}
