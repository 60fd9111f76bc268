/*
 * Posted to the UI thread to show the web client's activity progress dialog, filled with a bare
 * ProgressBar, but only when it is not already visible.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class ActiveVkProgressRunnable implements Runnable {
    final OrderActiveVkWebClient parent;

    ActiveVkProgressRunnable(OrderActiveVkWebClient parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (!parent.holder.activity.progressDialog.isShowing()) {
            parent.holder.activity.progressDialog.show();
            parent.holder.activity.progressDialog.setContentView(new ProgressBar(parent.holder.activity));
        }
    }
}
