/*
 * Shows OrderNewVk's progress dialog with a plain ProgressBar as its content, but returns early if
 * it is already showing so repeated posts leave it untouched.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class ProgressShowIfHiddenRunnable implements Runnable {
    ProgressShowIfHiddenRunnable(OrderNewVk orderVk) {
        this.orderVk = orderVk;
    }

    final OrderNewVk orderVk;

    @Override
    public void run() {
        if (this.orderVk.progressDialog.isShowing()) {
            return;
        }
        this.orderVk.progressDialog.show();
        this.orderVk.progressDialog.setContentView(new ProgressBar(this.orderVk));
    }
}
