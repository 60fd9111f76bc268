/*
 * Posted by OrdersCallback so the orders list's progress dialog is shown on the UI thread while
 * the request runs.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrdersProgressRunnable implements Runnable {
    final OrdersCallback parent;

    OrdersProgressRunnable(OrdersCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.orders.progressDialog.show();
        parent.orders.progressDialog.setContentView(new ProgressBar(parent.orders));
    }
}
