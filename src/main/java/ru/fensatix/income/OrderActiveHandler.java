/*
 * Handles the server reply to a claim sent from OrderActive. OrderActiveProgressShower is posted
 * to the UI thread at start, and the progress dialog is dismissed on finish, success or failure. A
 * reply carrying "error" shows that text. Any other reply closes the claim dialog, hides the claim
 * button and shows a confirmation toast. A network or server failure shows a send error toast.
 */
package ru.fensatix.income;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class OrderActiveHandler extends JsonHttpResponseHandler {

    final OrderActive activity;

    OrderActiveHandler(OrderActive activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.runOnUiThread(new OrderActiveProgressShower(this));
    }

    @Override
    public void onFinish() {
        // The isShowing check makes a repeated dismiss after onSuccess or onFailure harmless.
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();

        // Показываем ошибку или подтверждение отправки претензии
        if (response.has("error")) {
            activity.showText(response.optString("error"));
        } else {
            activity.claimDialog.dismiss();
            activity.findViewById(R.id.btnClaim).setVisibility(View.GONE);
            activity.showToast(R.string.claimSended);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                  String responseString, Throwable throwable) {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        activity.showToast(R.string.errorSend);
    }
}
