/*
 * Posted to the UI thread by the claim callback's onStart; shows OrderNew's progress dialog with a
 * bare ProgressBar while the claim is sent.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderNewProgressRunnable implements Runnable {
    final OrderNewClaimCallback parent;

    OrderNewProgressRunnable(OrderNewClaimCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.order.progressDialog.show();
        parent.order.progressDialog.setContentView(new ProgressBar(parent.order));
    }
}
