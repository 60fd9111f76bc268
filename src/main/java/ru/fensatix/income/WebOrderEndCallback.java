/*
 * Handles the reply to ending a web order, sent by WebOrderEndRunnable. onStart posts a progress
 * runnable. Success and failure both dismiss the dialog, set result 102 and finish OrderNewWeb,
 * and differ only in the toast shown.
 */
package ru.fensatix.income;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class WebOrderEndCallback extends JsonHttpResponseHandler {
    final WebOrderEndRunnable parent;

    WebOrderEndCallback(WebOrderEndRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onStart() {
        // WebOrderProgressRunnable reaches the activity through this callback's parent runnable.
        parent.web.runOnUiThread(new WebOrderProgressRunnable(this));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (parent.web.progressDialog.isShowing())
            parent.web.progressDialog.dismiss();
        parent.web.setResult(102);
        parent.web.showToast(R.string.orderStatusOK);
        parent.web.finish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        if (parent.web.progressDialog.isShowing())
            parent.web.progressDialog.dismiss();
        parent.web.setResult(102);
        parent.web.showToast(R.string.errorNoOrder);
        parent.web.finish();
    }

    @Override
    public void onFinish() {
        if (parent.web.progressDialog.isShowing())
            parent.web.progressDialog.dismiss();
    }
}
