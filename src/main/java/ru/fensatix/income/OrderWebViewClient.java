/*
 * WebViewClient for the page shown during an order, reaching the screen through owner.activity.
 * Page start shows a spinner dialog and page finish hides it. Each finished page other than
 * about:blank is normalised, recorded once in visitedUrls, and checked against the order's middle
 * URLs and target URL. When postback is 0, reaching the target either starts the overlay countdown
 * or lets the screen finish, and leaving it while a countdown runs stops the countdown and resets
 * secondsLeft. SSL errors raise a message dialog whose only button cancels.
 */
package ru.fensatix.income;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.json.JSONArray;

class OrderWebViewClient extends WebViewClient
{
	final OrderNewWebResponseHandler owner;


	OrderWebViewClient(OrderNewWebResponseHandler orderwebhost)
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
				if(owner.activity.progressDialog.isShowing())
					owner.activity.progressDialog.dismiss();
			}
		} ));
		// All matching compares normalizeUrl results with contains, so a target matches any loaded
		// URL that includes it.
		if(!owner.activity.webView.getUrl().equals("about:blank"))
		{
			String s1 = owner.activity.normalizeUrl(owner.activity.webView.getUrl());
			// The contains check keeps visitedUrls free of duplicates.
			if(!owner.activity.visitedUrls.contains(s1))
				owner.activity.visitedUrls.add(s1);
			if(owner.activity.orderJson.has("url_middle"))
			{
				JSONArray jsonarray = owner.activity.orderJson.optJSONArray("url_middle");
				int i = 0;
				// The break means only the first matching middle URL shows the toast, once per
				// page load.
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
			if(owner.activity.orderJson.optString("postback").equals("0"))
			{
				// The target is url_target when the order has it, otherwise url.
				if(s1.contains(owner.activity.normalizeUrl(owner.activity.orderJson.optString(owner.activity.orderJson.has("url_target") ? "url_target" : "url"))))
				{
					// The countdown starts only when time remains, none is running, isUrlsChecked
					// passes and check_button_click is 0; in every other case finishIfReady
					// decides.
					if(owner.activity.secondsLeft != 0 && owner.activity.overlayTask == null && owner.activity.isUrlsChecked() && owner.activity.orderJson.optString("check_button_click").equals("0"))
					{
						owner.activity.startOverlay();
					} else
					{
						owner.activity.finishIfReady();
					}
				} else
				if(owner.activity.overlayTask != null)
				{
					// Left the target page: stop the running countdown and reset it
					owner.activity.stopService(owner.activity.intentOverlay);
					owner.activity.overlayTask.cancel();
					owner.activity.overlayTask = null;
					// secondsLeft returns to the order's full time, parsed as an int, so a later
					// return to the target starts the count from the beginning.
					owner.activity.secondsLeft = Integer.parseInt(owner.activity.orderJson.optString("time"));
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
				owner.activity.progressDialog.show();
				owner.activity.progressDialog.setContentView(new ProgressBar(owner.activity));
			}
		} ));
	}

	@Override
	public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror)
	{
		String s = owner.activity.getString(R.string.errorSslDefault);
		// Primary error codes outside 0 to 3 keep the default message.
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
		// The dialog is stored on the activity so SslDialogShower can show it on the UI thread;
		// the negative button hands the SslErrorHandler to SslErrorCancelListener.
		owner.activity.dialog = (new AlertDialog.Builder(webview.getContext())).setMessage(s).setNegativeButton(owner.activity.getString(R.string.orderSslBtnCancel), new SslErrorCancelListener(this, sslerrorhandler)).create();
		owner.activity.runOnUiThread(new SslDialogShower(this));
	}
}
