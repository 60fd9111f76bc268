/*
 * Turns the order JSON for OrderNewWeb into its screen. On failure it sets result code 101, shows
 * errorNoOrder and finishes. On success it inflates order_web, hides the ID and date, and sets up
 * the activity's WebView with OrderWebViewClient and OrderWebChromeClient. It then fills title,
 * price, text, thumbnail, timing note, the optional search URL and the claim button from the
 * stored orderJson. The progress dialog opens through a runnable posted in onStart and is
 * dismissed in every other callback while it is showing.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class OrderNewWebResponseHandler extends JsonHttpResponseHandler {
   final OrderNewWeb activity;

   @Override
   public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
      if (this.activity.progressDialog.isShowing()) {
          this.activity.progressDialog.dismiss();
      }
      // The result is set before finish so the caller receives code 101.
      this.activity.setResult(101);
      this.activity.showToast(R.string.errorNoOrder);
      this.activity.finish();
   }

   @Override
   public void onSuccess(int statusCode, Header[] headers, JSONObject jsonobject) {
      if (this.activity.progressDialog.isShowing()) {
          this.activity.progressDialog.dismiss();
      }
      // The response is kept on the activity as orderJson, and the rest of this method reads from
      // it.
      this.activity.orderJson = jsonobject;
      // The layout is inflated only here, so the view lookups, including the WebView, must follow
      // it.
      this.activity.setContentView(R.layout.order_web);
      this.activity.findViewById(R.id.txtId).setVisibility(8);
      this.activity.findViewById(R.id.txtDate).setVisibility(8);
      // The new WebView is stored on the activity so other code works with the instance from this
      // layout.
      this.activity.webView =(WebView) activity.findViewById(R.id.web);
      this.activity.webView.getSettings().setJavaScriptEnabled(true);
      this.activity.webView.getSettings().setDomStorageEnabled(true);
      // Overview mode together with the wide viewport fits the page to the screen width, and zoom
      // works by pinch without on-screen buttons.
      this.activity.webView.getSettings().setLoadWithOverviewMode(true);
      this.activity.webView.getSettings().setUseWideViewPort(true);
      this.activity.webView.getSettings().setAllowFileAccess(true);
      this.activity.webView.getSettings().setBuiltInZoomControls(true);
      this.activity.webView.getSettings().setDisplayZoomControls(false);
      this.activity.webView.getSettings().setGeolocationEnabled(true);
      this.activity.webView.getSettings().setAppCacheEnabled(true);
      this.activity.webView.getSettings().setDatabaseEnabled(true);
      // A scale of 0 leaves the initial zoom to the WebView's default behaviour.
      this.activity.webView.setInitialScale(0);
      // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
      if (Build.VERSION.SDK_INT >= 21) {
         CookieManager.getInstance().setAcceptThirdPartyCookies(this.activity.webView, true);
      }
      this.activity.webView.setWebViewClient(new OrderWebViewClient(this));
      this.activity.webView.setWebChromeClient(new OrderWebChromeClient(this));
      // When "lock_keyboard" is "1", nothing inside
      // webBlock, the WebView included, can take focus and raise the keyboard. Long presses are
      // also consumed.
      if (this.activity.orderJson.optString("lock_keyboard").equals("1")) {
         ((ViewGroup)this.activity.findViewById(R.id.webBlock)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
         this.activity.webView.setLongClickable(false);
         this.activity.webView.setOnLongClickListener(new ConsumeLongClickListener(this));
      }
      ((TextView)this.activity.findViewById(R.id.txtTitle)).setText(this.activity.orderJson.optString("title"));
      ((TextView)this.activity.findViewById(R.id.txtPrice)).setText(this.activity.orderJson.optString("price") + this.activity.getString(R.string.rub));
      ((TextView)this.activity.findViewById(R.id.txtText)).setText(Html.fromHtml(this.activity.orderJson.optString("text")));
      this.activity.findViewById(R.id.txtText).setEnabled(false);
      // A thumbnail is handled in one of three ways. With no URL, the view is shown and the loader
      // hidden. A cached URL is shown at once. Otherwise WebThumbnailLoader runs with limits 0 and
      // 0 and is tracked in activity.tasks.
      if (!this.activity.orderJson.optString("thumbnail").isEmpty()) {
         if (!this.activity.bitmapCache.containsKey(this.activity.orderJson.optString("thumbnail"))) {
            this.activity.tasks.add((new WebThumbnailLoader(this.activity)).execute(this.activity.findViewById(R.id.thumbnail), this.activity.orderJson.optString("thumbnail"), this.activity.findViewById(R.id.loader), 0, 0));
         } else {
            ((ImageView)this.activity.findViewById(R.id.thumbnail)).setImageBitmap((Bitmap)this.activity.bitmapCache.get(this.activity.orderJson.optString("thumbnail")));
            this.activity.findViewById(R.id.thumbnail).setVisibility(0);
            this.activity.findViewById(R.id.loader).setVisibility(8);
         }
      } else {
         this.activity.findViewById(R.id.thumbnail).setVisibility(0);
         this.activity.findViewById(R.id.loader).setVisibility(8);
      }
      // Only an explicit "0" skips the note, because a missing key gives "". For example, "15"
      // becomes descrWebTime1 + "15" + descrWebTime2.
      if (!this.activity.orderJson.optString("time").equals("0")) {
         ((TextView)this.activity.findViewById(R.id.descrOpen)).setText(this.activity.getString(R.string.descrWebTime1) + this.activity.orderJson.optString("time") + this.activity.getString(R.string.descrWebTime2));
      }
      // txtUrlFind appears only when the key exists, and the value is prefixed with orderUrlFind.
      if (this.activity.orderJson.has("url_find")) {
         ((TextView)this.activity.findViewById(R.id.txtUrlFind)).setText(this.activity.getString(R.string.orderUrlFind) + this.activity.orderJson.optString("url_find"));
         this.activity.findViewById(R.id.txtUrlFind).setVisibility(0);
      }
      // The mere presence of "claim" makes the button visible (0); its value is not read. Without
      // the key the button is GONE (8).
      this.activity.findViewById(R.id.btnClaim).setVisibility((this.activity.orderJson.has("claim")) ? 0 : 8);
   }

   @Override
   public void onFinish() {
      // The isShowing guard skips the dismiss when onSuccess or onFailure has already closed the
      // dialog.
      if (this.activity.progressDialog.isShowing()) {
          this.activity.progressDialog.dismiss();
      }
   }

   @Override
   public void onStart() {
      // The load progress is shown through runOnUiThread, so the call works from any thread.
      this.activity.runOnUiThread(new OrderNewWebLoadProgressRunnable(this));
   }

   OrderNewWebResponseHandler(OrderNewWeb that) {
      this.activity = that;
   }
}
