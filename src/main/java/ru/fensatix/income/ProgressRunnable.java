/*
 * Shows the referrals screen's progress dialog, then replaces its content with a plain ProgressBar
 * after show, once the dialog's own layout exists.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class ProgressRunnable implements Runnable {
    final ReferralsVkShareHandler owner;

    ProgressRunnable(ReferralsVkShareHandler referralsshareshandler) {
        owner = referralsshareshandler;
    }

    public void run() {
        owner.referrals.progressDialog.show();
        owner.referrals.progressDialog.setContentView(new ProgressBar(owner.referrals));
    }
}
