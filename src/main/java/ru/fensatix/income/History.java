/*
 * Activity listing finished orders. onCreate wires the list to HistoryAdapter and a click
 * listener, then loadHistory posts a signed request whose HistoryResponseHandler fills items and
 * refreshes the adapter. Row image tasks are kept in tasks and their bitmaps are cached by URL in
 * bitmaps; onDestroy cancels the tasks and recycles the bitmaps.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the user's finished orders from history.php. Image tasks and cached bitmaps are released
 * in onDestroy.
 */
public class History extends Activity {

	/**
	 * Starts empty so the adapter has nothing to draw before the reply; the handler replaces the
	 * whole array.
	 */
	JSONArray items = new JSONArray();
	JSONObject currentItem;
	BaseAdapter adapter;
	Toast toast;
	ProgressDialog progressDialog;
	/**
	 * URL to Bitmap cache shared by the row image loaders; its bitmaps are recycled on destroy, so
	 * none may be used afterwards.
	 */
	HashMap bitmaps = new HashMap();
	List tasks = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		((TextView) findViewById(R.id.header)).setText(R.string.menuHistoryFull);
		progressDialog = new ProgressDialog(this);
		// Neither Back nor an outside touch closes the dialog; only the response handler dismisses
		// it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		adapter = new HistoryAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		((ListView) findViewById(R.id.list)).setOnItemClickListener(new HistoryItemClickListener(this));
		loadHistory();
	}

	void loadHistory() {
		Main.client.post(this, getString(R.string.urlServer) + "/app/history.php", Main.buildSignedParams(null), new HistoryResponseHandler(this));
	}

	void showToast(int messageId) {
		// The previous toast is cancelled, so quick messages replace each other instead of
		// queueing.
		if (toast != null) toast.cancel();
		toast = Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT);
		((TextView) toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		toast.show();
	}

	// An order screen that failed to load returns 101, which reloads the list.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == 101) loadHistory();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.header) finish();
	}

	@Override
	protected void onDestroy() {
		// Pending HTTP requests for this context are cancelled first, so no handler touches the
		// screen while it is torn down.
		Main.client.cancelRequests(this, true);
		for (int i = 0; i < tasks.size(); i++) {
			((AsyncTask) tasks.get(i)).cancel(true);
			tasks.set(i, null);
		}
		tasks.clear();
		// tasks and bitmaps are set to null after clearing, so nothing may use them after
		// onDestroy.
		tasks = null;
		for (Map.Entry entry : (Set<Map.Entry>) bitmaps.entrySet()) {
			((Bitmap) entry.getValue()).recycle();
		}
		bitmaps.clear();
		bitmaps = null;
		if (progressDialog.isShowing()) progressDialog.dismiss();
		super.onDestroy();
	}
}
