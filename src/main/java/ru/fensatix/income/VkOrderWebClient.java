/*
 * Drives page loads in the WebView of the OrderVk screen through holder.orderVk. While loading is
 * set, each start arms a 10-second loadTimeoutTask and hides the block and url_find views.
 * Otherwise it shows the url_find hint for orders whose open is "1". Each finish cancels the
 * timeout, logs the URL and passes on to VkLoginRunnable. SSL errors become a dialog with only a
 * cancel button, shown through ErrorDialogShowRunnable.
 */
package ru.fensatix.income;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

class VkOrderWebClient extends WebViewClient {
    final OrderVkResponseHandler holder;

    VkOrderWebClient(OrderVkResponseHandler orderVkResponseHandler) {
        super();
        holder = orderVkResponseHandler;
    }

    public void onPageFinished(WebView webview, String s) {
        // Cancelling first stops the timeout from firing after a load that has already finished.
        holder.orderVk.handler.removeCallbacks(holder.orderVk.loadTimeoutTask);
        Log.d("@", (new StringBuilder()).append("URL: ").append(holder.orderVk.webView.getUrl()).toString());
        holder.orderVk.runOnUiThread(new VkLoginRunnable(this));
    }

    public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
        if (holder.orderVk.loading) {
            // Removing the callback before posting it again restarts the 10,000 ms window on each
            // redirect, so callbacks never stack up.
            holder.orderVk.handler.removeCallbacks(holder.orderVk.loadTimeoutTask);
            holder.orderVk.handler.postDelayed(holder.orderVk.loadTimeoutTask, 10000L);
            holder.orderVk.findViewById(R.id.webBlock).setVisibility(8);
            holder.orderVk.findViewById(R.id.txtUrlFind).setVisibility(8);
        } else
        if (holder.orderVk.orderJson.has("url_find") && holder.orderVk.orderJson.optString("open").equals("1"))
        {
            ((TextView)holder.orderVk.findViewById(R.id.txtUrlFind)).setText((new StringBuilder()).append(holder.orderVk.getString(R.string.orderUrlFind)).append(holder.orderVk.orderJson.optString("url_find")).toString());
            holder.orderVk.findViewById(R.id.txtUrlFind).setVisibility(0);
        }
        // Progress is requested on the UI thread for every start, whichever branch ran above.
        holder.orderVk.runOnUiThread(new ProgressShowIfHiddenRunnable(holder.orderVk));
    }

    public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror) {
        String s = holder.orderVk.getString(R.string.errorSslDefault);
        // Codes 0 to 3 are the SslError constants for not yet valid, expired, host mismatch and
        // untrusted. Other codes use the default text.
        switch (sslerror.getPrimaryError()) {
            default:
                break;

            case 0:
                s = holder.orderVk.getString(R.string.errorSsl4);
                break;

            case 1:
                s = holder.orderVk.getString(R.string.errorSsl2);
                break;

            case 2:
                s = holder.orderVk.getString(R.string.errorSsl3);
                break;

            case 3:
                s = holder.orderVk.getString(R.string.errorSsl1);
                break;
        }
        holder.orderVk.dialog = (new AlertDialog.Builder(webview.getContext())).setMessage(s).setNegativeButton(holder.orderVk.getString(R.string.orderSslBtnCancel), new SslErrorCancelListener(this, sslerrorhandler)).create();
        holder.orderVk.runOnUiThread(new ErrorDialogShowRunnable(this));
    }
}
