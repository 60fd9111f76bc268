/*
 * Handles the server reply to a claim sent from OrderActiveWeb. onStart puts up the spinner dialog
 * through OrderActiveWebClaimProgressRunnable, and every later callback dismisses it only while it
 * is showing. Two dialogs are involved: progressDialog is the spinner, while dialog is the claim
 * dialog that closes only on success.
 */
package ru.fensatix.income;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

class OrderActiveWebClaimCallback extends JsonHttpResponseHandler {

    final OrderActiveWeb activity;

    OrderActiveWebClaimCallback(OrderActiveWeb activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.runOnUiThread(new OrderActiveWebClaimProgressRunnable(this));
    }

    @Override
    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        // If the reply has an error key, its text is shown and the dialog stays open. Otherwise
        // the dialog closes and btnClaim is hidden, so the claim is not sent again.
        if (jsonObject.has("error")) {
            activity.showToast(jsonObject.optString("error"));
        } else {
            activity.dialog.dismiss();
            activity.findViewById(R.id.btnClaim).setVisibility(View.GONE);
            activity.showToast(R.string.claimSended);
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        // onFinish also dismisses the spinner after this, so the isShowing check keeps the second
        // dismissal harmless.
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        // On failure the dialog stays open so the user can retry.
        activity.showToast(R.string.errorSend);
    }

    @Override
    public void onFinish() {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
    }
}
