/*
 * Posted by OrderStatusCallback so the dialog is touched on the UI thread. Content is set after
 * show, so it replaces whatever the dialog builds when first shown.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

/**
 * Shows the progress dialog of the activity held by OrderStatusCallback's holder, with a bare
 * spinner as content.
 */
class OrderActiveWebProgressShowRunnable implements Runnable {
    OrderActiveWebProgressShowRunnable(OrderStatusCallback orderStatusCallback) {
        this.owner = orderStatusCallback;
    }

    final OrderStatusCallback owner;

    @Override
    public void run() {
        this.owner.holder.activity.progressDialog.show();
        this.owner.holder.activity.progressDialog.setContentView(new ProgressBar(this.owner.holder.activity));
    }
}
