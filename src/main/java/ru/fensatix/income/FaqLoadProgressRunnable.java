/*
 * Shows the spinner for a FaqLoadCallback's request, reaching the dialog through callback.faq.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

/**
 * Shows the FAQ progress dialog with only a ProgressBar inside, on the UI thread.
 */
final class FaqLoadProgressRunnable implements Runnable
{
    FaqLoadProgressRunnable(FaqLoadCallback callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        callback.faq.progressDialog.show();
        // Called after show so the bare ProgressBar replaces the dialog's default layout.
        callback.faq.progressDialog.setContentView(new ProgressBar(callback.faq));
    }

    final FaqLoadCallback callback;
}
