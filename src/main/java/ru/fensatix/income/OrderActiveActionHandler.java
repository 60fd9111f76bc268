/*
 * Handles the reply to an OrderActiveRequest action. The returned order replaces active.order and
 * is drawn either directly or, for an install, after a tracker call. Failure sets result 101 and
 * closes the screen.
 */
package ru.fensatix.income;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Handles the order_active.php reply for OrderActive: the order is kept and drawn again.
 */
class OrderActiveActionHandler extends JsonHttpResponseHandler {

    final OrderActiveRequest request;

    OrderActiveActionHandler(OrderActiveRequest request) {
        this.request = request;
    }

    @Override
    public void onStart() {
        request.active.runOnUiThread(new OrderActiveActionProgressRunnable(this));
    }

    @Override
    public void onFinish() {
        // Success does not dismiss the dialog itself; this callback does.
        if (request.active.progressDialog.isShowing()) request.active.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Stored before branching, so the order is already updated when drawing happens on either
        // path.
        request.active.order = response;
        // After "install" the tracker URL is hit first, and the order is drawn once it answers.
        if (request.action.equals("install") && request.active.tracker != null) {
            Main.client.post(request.active, request.active.tracker, null, new OrderActiveCallback(request.active));
        } else {
            request.active.renderOrder();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (request.active.progressDialog.isShowing()) request.active.progressDialog.dismiss();
        // 101 is the result History reloads its list on when it started the screen with request
        // 100.
        request.active.setResult(101);
        request.active.showToast(R.string.errorNoOrder);
        request.active.finish();
    }
}
