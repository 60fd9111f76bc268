/*
 * Lifecycle of the withdrawal request: a spinner on start and dismissal on finish. On success a
 * toast is shown and both the form dialog and Money are closed.
 */
package ru.fensatix.income;

import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

/**
 * Handles the reply to money_out.php. A sent request closes Money, and Main then reloads the
 * balance.
 */
class MoneySendHandler extends JsonHttpResponseHandler {
    final Money money;

    MoneySendHandler(Money money) {
        this.money = money;
    }

    @Override
    public void onStart() {
        // The spinner is shown by a ProgressDialogRunnable run on the UI thread.
        money.runOnUiThread(new ProgressDialogRunnable(this));
    }

    @Override
    public void onFinish() {
        if (money.progressDialog.isShowing()) money.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (money.progressDialog.isShowing()) money.progressDialog.dismiss();
        // money.dialog is dismissed before finish, so it is not left attached to a finished
        // activity.
        money.dialog.dismiss();
        money.showToastRes(R.string.moneySended);
        money.finish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (money.progressDialog.isShowing()) money.progressDialog.dismiss();
        // On failure, Money and its dialog stay open, so the request can be sent again.
        money.showToastRes(R.string.errorSend);
    }
}
