/*
 * Requests one order's history on creation and frees its resources on destruction. The only
 * parameter is the id_order intent extra, signed by Main.buildSignedParams, and the post is bound
 * to this context. onDestroy cancels those requests and every AsyncTask in tasks, recycles cached
 * bitmaps, nulls both collections and dismisses a showing progress dialog. A header tap finishes
 * the activity.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads one order's history from order_history.php. OrderHistoryResponseHandler handles the
 * reply.
 */
public class OrderHistoryWeb extends Activity {

	Toast toast;
	ProgressDialog progressDialog;
	List tasks;
	HashMap bitmapCache;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapCache = new HashMap();
		tasks = new ArrayList();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		HashMap params = new HashMap();
		params.put("id_order", getIntent().getStringExtra("id_order"));
		Main.client.post(this, getString(R.string.urlServer) + "/app/order_history.php", Main.buildSignedParams(params), new OrderHistoryResponseHandler(this));
	}
	
	protected void onDestroy() {
		Main.client.cancelRequests(this, true);
		for(int i = 0; i < tasks.size(); i++) {
			((AsyncTask)tasks.get(i)).cancel(true);
			tasks.set(i, null);
		}
		tasks.clear();
		tasks = null;
		for(Iterator it = bitmapCache.entrySet().iterator(); it.hasNext();) {
			((Bitmap)((Map.Entry)it.next()).getValue()).recycle();
		}
		bitmapCache.clear();
		bitmapCache = null;
		// The dialog is dismissed only if it is showing, so destroying the activity before
		// anything has shown it is harmless.
		if(progressDialog.isShowing()) progressDialog.dismiss();
		super.onDestroy();
	}
	
	public void onClick(View view) {
		if(view.getId() == R.id.header) finish();
	}
	
}
