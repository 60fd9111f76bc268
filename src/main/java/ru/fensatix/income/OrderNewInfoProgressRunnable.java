/*
 * Posted by OrderNewInfoCallback, reaching the dialog through callback.order; content is set after
 * show so it replaces what the dialog builds when first shown.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

/**
 * Shows the order's progress dialog with only a ProgressBar inside, on the UI thread.
 */
final class OrderNewInfoProgressRunnable implements Runnable
{
    OrderNewInfoProgressRunnable(OrderNewInfoCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        callback.order.progressDialog.show();
        callback.order.progressDialog.setContentView(new ProgressBar(callback.order));
    }

    final OrderNewInfoCallback callback;
}
