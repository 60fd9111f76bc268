/*
 * Handles the server reply to ending an active order, which OrderActiveEndRunnable starts. The
 * OrderActiveWeb screen is closed on either outcome. Success shows the OK toast and sets result
 * 102. Failure sets result 101 and shows the no-order toast. Both paths dismiss the progress
 * dialog before finishing.
 */
package ru.fensatix.income;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

class OrderActiveEndCallback extends JsonHttpResponseHandler {

    final OrderActiveEndRunnable owner;

    OrderActiveEndCallback(OrderActiveEndRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onStart() {
        // The dialog is shown through runOnUiThread, so this works whichever thread calls onStart().
        owner.activity.runOnUiThread(new OrderActiveEndProgressRunnable(this));
    }

    @Override
    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {

        if (owner.activity.progressDialog.isShowing()) owner.activity.progressDialog.dismiss();
        owner.activity.showToast(R.string.orderStatusOK);
        // The caller receives 102 here and 101 from onFailure, which lets it tell the two outcomes
        // apart.
        owner.activity.setResult(102);
        owner.activity.finish();
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

        if (owner.activity.progressDialog.isShowing()) owner.activity.progressDialog.dismiss();
        owner.activity.setResult(101);
        owner.activity.showToast(R.string.errorNoOrder);
        owner.activity.finish();
    }

    @Override
    public void onFinish() {
        // The isShowing check makes this call do nothing once onSuccess or onFailure has already
        // dismissed the dialog.
        if (owner.activity.progressDialog.isShowing()) owner.activity.progressDialog.dismiss();
    }
}
