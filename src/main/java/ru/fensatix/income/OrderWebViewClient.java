package ru.fensatix.income;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import shared.support.text.util.StringUtils;

class OrderWebViewClient extends WebViewClient
{
	final OrderWebHost owner;


	OrderWebViewClient(OrderWebHost orderwebhost)
	{
		super();
		owner = orderwebhost;
	}

	@Override
	public void onPageFinished(WebView webview, String s)
	{
		owner.activity.runOnUiThread(( new Runnable()
		{

			public void run()
			{
				owner.activity.progressHorizontal.setVisibility(4);
			}
		} ));
		if(!owner.activity.webView.getUrl().equals("about:blank"))
		{
			String s1 = owner.activity.normalizeUrl(owner.activity.webView.getUrl());
			if(!owner.activity.loadedPages.contains(s1))
				owner.activity.loadedPages.add(s1);
			if(owner.activity.order.has("url_middle"))
			{
				JSONArray jsonarray = owner.activity.order.optJSONArray("url_middle");
				int i = 0;
				while(i < jsonarray.length()) 
				{
					if(s1.contains(owner.activity.normalizeUrl(jsonarray.optString(i))))
					{
						owner.activity.showToast(R.string.orderMiddlePageLoaded);
						break;
					}
					i++;
				}
			}
			if(owner.activity.order.optString("postback").equals("0"))
			{
				if(s1.contains(owner.activity.normalizeUrl(owner.activity.order.optString(owner.activity.order.has("url_target") ? "url_target" : "url"))))
				{
					if(owner.activity.timeLeft != 0 && owner.activity.timer == null && owner.activity.canCheck() && owner.activity.order.optString("check_button_click").equals("0"))
					{
						owner.activity.showCheckButton();
					} else
					{
						owner.activity.startCountdown();
					}
				} else
				if(owner.activity.timer != null)
				{
					// Left the target page: stop the running countdown and reset it
					owner.activity.stopService(owner.activity.serviceIntent);
					owner.activity.timer.cancel();
					owner.activity.timer = null;
					owner.activity.timeLeft = Integer.parseInt(owner.activity.order.optString("time"));
				}
			}
		}
	}

	@Override
	public void onPageStarted(WebView webview, String s, Bitmap bitmap)
	{
		owner.activity.runOnUiThread(( new Runnable()
		{

			public void run()
			{
				owner.activity.progressHorizontal.setVisibility(0);
			}
		} ));
	}

	@Override
	public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror)
	{
		String s = owner.activity.getString(R.string.errorSslDefault);
		switch(sslerror.getPrimaryError())
		{
		case 3: // '\003'
			s = owner.activity.getString(R.string.errorSsl1);
			break;

		case 1: // '\001'
			s = owner.activity.getString(R.string.errorSsl2);
			break;

		case 0: // '\0'
			s = owner.activity.getString(R.string.errorSsl4);
			break;

		case 2: // '\002'
			s = owner.activity.getString(R.string.errorSsl3);
			break;
		}
		s = StringUtils.newBuilder(s).append(owner.activity.getString(R.string.errorSslAsk)).toString();
		owner.activity.sslDialog = (new AlertDialog.Builder(webview.getContext())).setMessage(s).setPositiveButton(owner.activity.getString(R.string.orderSslBtnContinue), new SslProceedListener2(this, sslerrorhandler)).setNegativeButton(owner.activity.getString(R.string.orderSslBtnCancel), new SslCancelListener2(this, sslerrorhandler)).create();
		owner.activity.runOnUiThread(new SslDialogShower(this));
	}
}
