/*
 * Drives the active VK order's web view from page events, sharing the activity's handler,
 * loadTimeoutRunnable, dialog and order JSON through holder.activity. A page start with a
 * non-empty action arms a timeout and hides the web block, otherwise it may show the url_find
 * hint. A page finish cancels that timeout and hands on to ActiveVkRedirectRunnable. An SSL error
 * builds a dialog whose text depends on the error kind, then shows it through SslDialogTask.
 */
package ru.fensatix.income;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

class OrderActiveVkWebClient extends WebViewClient {

	final OrderActiveVkResponseHandler holder;

	OrderActiveVkWebClient(OrderActiveVkResponseHandler holder){
		this.holder = holder;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// остановка таймаута
		holder.activity.handler.removeCallbacks(
			holder.activity.loadTimeoutRunnable
		);

		// WebViewClient callbacks arrive on the UI thread, so runOnUiThread runs this at once
		// instead of queueing it.
		holder.activity.runOnUiThread(new ActiveVkRedirectRunnable(this));
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (!holder.activity.action.isEmpty()) {
			// установка таймаута
			holder.activity.handler.removeCallbacks(
				holder.activity.loadTimeoutRunnable
			);
			// Removing first means each page start restarts a single 10 000 ms countdown; without
			// it every redirect would leave another timeout pending.
			holder.activity.handler.postDelayed(
				holder.activity.loadTimeoutRunnable,
				10000
			);

			holder.activity.findViewById(R.id.webBlock).setVisibility(View.GONE);
			holder.activity.findViewById(R.id.txtUrlFind).setVisibility(View.GONE);
		}
		else if (holder.activity.order.has("url_find")
			&& holder.activity.order.optString("open").equals("1")) {
			((TextView) holder.activity.findViewById(R.id.txtUrlFind))
				.setText(
					holder.activity.getString(R.string.orderUrlFind)
						+ holder.activity.order.optString("url_find")
				);
			// Reached only when action is empty, the order has url_find and open is "1"; the hint
			// reads orderUrlFind followed by the url_find value.
			holder.activity.findViewById(R.id.txtUrlFind).setVisibility(View.VISIBLE);
		}
		holder.activity.runOnUiThread(new ActiveVkProgressRunnable(this));
	}

	@Override
	public void onReceivedSslError(final WebView view,
		final SslErrorHandler handler, SslError error) {
		int errorMessage;
		// Any primary error not listed below, such as an invalid date, keeps this default text.
		String message = holder.activity.getString(R.string.errorSslDefault);
		switch (error.getPrimaryError()) {
			case SslError.SSL_EXPIRED:
				errorMessage = R.string.errorSsl2;
				message = holder.activity.getString(errorMessage);
				break;
			case SslError.SSL_IDMISMATCH:
				errorMessage = R.string.errorSsl3;
				message = holder.activity.getString(errorMessage);
				break;
			case SslError.SSL_UNTRUSTED:
				errorMessage = R.string.errorSsl1;
				message = holder.activity.getString(errorMessage);
				break;
			case SslError.SSL_NOTYETVALID:
				errorMessage = R.string.errorSsl4;
				message = holder.activity.getString(errorMessage);
				break;
		}
		// The only button is the negative one, and SslCancelListener receives the SslErrorHandler;
		// this method itself never calls proceed or cancel on it.
		holder.activity.dialog = new AlertDialog.Builder(view.getContext())
			.setMessage(message)
			.setNegativeButton(
				holder.activity.getString(R.string.orderSslBtnCancel),
				new SslCancelListener(this, handler)
			)
			.create();

		holder.activity.runOnUiThread(new SslDialogTask(this));
	}
	
}
