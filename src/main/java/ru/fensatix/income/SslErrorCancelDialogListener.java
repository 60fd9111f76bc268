/*
 * Dialog button listener that cancels the pending SSL error so the WebView stops loading the page;
 * the OrderWebClient argument is not kept.
 */
package ru.fensatix.income;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslErrorCancelDialogListener implements DialogInterface.OnClickListener {
    SslErrorCancelDialogListener(OrderWebClient orderWebClient, SslErrorHandler sslErrorHandler) {
        this.handler = sslErrorHandler;
    }

    final SslErrorHandler handler;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.handler.cancel();
    }
}
