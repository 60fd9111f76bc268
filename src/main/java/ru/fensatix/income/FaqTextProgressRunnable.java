/*
 * Shows the Faq activity's progress dialog, filled with a plain ProgressBar, on the UI thread when
 * an answer request starts.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class FaqTextProgressRunnable implements Runnable {
    final FaqTextCallback parent;

    FaqTextProgressRunnable(FaqTextCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.faq.progressDialog.show();
        parent.faq.progressDialog.setContentView(new ProgressBar(parent.faq));
    }
}
