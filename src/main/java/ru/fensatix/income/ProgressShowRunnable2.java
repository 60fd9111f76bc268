package ru.fensatix.income;

import android.widget.ProgressBar;

class ProgressShowRunnable2 implements Runnable {

    final OrderNewWebResponseHandler handler;

    ProgressShowRunnable2(OrderNewWebResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // Once shown, the dialog's content is replaced by a bare ProgressBar.
        handler.activity.progressDialog.show();
        handler.activity.progressDialog.setContentView(new ProgressBar(handler.activity));
    }

}
