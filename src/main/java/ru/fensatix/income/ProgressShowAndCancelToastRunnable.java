/*
 * Shows the holder activity's progress dialog, then swaps its content for a plain ProgressBar so
 * only a spinner is visible. It also cancels any current toast; must run on the UI thread.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class ProgressShowAndCancelToastRunnable implements Runnable {
    ProgressShowAndCancelToastRunnable(OrderWebClient orderWebClient) {
        this.owner = orderWebClient;
    }

    final OrderWebClient owner;

    @Override
    public void run() {
        this.owner.owner.holder.activity.progressDialog.show();
        this.owner.owner.holder.activity.progressDialog.setContentView(new ProgressBar(this.owner.owner.holder.activity));
        if (this.owner.owner.holder.activity.toast != null) {
            this.owner.owner.holder.activity.toast.cancel();
        }
    }
}
