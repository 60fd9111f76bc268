/*
 * Handles the reply to the ticket list request made by Support.loadTickets. onStart shows the
 * progress dialog on the UI thread through SupportProgressRunnable, and each of the other
 * callbacks dismisses it if it is still showing. A successful reply stores the "items" array on
 * the Support screen and attaches a fresh SupportListAdapter, so every reload rebuilds the list. A
 * failed request shows a server error toast and leaves the previous list as it was.
 */
package ru.fensatix.income;

import android.graphics.drawable.StateListDrawable;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the ticket titles into the list and attaches the adapter.
 */
class SupportResponseHandler extends JsonHttpResponseHandler {
    final Support support;

    SupportResponseHandler(Support support) {
        this.support = support;
    }

    @Override
    public void onStart() {
        support.runOnUiThread(new SupportProgressRunnable(this));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (support.progressDialog.isShowing())
            support.progressDialog.dismiss();
        // optJSONArray returns null when "items" is missing or is not an array, and the next line
        // turns that case into an empty list.
        support.items = response.optJSONArray("items");
        if (support.items == null) support.items = new JSONArray();
        ((ListView) support.findViewById(R.id.list)).setSelector(new StateListDrawable());
        ((ListView) support.findViewById(R.id.list)).setAdapter(new SupportListAdapter(this));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        if (support.progressDialog.isShowing())
            support.progressDialog.dismiss();
        // The toast goes through Support.showToast, which replaces any toast that is still
        // visible.
        support.showToast(R.string.errorServer);
    }

    @Override
    public void onFinish() {
        if (support.progressDialog.isShowing())
            support.progressDialog.dismiss();
    }
}
