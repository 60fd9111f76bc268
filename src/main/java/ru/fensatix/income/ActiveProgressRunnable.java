/*
 * Shows the Active screen's progress dialog on the UI thread with a bare ProgressBar as its
 * content; ActiveResponseHandler.onStart posts it.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

final class ActiveProgressRunnable implements Runnable
{
    ActiveProgressRunnable(ActiveResponseHandler callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        callback.activity.progressDialog.show();
        callback.activity.progressDialog.setContentView(new ProgressBar(callback.activity));
    }

    final ActiveResponseHandler callback;
}
