/*
 * Button listener for an SSL error dialog: clicking it calls cancel() on the pending
 * SslErrorHandler, so the WebView does not load the page.
 */
package ru.fensatix.income;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslCancelListener implements DialogInterface.OnClickListener {
    final SslErrorHandler handler;

    SslCancelListener(OrderActiveVkWebClient parent, SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.cancel();
    }
}
