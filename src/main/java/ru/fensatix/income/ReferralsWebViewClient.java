package ru.fensatix.income;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Referrals WebView client; every callback posts its UI work through runOnUiThread.
 */
class ReferralsWebViewClient extends WebViewClient {
    ReferralsWebViewClient(ReferralsResponseHandler referralsResponseHandler) {
        this.owner = referralsResponseHandler;
    }

    final ReferralsResponseHandler owner;

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        this.owner.referrals.runOnUiThread(new ReferralsRetryLoadTask(this));
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        // A finished or failed load removes the pending timeout, so it cannot fire after the
        // result is handled.
        this.owner.referrals.handler.removeCallbacks(this.owner.referrals.timeoutTask);
        this.owner.referrals.runOnUiThread(new VkAuthUrlRunnable(this));
    }

    @Override
    public void onReceivedError(WebView webView, int i, String str, String str2) {
        this.owner.referrals.handler.removeCallbacks(this.owner.referrals.timeoutTask);
        this.owner.referrals.runOnUiThread(new AuthErrorRunnable(this));
    }
}
