/*
 * Shows the Support screen's progress dialog and then sets a plain ProgressBar as its content. It
 * reaches both through the SupportResponseHandler it holds.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class SupportProgressRunnable implements Runnable {

    final SupportResponseHandler handler;

    SupportProgressRunnable(SupportResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.support.progressDialog.show();
        handler.support.progressDialog.setContentView(new ProgressBar(handler.support));
    }

}
