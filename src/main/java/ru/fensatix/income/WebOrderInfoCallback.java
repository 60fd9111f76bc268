package ru.fensatix.income;

import android.view.View;

import b.c.a.a.q;
import c.a.a.a.e;

import org.json.JSONObject;

/**
 * Handles the activation reply for a web order: loads the order page into webView and starts the
 * countdown.
 */
class WebOrderInfoCallback extends q {
    final OrderNewWeb order;

    WebOrderInfoCallback(OrderNewWeb order) {
        this.order = order;
    }

    @Override
    public void t() {
        order.runOnUiThread(new NewWebHolderProgressRunnable(this));
    }

    @Override
    public void C(int statusCode, e[] headers, JSONObject response) {
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
        order.setResult(102);
        order.showToast(R.string.orderActivated);
        order.orderId = response.optString("id");
        // History and cache are cleared before the load so nothing from an earlier page carries
        // over.
        order.urlHistory.clear();
        order.webView.clearCache(true);
        // postback "0" opens the order URL directly; any other value, including a missing key,
        // goes through postback_start with the new id.
        order.webView.loadUrl(
                (
                        order.orderData.optString("postback").equals("0") ?
                        order.orderData.optString("url") :
                        order.getString(R.string.urlServer) + "/app/postback_start.php?id=" + order.orderId
                )
        );
        order.findViewById(R.id.webBlock).setVisibility(View.VISIBLE);
        // "time" must be an integer string; a missing or empty value makes parseInt throw
        // NumberFormatException.
        order.timeLeft = Integer.parseInt(order.orderData.optString("time"));
    }

    @Override
    public void A(int statusCode, e[] headers, String responseBody, Throwable error) {
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
        order.setResult(101);
        order.showToast(R.string.errorNoOrder);
        order.finish();
    }

    @Override
    public void r() {
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
    }
}
