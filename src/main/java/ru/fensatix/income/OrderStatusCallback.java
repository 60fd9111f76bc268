/*
 * Handles the active-order request for RequestActiveOrderTask and acts on its activity. A status
 * of "1" ends the screen with result 102 and a success toast. Any other status swaps in the
 * order_web layout, configures its WebView and fills the order details from the response, which is
 * kept in orderConfig. A failed request ends the screen with result 101 and cancels the alarm
 * broadcast for this order id. The progress dialog is dismissed on each outcome.
 */
package ru.fensatix.income;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class OrderStatusCallback extends JsonHttpResponseHandler {
	final RequestActiveOrderTask holder;

	OrderStatusCallback(RequestActiveOrderTask holder) {
		this.holder = holder;
	}

	@Override
	public void onStart() {
		holder.activity.runOnUiThread(new OrderActiveWebProgressShowRunnable(this));
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (holder.activity.progressDialog.isShowing()) {
				holder.activity.progressDialog.dismiss();
			}
		holder.activity.orderConfig = response;
		// optString gives "" for a missing key, so a response without status takes the else branch
		// and shows the web layout.
		if (holder.activity.orderConfig.optString("status").equals("1")) {
			holder.activity.showToast(R.string.orderStatusOK);
			holder.activity.setResult(102);
			holder.activity.finish();
		} else {
			// This replaces the whole layout, so every findViewById below finds its view in
			// order_web.
			holder.activity.setContentView(R.layout.order_web);
			((TextView) holder.activity.findViewById(R.id.header)).setText(R.string.orderActive);
			holder.activity.webView = (WebView) holder.activity.findViewById(R.id.web);
			holder.activity.webView.getSettings().setJavaScriptEnabled(true);
			holder.activity.webView.getSettings().setDomStorageEnabled(true);
			holder.activity.webView.getSettings().setLoadWithOverviewMode(true);
			holder.activity.webView.getSettings().setUseWideViewPort(true);
			holder.activity.webView.getSettings().setAllowFileAccess(true);
			holder.activity.webView.getSettings().setBuiltInZoomControls(true);
			holder.activity.webView.getSettings().setDisplayZoomControls(false);
			holder.activity.webView.getSettings().setGeolocationEnabled(true);
			holder.activity.webView.getSettings().setAppCacheEnabled(true);
			holder.activity.webView.getSettings().setDatabaseEnabled(true);
			// A scale of 0 keeps the WebView's default initial zoom.
			holder.activity.webView.setInitialScale(0);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().setAcceptThirdPartyCookies(holder.activity.webView, true);
			}
			holder.activity.webView.setWebViewClient(new OrderWebClient(this));
			holder.activity.webView.setWebChromeClient(new OrderConsoleClient(this));
			// With lock_keyboard "1", nothing inside webBlock can take focus, so the page's fields
			// cannot get input focus, and WebLongClickBlocker consumes long presses.
			if (holder.activity.orderConfig.optString("lock_keyboard").equals("1")) {
				((ViewGroup) holder.activity.findViewById(R.id.webBlock)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				holder.activity.webView.setLongClickable(false);
				holder.activity.webView.setOnLongClickListener(new WebLongClickBlocker(this));
			}
			((TextView) holder.activity.findViewById(R.id.txtId)).setText(holder.activity.getString(R.string.orderId) + holder.activity.getIntent().getStringExtra("id_order"));
			((TextView) holder.activity.findViewById(R.id.txtDate)).setText(holder.activity.getString(R.string.orderDateStart) + holder.activity.orderConfig.optString("date"));
			((TextView) holder.activity.findViewById(R.id.txtTitle)).setText(holder.activity.orderConfig.optString("title"));
			((TextView) holder.activity.findViewById(R.id.txtPrice)).setText(holder.activity.orderConfig.optString("price") + holder.activity.getString(R.string.rub));
			((TextView) holder.activity.findViewById(R.id.txtText)).setText(Html.fromHtml(holder.activity.orderConfig.optString("text")));
			holder.activity.findViewById(R.id.txtText).setEnabled(false);
			// With no thumbnail URL, the image view is shown as laid out and the loader is hidden.
			if (!holder.activity.orderConfig.optString("thumbnail").isEmpty()) {
				// bitmapCache is keyed by the thumbnail URL. On a miss, an OrderImageLoadTask gets
				// the image view, URL, loader view and sizes 0 and 0, and it is kept in the
				// activity's tasks list.
				if (!holder.activity.bitmapCache.containsKey(holder.activity.orderConfig.optString("thumbnail"))) {
					holder.activity.tasks.add((OrderImageLoadTask) new OrderImageLoadTask(holder.activity).execute(holder.activity.findViewById(R.id.thumbnail), holder.activity.orderConfig.optString("thumbnail"), holder.activity.findViewById(R.id.loader), 0, 0));
				} else {
					((ImageView) holder.activity.findViewById(R.id.thumbnail)).setImageBitmap((Bitmap) holder.activity.bitmapCache.get(holder.activity.orderConfig.optString("thumbnail")));
					holder.activity.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
					holder.activity.findViewById(R.id.loader).setVisibility(View.GONE);
				}
			} else {
				holder.activity.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
				holder.activity.findViewById(R.id.loader).setVisibility(View.GONE);
			}
			// A time of "0" leaves descrOpen as laid out. Any other value, including "" from a
			// missing key, is placed between descrWebTime1 and descrWebTime2.
			if (!holder.activity.orderConfig.optString("time").equals("0")) {
				((TextView) holder.activity.findViewById(R.id.descrOpen)).setText(holder.activity.getString(R.string.descrWebTime1) + holder.activity.orderConfig.optString("time") + holder.activity.getString(R.string.descrWebTime2));
			}
			// The url_find line is shown only when the key exists; otherwise the view stays as
			// laid out.
			if (holder.activity.orderConfig.has("url_find")) {
				((TextView) holder.activity.findViewById(R.id.txtUrlFind)).setText(holder.activity.getString(R.string.orderUrlFind) + holder.activity.orderConfig.optString("url_find"));
				holder.activity.findViewById(R.id.txtUrlFind).setVisibility(View.VISIBLE);
			}
			// Only the presence of the claim key decides the button's visibility, not its value.
			holder.activity.findViewById(R.id.btnClaim).setVisibility(!holder.activity.orderConfig.has("claim") ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
		if (holder.activity.progressDialog.isShowing()) {
			holder.activity.progressDialog.dismiss();
		}
		// The result is set before finish so that the caller receives 101.
		holder.activity.setResult(101);
		holder.activity.showToast(R.string.errorNoOrder);
		((AlarmManager) holder.activity.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(holder.activity, Integer.parseInt(holder.activity.getIntent().getStringExtra("id_order")), new Intent(holder.activity, Alarm.class).putExtra("id_order", holder.activity.getIntent().getStringExtra("id_order")), PendingIntent.FLAG_CANCEL_CURRENT));
		holder.activity.finish();
	}

	@Override
	public void onFinish() {
		if (holder.activity.progressDialog.isShowing()) {
			holder.activity.progressDialog.dismiss();
		}
	}
}
