/*
 * Handles the money-history request for a MoneyHistory activity, showing a progress indicator when
 * the request starts. On success it stores the response's items array on the activity and binds a
 * MoneyHistoryAdapter and the activity's click listener to the list. On failure it replaces any
 * toast still on screen with a centered server-error message.
 */
package ru.fensatix.income;

import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class MoneyHistoryCallback extends JsonHttpResponseHandler {
	final MoneyHistory activity;

	@Override
	public void onStart() {
		activity.runOnUiThread(new MoneyShowProgressRunnable(this));
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject tree) {
		// The dialog is dismissed here and again in onFinish; the isShowing check makes the second
		// call a no-op.
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		activity.items = tree.optJSONArray("items");
		// A missing or non-array items field becomes an empty array, so the adapter's length()
		// call always has an array.
		if (activity.items == null) activity.items = new JSONArray();
		((ListView) activity.findViewById(R.id.list)).setAdapter(new MoneyHistoryAdapter(this));
		((ListView) activity.findViewById(R.id.list)).setOnItemClickListener(activity.itemClickListener);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		// Cancelling the previous toast keeps repeated failures from queueing messages.
		if (activity.toast != null) {
			activity.toast.cancel();
		}
		activity.toast = Toast.makeText(activity, activity.getString(R.string.errorServer), Toast.LENGTH_SHORT);
		((TextView) activity.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		activity.toast.show();
	}

	@Override
	public void onFinish() {
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}

	MoneyHistoryCallback(MoneyHistory activity) {
		this.activity = activity;
	}
}
