/*
 * Handles the reply to sending a claim about an order. A JSON body with an "error" key still
 * arrives as an HTTP success, so its text is shown and the claim dialog stays open. Otherwise the
 * dialog closes, the claim button is hidden and a confirmation appears.
 */
package ru.fensatix.income;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class OrderNewClaimCallback extends JsonHttpResponseHandler {
    final OrderNew order;

    OrderNewClaimCallback(OrderNew order) {
        this.order = order;
    }

    @Override
    public void onStart() {
        order.runOnUiThread(new OrderNewProgressRunnable(this));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
        if (response.has("error"))
            order.showToast(response.optString("error"));
        else {
            order.dialog.dismiss();
            order.findViewById(R.id.btnClaim).setVisibility(View.GONE);
            order.showToast(R.string.claimSended);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
        // A transport or HTTP failure leaves the claim dialog and button in place, so the user can
        // send again.
        order.showToast(R.string.errorSend);
    }

    @Override
    public void onFinish() {
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
    }
}
