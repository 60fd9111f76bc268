package ru.fensatix.income;

import b.c.a.a.q;
import c.a.a.a.e;
import org.json.JSONObject;

/**
 * Response handler for the order-end request. Both the success and the failure path dismiss the
 * progress dialog, show a toast and finish the activity, each with its own result code.
 */
class OrderActiveEndCallback extends q {

    final OrderActiveEndRunnable owner;

    OrderActiveEndCallback(OrderActiveEndRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void t() {
        // The dialog is shown through runOnUiThread, so this works whichever thread calls t().
        owner.activity.runOnUiThread(new ShowProgressRunnable2(this));
    }

    @Override
    public void C(int i, e[] headers, JSONObject jsonObject) {

        if (owner.activity.progressDialog.isShowing()) owner.activity.progressDialog.dismiss();
        owner.activity.showToast(R.string.orderStatusOK);
        // Result 102 marks success; the failure path uses 101.
        owner.activity.setResult(102);
        owner.activity.finish();
    }

    @Override
    public void A(int i, e[] headers, String s, Throwable throwable) {

        if (owner.activity.progressDialog.isShowing()) owner.activity.progressDialog.dismiss();
        owner.activity.setResult(101);
        owner.activity.showToast(R.string.errorNoOrder);
        owner.activity.finish();
    }

    @Override
    public void r() {
        if (owner.activity.progressDialog.isShowing()) owner.activity.progressDialog.dismiss();
    }
}
