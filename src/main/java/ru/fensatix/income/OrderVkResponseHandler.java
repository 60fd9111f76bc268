/*
 * Turns the server's order JSON into the new VK order screen. onSuccess stores the JSON on the
 * activity, inflates order_vk, sets up the WebView with VkOrderWebClient, fills the texts and
 * thumbnail and shows only the blocks whose keys are present. Failure closes the activity with
 * result 101 and an error toast. onStart shows the spinner through OrderVkShowProgressTask, and
 * every later callback dismisses it only while it is showing.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Builds the new VK order screen from the server's order JSON and configures its WebView.
 */
class OrderVkResponseHandler extends JsonHttpResponseHandler {

    final OrderNewVk orderVk;

    OrderVkResponseHandler(OrderNewVk orderVk) {
        this.orderVk = orderVk;
    }

    @Override
    public void onStart() {
        orderVk.runOnUiThread(new OrderVkShowProgressTask(this));
    }

    @Override
    public void onFinish() {
        if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
        // orderJson is kept on the activity so later steps read the same order data.
        orderVk.orderJson = response;
        // setContentView replaces the layout, so every findViewById below must follow this line.
        orderVk.setContentView(R.layout.order_vk);
        orderVk.findViewById(R.id.txtId).setVisibility(View.GONE);
        orderVk.findViewById(R.id.txtDate).setVisibility(View.GONE);

        // The web view serves the VK login, the marker post and the order page
        orderVk.webView = (WebView) orderVk.findViewById(R.id.web);
        orderVk.webView.getSettings().setJavaScriptEnabled(true);
        orderVk.webView.getSettings().setDomStorageEnabled(true);
        orderVk.webView.getSettings().setLoadWithOverviewMode(true);
        orderVk.webView.getSettings().setUseWideViewPort(true);
        orderVk.webView.getSettings().setAllowFileAccess(true);
        orderVk.webView.getSettings().setBuiltInZoomControls(true);
        orderVk.webView.getSettings().setDisplayZoomControls(false);
        orderVk.webView.getSettings().setGeolocationEnabled(true);
        orderVk.webView.getSettings().setAppCacheEnabled(true);
        orderVk.webView.getSettings().setDatabaseEnabled(true);
        // An initial scale of 0 leaves the scale to the WebView's default, which together with the
        // wide viewport and overview mode fits the page to the screen.
        orderVk.webView.setInitialScale(0);
        // setAcceptThirdPartyCookies exists only from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(orderVk.webView, true);
        }
        orderVk.webView.setWebViewClient(new VkOrderWebClient(this));

        ((TextView) orderVk.findViewById(R.id.txtTitle)).setText(response.optString("title"));
        ((TextView) orderVk.findViewById(R.id.txtPrice)).setText(response.optString("price") + orderVk.getString(R.string.rub));
        ((TextView) orderVk.findViewById(R.id.txtText)).setText(Html.fromHtml(response.optString("text")));
        // The title, price and text above come from optString, so missing keys show as empty text;
        // the price gets the rub string appended, e.g. "15" followed by it.
        orderVk.findViewById(R.id.txtText).setEnabled(false);
        // The thumbnail is downloaded only when a URL is given and not yet cached; limits of 0 and
        // 0 are passed, and the task is kept in tasks.
        if (!response.optString("thumbnail").isEmpty() && !orderVk.bitmapCache.containsKey(response.optString("thumbnail"))) {
            orderVk.tasks.add(new ImageLoadTask(orderVk).execute(orderVk.findViewById(R.id.thumbnail), response.optString("thumbnail"), orderVk.findViewById(R.id.loader), 0, 0));
        } else {
            if (!response.optString("thumbnail").isEmpty())
                ((ImageView) orderVk.findViewById(R.id.thumbnail)).setImageBitmap((Bitmap) orderVk.bitmapCache.get(response.optString("thumbnail")));
            // Reached for a cached thumbnail or an empty one; with no URL the view is still shown,
            // holding whatever image it had, and the loader is hidden.
            orderVk.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
            orderVk.findViewById(R.id.loader).setVisibility(View.GONE);
        }

        // Stage blocks follow the dayN keys; only the repost button acts on a new order.
        orderVk.findViewById(R.id.btnOpen).setVisibility(View.VISIBLE);
        orderVk.findViewById(R.id.blockDay2).setVisibility(response.has("day2") ? View.VISIBLE : View.GONE);
        orderVk.findViewById(R.id.blockDay3).setVisibility(response.has("day3") ? View.VISIBLE : View.GONE);
        orderVk.findViewById(R.id.blockDay7).setVisibility(response.has("day7") ? View.VISIBLE : View.GONE);
        orderVk.findViewById(R.id.blockDay14).setVisibility(response.has("day14") ? View.VISIBLE : View.GONE);
        orderVk.findViewById(R.id.blockDay21).setVisibility(response.has("day21") ? View.VISIBLE : View.GONE);
        orderVk.findViewById(R.id.blockDay31).setVisibility(response.has("day31") ? View.VISIBLE : View.GONE);
        // The claim button appears only when the reply has a claim key.
        orderVk.findViewById(R.id.btnClaim).setVisibility(response.has("claim") ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
        orderVk.setResult(101);
        orderVk.showToast(R.string.errorNoOrder);
        orderVk.finish();
    }
}
