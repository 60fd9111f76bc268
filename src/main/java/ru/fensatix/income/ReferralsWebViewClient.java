/*
 * WebViewClient for the Referrals WebView that passes each page event to a Runnable on the UI
 * thread. A page start goes to ReferralsRetryLoadTask, a page finish to VkAuthUrlRunnable and a
 * load error to AuthErrorRunnable. Finish and error first remove the pending timeoutTask from the
 * activity's handler, so the timeout cannot fire after the page has settled.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ReferralsWebViewClient extends WebViewClient {
    ReferralsWebViewClient(ReferralsResponseHandler referralsResponseHandler) {
        this.owner = referralsResponseHandler;
    }

    final ReferralsResponseHandler owner;

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        this.owner.referrals.runOnUiThread(new ReferralsRetryLoadTask(this));
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        this.owner.referrals.handler.removeCallbacks(this.owner.referrals.timeoutTask);
        this.owner.referrals.runOnUiThread(new VkAuthUrlRunnable(this));
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        this.owner.referrals.handler.removeCallbacks(this.owner.referrals.timeoutTask);
        this.owner.referrals.runOnUiThread(new AuthErrorRunnable(this));
    }
}
