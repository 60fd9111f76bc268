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
        owner.holder.orderActive.runOnUiThread(new ProgressDismissRunnable(this));
        if (owner.holder.orderActive.postbackRunning) {
            owner.holder.orderActive.webView.clearHistory();
            owner.holder.orderActive.postbackRunning = false;
        }
        if (owner.holder.orderActive.webView.getUrl().equals("about:blank")) {
            return;
        }
        String s1 = owner.holder.orderActive.normalizeUrl(owner.holder.orderActive.webView.getUrl());
        if (!owner.holder.orderActive.visitedUrls.contains(s1)) {
            owner.holder.orderActive.visitedUrls.add(s1);
        }
        if (owner.holder.orderActive.orderConfig.has("url_middle")) {
            JSONArray middleUrls = owner.holder.orderActive.orderConfig.optJSONArray("url_middle");
            for (int i = 0; i < middleUrls.length(); i++) {
                if (s1.contains(owner.holder.orderActive.normalizeUrl(middleUrls.optString(i)))) {
                    owner.holder.orderActive.showToast(R.string.orderMiddlePageLoaded);
                    break;
                }
            }
        }
        if (owner.holder.orderActive.orderConfig.optString("postback").equals("0")) {
            JSONObject config = owner.holder.orderActive.orderConfig;
            if (s1.contains(owner.holder.orderActive.normalizeUrl(config.optString(config.has("url_target") ? "url_target" : "url")))) {
                if (owner.holder.orderActive.remainingTime != 0 && owner.holder.orderActive.pollTask == null && owner.holder.orderActive.checkMiddleUrls() && owner.holder.orderActive.orderConfig.optString("check_button_click").equals("0")) {
                    owner.holder.orderActive.startOverlay();
                } else {
                    owner.holder.orderActive.checkCompletion();
                }
            } else if (owner.holder.orderActive.pollTask != null) {
                owner.holder.orderActive.stopService(owner.holder.orderActive.overlayIntent);
                owner.holder.orderActive.pollTask.cancel();
                owner.holder.orderActive.pollTask = null;
                owner.holder.orderActive.remainingTime = Integer.parseInt(owner.holder.orderActive.orderConfig.optString("time"));
            }
        }
    }

    public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        owner.holder.orderActive.runOnUiThread(new PageLoadStartRunnable(this));
    }

    public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror) {
        String s = owner.holder.orderActive.getString(R.string.errorSslDefault);
        switch (sslerror.getPrimaryError()) {
            default:
                break;

            case 0:
                s = owner.holder.orderActive.getString(R.string.errorSsl4);
                break;

            case 1:
                s = owner.holder.orderActive.getString(R.string.errorSsl2);
                break;

            case 2:
                s = owner.holder.orderActive.getString(R.string.errorSsl3);
                break;

            case 3:
                s = owner.holder.orderActive.getString(R.string.errorSsl1);
                break;
        }
        s = (new StringBuilder()).append(s).append(owner.holder.orderActive.getString(R.string.errorSslAsk)).toString();
        owner.holder.orderActive.dialog = (new AlertDialog.Builder(webview.getContext())).setMessage(s).setPositiveButton(owner.holder.orderActive.getString(R.string.orderSslBtnContinue), new SslProceedListener(this, sslerrorhandler)).setNegativeButton(owner.holder.orderActive.getString(R.string.orderSslBtnCancel), new SslErrorCancelDialogListener(this, sslerrorhandler)).create();
        owner.holder.orderActive.runOnUiThread(new ShowSslDialogRunnable(this));
    }

    OrderWebClient(OrderStatusCallback orderstatuscallback) {
        super();
        owner = orderstatuscallback;
    }
}
