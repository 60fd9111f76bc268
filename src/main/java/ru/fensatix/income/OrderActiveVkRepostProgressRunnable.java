/*
 * Shows the OrderActiveVk spinner for an OrderActiveVkCallback request on the UI thread.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderActiveVkRepostProgressRunnable implements Runnable {
    final OrderActiveVkCallback callback;

    OrderActiveVkRepostProgressRunnable(OrderActiveVkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // When the dialog is already up, both steps are skipped and its spinner is not replaced.
        if (!callback.orderVk.progressDialog.isShowing()) {
            callback.orderVk.progressDialog.show();
            // Called after show, so the bare ProgressBar replaces the default dialog layout.
            callback.orderVk.progressDialog.setContentView(new ProgressBar(callback.orderVk));
        }
    }
}
