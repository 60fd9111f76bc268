/*
 * Handles the reply to a claim sent from an OrderActiveVk screen and reports results through
 * showMessage and showError. onStart queues ShowClaimProgressRunnable on the UI thread. onSuccess,
 * onFailure and onFinish each dismiss the progress dialog only when it is showing, so the repeated
 * dismissal on finish is harmless.
 */
package ru.fensatix.income;

import android.view.View;

import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class ClaimCallbackActive extends JsonHttpResponseHandler {
    final OrderActiveVk orderVk;

    ClaimCallbackActive(OrderActiveVk orderVk) {
        this.orderVk = orderVk;
    }

    @Override
    public void onStart() {
        orderVk.runOnUiThread(new ShowClaimProgressRunnable(this));
    }

    @Override
    public void onFinish() {
        if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
        // An error key in the JSON is shown as a message. Any other reply closes the claim dialog
        // and hides btnClaim.
        if (response.has("error")) {
            orderVk.showMessage(response.optString("error"));
        }
        else {
            orderVk.dialog.dismiss();
            orderVk.findViewById(R.id.btnClaim).setVisibility(View.GONE);
            orderVk.showError(R.string.claimSended);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
        if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
        orderVk.showError(R.string.errorSend);
    }
}
