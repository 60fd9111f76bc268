package ru.fensatix.income;

import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import b.c.a.a.q;
import c.a.a.a.e;

class MoneyHistoryCallback extends q {
	final MoneyHistory activity;

	@Override
	public void t() {
		activity.runOnUiThread(new MoneyShowProgressRunnable(this));
	}

	@Override
	public void C(int statusCode, e[] headers, JSONObject tree) {
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		// The adapter reads this array directly, so it has to be assigned before the adapter is
		// set.
		activity.items = tree.optJSONArray("items");
		((ListView) activity.findViewById(R.id.list)).setAdapter(new MoneyHistoryAdapter(this));
		((ListView) activity.findViewById(R.id.list)).setOnItemClickListener(activity.itemClickListener);
	}

	@Override
	public void A(int statusCode, e[] headers, String responseBody, Throwable error) {
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		// Any earlier toast is cancelled so repeated failures don't queue up messages.
		if (activity.toast != null) {
			activity.toast.cancel();
		}
		activity.toast = Toast.makeText(activity, activity.getString(R.string.errorServer), Toast.LENGTH_SHORT);
		((TextView) activity.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		activity.toast.show();
	}

	@Override
	public void r() {
		if (activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}

	MoneyHistoryCallback(MoneyHistory activity) {
		this.activity = activity;
	}
}
