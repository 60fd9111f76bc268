/*
 * Shows the referrals progress dialog for a referral-code save, then sets a plain ProgressBar as
 * its content after the dialog has been shown.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class ReferralsProgressRunnable implements Runnable {
    final ReferralCodeSaveHandler owner;

    ReferralsProgressRunnable(ReferralCodeSaveHandler owner) {
        this.owner = owner;
    }

    public void run() {
        owner.referrals.progressDialog.show();
        owner.referrals.progressDialog.setContentView(new ProgressBar(owner.referrals));
    }
}
