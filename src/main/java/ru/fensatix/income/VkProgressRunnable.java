/*
 * Shows the progress dialog of OrderActiveVkResponseHandler's activity on the UI thread, with a
 * bare ProgressBar as the dialog content.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

final class VkProgressRunnable implements Runnable
{
    VkProgressRunnable(OrderActiveVkResponseHandler callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        callback.activity.progressDialog.show();
        callback.activity.progressDialog.setContentView(new ProgressBar(callback.activity));
    }

    final OrderActiveVkResponseHandler callback;
}
