/*
 * Dialog button listener that calls cancel on a stored SslErrorHandler, stopping the load that hit
 * the SSL error. The two constructors serve VkOrderWebClient and OrderWebViewClient callers, and
 * each keeps only the handler.
 */
package ru.fensatix.income;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslErrorCancelListener implements DialogInterface.OnClickListener {
    SslErrorCancelListener(VkOrderWebClient vkOrderWebClient, SslErrorHandler sslErrorHandler) {
        this.handler = sslErrorHandler;
    }

    SslErrorCancelListener(OrderWebViewClient orderWebViewClient, SslErrorHandler sslErrorHandler) {
        this.handler = sslErrorHandler;
    }

    final SslErrorHandler handler;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.handler.cancel();
    }
}
