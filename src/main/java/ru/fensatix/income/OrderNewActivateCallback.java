/*
 * Handles the server reply to activating a new install order in OrderNew. On success it sets
 * result 102, raises awaitingReturn, stores the returned order id and opens the store. With a
 * "find" keyword that is a search, otherwise the details page for "package". On failure it sets
 * result 101 and closes the activity.
 */
package ru.fensatix.income;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class OrderNewActivateCallback extends JsonHttpResponseHandler {
    final OrderNew order;

    OrderNewActivateCallback(OrderNew order) {
        this.order = order;
    }

    @Override
    public void onStart() {
        order.runOnUiThread(new OrderNewActivateProgressRunnable(this));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
        order.setResult(102);
        order.showToast(R.string.orderActivated);
        order.awaitingReturn = true;
        order.orderId = response.optString("id");
        try {
            if (order.orderData.has("find")) {
                // Uri.encode escapes the keyword, e.g. a space becomes %20, so it forms a valid
                // query value.
                order.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(order.orderData.optString("find")))));
                // The overlay starts only for a find order whose thumbnail URL is non-empty and
                // already in bitmapCache; otherwise the search opens alone.
                if (!order.orderData.optString("thumbnail").isEmpty() && order.bitmapCache.containsKey(order.orderData.optString("thumbnail"))) {
                    order.action = "find";
                    order.startOverlay();
                }
            } else
                order.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + order.orderData.optString("package"))));
        } catch (ActivityNotFoundException ex) {
            order.showToast(R.string.errorAction);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
        order.setResult(101);
        order.showToast(R.string.errorNoOrder);
        order.finish();
    }

    @Override
    public void onFinish() {
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
    }
}
