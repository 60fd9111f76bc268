/*
 * Runnable that restarts the referrals page's ten-second timeout, hides its WebView and shows a
 * spinner-only progress dialog.
 */
package ru.fensatix.income;

import android.view.View;
import android.widget.ProgressBar;

class ReferralsRetryLoadTask implements Runnable {
    final ReferralsWebViewClient timeoutHolder;

    ReferralsRetryLoadTask(final ReferralsWebViewClient client) {
        timeoutHolder = client;
    }

    public void run() {
        // Removing the pending timeout first keeps a single timer counting from the latest run
        // instead of stacking several.
        timeoutHolder.owner.referrals.handler.removeCallbacks(timeoutHolder.owner.referrals.timeoutTask);
        timeoutHolder.owner.referrals.handler.postDelayed(
                timeoutHolder.owner.referrals.timeoutTask, 10000L);
        timeoutHolder.owner.referrals.webView.setVisibility(View.GONE);
        // The isShowing check avoids showing and refilling a dialog that is already visible.
        if (!timeoutHolder.owner.referrals.progressDialog.isShowing()) {
            timeoutHolder.owner.referrals.progressDialog.show();
            timeoutHolder.owner.referrals.progressDialog
                    .setContentView(new ProgressBar(timeoutHolder.owner.referrals));
        }
    }
}
