/*
 * Request lifecycle for history.php. onStart shows a spinner on the UI thread; success replaces
 * history.items and refreshes the adapter; failure shows a server error toast. The dialog is
 * dismissed on every path.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

/**
 * Loads the list of finished orders into the History screen.
 */
class HistoryResponseHandler extends JsonHttpResponseHandler {

	final History history;

	HistoryResponseHandler(History history) {
		this.history = history;
	}

	@Override
	public void onStart() {
		// Posted to the UI thread because the dialog has to be shown there.
		history.runOnUiThread(new Runnable() {
			public void run() {
				history.progressDialog.show();
				history.progressDialog.setContentView(new ProgressBar(history));
			}
		});
	}

	@Override
	public void onFinish() {
		// Success and failure also dismiss the dialog, so it closes whichever callback runs first.
		if (history.progressDialog.isShowing())
			history.progressDialog.dismiss();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (history.progressDialog.isShowing())
			history.progressDialog.dismiss();
		history.items = response.optJSONArray("items");
		// A reply without an items array leaves an empty array instead of null, so the adapter
		// always has one.
		if (history.items == null) history.items = new JSONArray();
		history.adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		if (history.progressDialog.isShowing())
			history.progressDialog.dismiss();
		history.showToast(R.string.errorServer);
	}
}
