/*
 * Runnable that halts the referrals WebView load, hides the view, and dismisses the progress
 * dialog only if it is currently showing.
 */
package ru.fensatix.income;

import android.view.View;

class ReferralsStopLoadingTask implements Runnable {
    final Referrals referrals;

    ReferralsStopLoadingTask(final Referrals referrals) {
        this.referrals = referrals;
    }

    public void run() {
        referrals.webView.stopLoading();
        referrals.webView.setVisibility(View.GONE);
        if (referrals.progressDialog.isShowing())
            referrals.progressDialog.dismiss();
    }
}
