package ru.fensatix.income;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener {
    final SslErrorHandler handler;

    SslProceedListener(OrderWebClient orderwebclient, SslErrorHandler sslerrorhandler) {
        handler = sslerrorhandler;
    }

    public void onClick(DialogInterface dialoginterface, int i) {
        handler.proceed();
    }
}
