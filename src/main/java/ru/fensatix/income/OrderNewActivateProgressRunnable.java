/*
 * Posted to the UI thread by the activation callback's onStart; shows OrderNew's progress dialog
 * with a bare ProgressBar until a handler dismisses it.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderNewActivateProgressRunnable implements Runnable {
    final OrderNewActivateCallback parent;

    OrderNewActivateProgressRunnable(OrderNewActivateCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.order.progressDialog.show();
        parent.order.progressDialog.setContentView(new ProgressBar(parent.order));
    }
}
