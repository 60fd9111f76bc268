package ru.fensatix.income;

import android.view.View;

import b.c.a.a.q;
import c.a.a.a.e;
import org.json.JSONObject;

class OrderActiveSendCallback extends q {

    final OrderActiveWeb activity;

    OrderActiveSendCallback(OrderActiveWeb activity) {
        this.activity = activity;
    }

    @Override
    public void t() {
        activity.runOnUiThread(new OrderActiveProgressRunnable(this));
    }

    @Override
    public void C(int i, e[] headers, JSONObject jsonObject) {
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
    public void A(int i, e[] headers, String s, Throwable throwable) {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        // On failure the dialog stays open so the user can retry.
        activity.showToast(R.string.errorSend);
    }

    @Override
    public void r() {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
    }
}
