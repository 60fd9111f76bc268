/*
 * Follows page loads in the order screen's WebView through owner.holder.activity. A start shows
 * progress. A finish hides it, records the normalized URL, and toasts when a middle page is
 * reached. For postback "0" orders, reaching the target either starts the overlay timer or checks
 * completion, and leaving the target resets a running timer. SSL errors turn into a dialog whose
 * cancel button gets the SslErrorHandler.
 */
package ru.fensatix.income;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

class OrderWebClient extends WebViewClient {
    final OrderStatusCallback owner;

    public void onPageFinished(WebView webview, String s) {
        owner.holder.activity.runOnUiThread(new ProgressDismissRunnable(this));
        // The flag is cleared here, so history is wiped only on the first load that finishes after
        // it was set.
        if (owner.holder.activity.postbackRunning) {
            owner.holder.activity.webView.clearHistory();
            owner.holder.activity.postbackRunning = false;
        }
        // about:blank returns early, so it never enters visitedUrls or the URL matching.
        if (owner.holder.activity.webView.getUrl().equals("about:blank")) {
            return;
        }
        String s1 = owner.holder.activity.normalizeUrl(owner.holder.activity.webView.getUrl());
        if (!owner.holder.activity.visitedUrls.contains(s1)) {
            owner.holder.activity.visitedUrls.add(s1);
        }
        if (owner.holder.activity.orderConfig.has("url_middle")) {
            JSONArray middleUrls = owner.holder.activity.orderConfig.optJSONArray("url_middle");
            for (int i = 0; i < middleUrls.length(); i++) {
                // The match is a substring test on normalized URLs. The break limits it to one
                // toast per load, even when several middle URLs match.
                if (s1.contains(owner.holder.activity.normalizeUrl(middleUrls.optString(i)))) {
                    owner.holder.activity.showToast(R.string.orderMiddlePageLoaded);
                    break;
                }
            }
        }
        if (owner.holder.activity.orderConfig.optString("postback").equals("0")) {
            JSONObject config = owner.holder.activity.orderConfig;
            // The target is url_target when present and url otherwise.
            if (s1.contains(owner.holder.activity.normalizeUrl(config.optString(config.has("url_target") ? "url_target" : "url")))) {
                // The overlay starts only when time remains, no poll is running, checkMiddleUrls
                // passes and check_button_click is "0". In every other case completion is checked
                // at once.
                if (owner.holder.activity.remainingTime != 0 && owner.holder.activity.pollTask == null && owner.holder.activity.checkMiddleUrls() && owner.holder.activity.orderConfig.optString("check_button_click").equals("0")) {
                    owner.holder.activity.startOverlay();
                } else {
                    owner.holder.activity.checkCompletion();
                }
            } else if (owner.holder.activity.pollTask != null) {
                // Leaving the target during a poll stops the overlay service, cancels the poll and
                // resets remainingTime from "time". parseInt throws if "time" is missing or not
                // numeric.
                owner.holder.activity.stopService(owner.holder.activity.overlayIntent);
                owner.holder.activity.pollTask.cancel();
                owner.holder.activity.pollTask = null;
                owner.holder.activity.remainingTime = Integer.parseInt(owner.holder.activity.orderConfig.optString("time"));
            }
        }
    }

    public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        owner.holder.activity.runOnUiThread(new ProgressShowAndCancelToastRunnable(this));
    }

    public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror) {
        String s = owner.holder.activity.getString(R.string.errorSslDefault);
        // Codes 0 to 3 are the SslError constants for not yet valid, expired, host mismatch and
        // untrusted. Any other code keeps the default message.
        switch (sslerror.getPrimaryError()) {
            default:
                break;

            case 0:
                s = owner.holder.activity.getString(R.string.errorSsl4);
                break;

            case 1:
                s = owner.holder.activity.getString(R.string.errorSsl2);
                break;

            case 2:
                s = owner.holder.activity.getString(R.string.errorSsl3);
                break;

            case 3:
                s = owner.holder.activity.getString(R.string.errorSsl1);
                break;
        }
        // The dialog is built here, and ShowSslDialogRunnable shows it on the UI thread.
        owner.holder.activity.dialog = (new AlertDialog.Builder(webview.getContext())).setMessage(s).setNegativeButton(owner.holder.activity.getString(R.string.orderSslBtnCancel), new SslErrorCancelDialogListener(this, sslerrorhandler)).create();
        owner.holder.activity.runOnUiThread(new ShowSslDialogRunnable(this));
    }

    OrderWebClient(OrderStatusCallback orderstatuscallback) {
        super();
        owner = orderstatuscallback;
    }
}
