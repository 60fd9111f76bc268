package ru.fensatix.income;

import org.json.JSONObject;

import b.c.a.a.q;
import c.a.a.a.e;

/**
 * Success and failure of the delete do the same thing. The post state is reset and the order url
 * reloaded, so the flow goes on even when the delete fails.
 */
class VkDeleteResultCallback extends q {
    final OrderNewVk activity;

    VkDeleteResultCallback(OrderNewVk activity) {
        this.activity = activity;
    }

    @Override
    public void C(int statusCode, e[] headers, JSONObject response) {
        // The post flags and collected items are reset before the page reloads.
        activity.waitingForPost = false;
        activity.collectedItems.clear();
        activity.postHandled = true;
        activity.webView.loadUrl(activity.orderConfig.optString("url"));
    }

    @Override
    public void A(int statusCode, e[] headers, String responseBody, Throwable error) {
        activity.waitingForPost = false;
        activity.collectedItems.clear();
        activity.postHandled = true;
        activity.webView.loadUrl(activity.orderConfig.optString("url"));
    }

    @Override
    public void r() {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
