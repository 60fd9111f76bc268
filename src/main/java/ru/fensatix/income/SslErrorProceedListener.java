package ru.fensatix.income;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * SSL error dialog's continue button; it proceeds, so the page loads despite the error.
 */
class SslErrorProceedListener implements DialogInterface.OnClickListener {
    SslErrorProceedListener(VkOrderWebClient vkOrderWebClient, SslErrorHandler sslErrorHandler) {
        this.handler = sslErrorHandler;
    }

    final SslErrorHandler handler;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.handler.proceed();
    }
}
