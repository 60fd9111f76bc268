package ru.fensatix.income;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

class SslProceedListener2
	implements android.content.DialogInterface.OnClickListener
{

	final SslErrorHandler handler;

	SslProceedListener2(OrderWebViewClient orderwebviewclient, SslErrorHandler sslerrorhandler)
	{
		super();
		handler = sslerrorhandler;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		handler.proceed();
	}
}
