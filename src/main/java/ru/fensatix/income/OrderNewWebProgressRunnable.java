/*
 * Shows OrderNewWeb's progress dialog on the UI thread with a bare ProgressBar as its content;
 * OrderNewWebClaimHandler.onStart posts it.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

final class OrderNewWebProgressRunnable implements Runnable
{
    OrderNewWebProgressRunnable(OrderNewWebClaimHandler callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        callback.activity.progressDialog.show();
        callback.activity.progressDialog.setContentView(new ProgressBar(callback.activity));
    }

    final OrderNewWebClaimHandler callback;
}
