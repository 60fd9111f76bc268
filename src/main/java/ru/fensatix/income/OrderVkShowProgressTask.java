/*
 * Runnable that shows the progress dialog of the handler's orderVk activity, with a bare
 * ProgressBar as its content.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderVkShowProgressTask implements Runnable {
    final OrderVkResponseHandler loadTask;

    OrderVkShowProgressTask(final OrderVkResponseHandler handler) {
        loadTask = handler;
    }

    public void run() {
        loadTask.orderVk.progressDialog.show();
        loadTask.orderVk.progressDialog.setContentView(new ProgressBar(loadTask.orderVk));
    }
}
