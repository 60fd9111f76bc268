/*
 * Handles the reply to activating a web order in OrderNewWeb. On success it stores the returned
 * id, clears visitedUrls and the WebView cache, loads the target page, shows the web block and
 * sets the countdown from the order's "time". On failure it sets result 101 and finishes.
 */
package ru.fensatix.income;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class WebOrderInfoCallback extends JsonHttpResponseHandler {
    final OrderNewWeb order;

    WebOrderInfoCallback(OrderNewWeb order) {
        this.order = order;
    }

    @Override
    public void onStart() {
        order.runOnUiThread(new WebOrderInfoProgressRunnable(this));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
        order.setResult(102);
        order.showToast(R.string.orderActivated);
        order.orderId = response.optString("id");
        order.visitedUrls.clear();
        order.webView.clearCache(true);
        // With postback "0", orderJson's url is loaded directly; any other value, including a
        // missing key, loads postback_start.php with the new order id.
        order.webView.loadUrl(
                (
                        order.orderJson.optString("postback").equals("0") ?
                        order.orderJson.optString("url") :
                        order.getString(R.string.urlServer) + "/app/postback_start.php?id=" + order.orderId
                )
        );
        order.findViewById(R.id.webBlock).setVisibility(View.VISIBLE);
        // parseInt throws NumberFormatException if "time" is absent or not an integer; e.g. "30"
        // sets secondsLeft to 30.
        order.secondsLeft = Integer.parseInt(order.orderJson.optString("time"));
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
