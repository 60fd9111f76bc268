/*
 * Runs on the UI thread after a load error in the referrals WebView: hides the Referrals progress
 * dialog if showing and toasts errorAuth.
 */
package ru.fensatix.income;

class AuthErrorRunnable implements Runnable {
    AuthErrorRunnable(ReferralsWebViewClient referralsWebViewClient) {
        this.owner = referralsWebViewClient;
    }

    final ReferralsWebViewClient owner;

    @Override
    public void run() {
        if (this.owner.owner.referrals.progressDialog.isShowing()) {
            this.owner.owner.referrals.progressDialog.dismiss();
        }
        this.owner.owner.referrals.showToastRes(R.string.errorAuth);
    }
}
