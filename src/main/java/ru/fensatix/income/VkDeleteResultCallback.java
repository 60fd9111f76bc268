/*
 * Receives the result of the wall.delete request sent by VkWallPostCallback. Success and failure
 * take the same steps: loading is cleared, allowedUrls is emptied, clearHistoryPending is set and
 * the order's url is reloaded in the web view. A failed delete therefore still lets the order page
 * open, and the progress dialog is dismissed once the request finishes.
 */
package ru.fensatix.income;

import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class VkDeleteResultCallback extends JsonHttpResponseHandler {
    final OrderNewVk activity;

    VkDeleteResultCallback(OrderNewVk activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        activity.loading = false;
        activity.allowedUrls.clear();
        activity.clearHistoryPending = true;
        activity.webView.loadUrl(activity.orderJson.optString("url"));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        activity.loading = false;
        activity.allowedUrls.clear();
        activity.clearHistoryPending = true;
        activity.webView.loadUrl(activity.orderJson.optString("url"));
    }

    @Override
    public void onFinish() {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
