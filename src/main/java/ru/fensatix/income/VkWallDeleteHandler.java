/*
 * Handles the reply to the wall.delete request that VkWallPostHandler sends for the marker post.
 * Both callbacks reset the page state of OrderActiveVk the same way and load the order's "url" in
 * its WebView. onFinish then dismisses the progress dialog if it is showing.
 */
package ru.fensatix.income;

import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

/**
 * Success and failure of the marker's delete do the same thing: the page state is reset and the
 * order url loaded for the user to share.
 */
class VkWallDeleteHandler extends JsonHttpResponseHandler {
    final OrderActiveVk activity;

    VkWallDeleteHandler(OrderActiveVk activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // The action is set back to the empty string, and the allowed URLs are cleared, before the
        // order page loads.
        activity.action = "";
        activity.allowedUrls.clear();
        // This flag is set before loadUrl so that code reacting to the new page load already sees
        // it.
        activity.clearHistoryPending = true;
        // optString gives "" when the order has no "url".
        activity.webView.loadUrl(activity.order.optString("url"));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        activity.action = "";
        activity.allowedUrls.clear();
        activity.clearHistoryPending = true;
        activity.webView.loadUrl(activity.order.optString("url"));
    }

    @Override
    public void onFinish() {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
