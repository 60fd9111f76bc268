/*
 * Runnable that shows the progress dialog of the handler's referrals activity, with a plain
 * ProgressBar as its only content.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class ReferralsShowProgressTask implements Runnable {
    final ReferralsResponseHandler loadTask;

    ReferralsShowProgressTask(final ReferralsResponseHandler handler) {
        loadTask = handler;
    }

    public void run() {
        loadTask.referrals.progressDialog.show();
        loadTask.referrals.progressDialog.setContentView(new ProgressBar(loadTask.referrals));
    }
}
