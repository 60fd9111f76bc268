package ru.fensatix.income;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener3 implements DialogInterface.OnClickListener {
    final SslErrorHandler handler;

    SslProceedListener3(OrderActiveWebClient parent, SslErrorHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Proceeding lets the page with the certificate error load.
        handler.proceed();
    }
}
