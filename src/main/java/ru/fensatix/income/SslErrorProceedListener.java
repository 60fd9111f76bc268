package ru.fensatix.income;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * SSL error dialog button; it cancels the pending request, so the page does not load.
 */
class SslErrorProceedListener implements DialogInterface.OnClickListener {
    SslErrorProceedListener(VkOrderWebClient vkOrderWebClient, SslErrorHandler sslErrorHandler) {
        this.handler = sslErrorHandler;
    }

    final SslErrorHandler handler;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.handler.cancel();
    }
}
