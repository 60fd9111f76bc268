/*
 * Callbacks of the activation request for OrderNewVk. onStart shows the spinner, success records
 * the result and order id and then branches on the stored VK token, failure closes the screen with
 * result 101, and onFinish dismisses any spinner still showing.
 */
package ru.fensatix.income;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import java.util.Date;

import org.json.JSONObject;

/**
 * Handles the activation reply for a VK order: posts the marker with a valid stored token, or
 * opens the VK login in the web view first.
 */
class OrderVkActivateHandler extends JsonHttpResponseHandler {
    final OrderNewVk orderVk;

    OrderVkActivateHandler(OrderNewVk orderVk) {
        this.orderVk = orderVk;
    }

    @Override
    public void onStart() {
        // ProgressShowIfHiddenRunnable is used here, so a spinner already showing is not shown
        // again.
        orderVk.runOnUiThread(new ProgressShowIfHiddenRunnable(orderVk));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (orderVk.progressDialog.isShowing())
            orderVk.progressDialog.dismiss();
        // Result 102 is set before either branch, so it is already in place whether the post or
        // the login follows.
        orderVk.setResult(102);
        orderVk.showToast(R.string.orderActivated);
        // optString gives an empty string when the reply has no id.
        orderVk.orderId = response.optString("id");
        // expiresVk is compared with the current epoch milliseconds; a missing key defaults to 0,
        // so without a stored expiry the token counts as expired and the login branch runs, as it
        // also does when idVk is absent.
        if (orderVk.prefs.contains("idVk") && orderVk.prefs.getLong("expiresVk", 0L) > new Date().getTime()) {
            orderVk.postToWall();
        } else {
            // The token comes back in the redirect to blank.html, which VkLoginRunnable reads.
            orderVk.loading = true;
            orderVk.progressDialog.show();
            orderVk.webView.loadUrl("https://oauth.vk.com/authorize?client_id=" + orderVk.getString(R.string.vkAppId)
                    + "&scope=wall&redirect_uri=https://oauth.vk.com/blank.html&display=page&v=5.52&response_type=token");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        if (orderVk.progressDialog.isShowing())
            orderVk.progressDialog.dismiss();
        // Result 101 is set before finish so the caller receives the failure code.
        orderVk.setResult(101);
        orderVk.showToast(R.string.errorNoOrder);
        orderVk.finish();
    }

    @Override
    public void onFinish() {
        if (orderVk.progressDialog.isShowing())
            orderVk.progressDialog.dismiss();
    }
}
