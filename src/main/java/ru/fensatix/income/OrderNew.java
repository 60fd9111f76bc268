/*
 * Handles a new order whose completion is checked by whether a given package is installed.
 * onCreate records the HOME-handling package and a list of installed packages, then asks
 * order_new.php for the order; OrderNewInfoCallback handles the reply. The find and install
 * buttons post to order_start.php through OrderNewActivateCallback. When awaitingReturn is set,
 * onResume refreshes the package list and reports "install" to order_active.php if orderData's
 * package is now present. startOverlay runs the per-second OrderNewTimerTask on the shared Timer
 * until onResume cancels it.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.tasks.Task;

public class OrderNew extends Activity {

	JSONObject orderData;
	/**
	 * onResume reads this flag and clears it after one check, whatever the outcome.
	 */
	boolean awaitingReturn;
	String homePackage, orderPackage, action;
	/**
	 * orderId starts empty. onResume sends it, not the intent extra, as id_order.
	 */
	String orderId = "";
	Toast toast;
	Intent overlayIntent;
	Timer timer;
	TimerTask pollTask;
	List tasks, installedPackages;
	HashMap bitmapCache;
	ProgressDialog progressDialog;
	AlertDialog dialog;
	EditText claimInput;
	boolean overlayStarted;
	int retryCount;
	
	public void onClick(View view) {
		if(view.getId() == R.id.header) {
			finish();
			return;
		}
		// The network check comes before the switch, so every button except the header is blocked
		// offline, including opening the claim dialog.
		if(!isNetworkAvailable()) {
			showToast(R.string.errorInet);
			return;
		}
		switch(view.getId()) {
			// btnInstall and btnFind fall through to the same order_start.php request.
			case R.id.btnInstall:
			case R.id.btnFind: // Искать
				HashMap params = new HashMap();
				params.put("id_order", getIntent().getStringExtra("id_order"));
				Main.client.post(this, getString(R.string.urlServer) + "/app/order_start.php", Main.buildSignedParams(params), new OrderNewActivateCallback(this));
			break;
			case R.id.btnClaim: // Претензия
				View dialogView = getLayoutInflater().inflate(R.layout.dialog_claim, null, false);
				claimInput = (EditText)dialogView.findViewById(R.id.txtClaim);
				dialog = new AlertDialog.Builder(this).setView(dialogView).create();
				dialog.show();
			break;
			case R.id.btnSend: // Отправить претензию
				// claimInput exists only after btnClaim has inflated the claim dialog, so that
				// dialog must be opened first.
				if(claimInput.getText().toString().trim().isEmpty()) {
					showToast(R.string.errorClaim);
					return;
				}
				if(isNetworkAvailable()) {
					Task task = SafetyNet.getClient(this).verifyWithRecaptcha(getString(R.string.recaptcha_public_key));
					task.addOnSuccessListener(this, new OrderNewCaptchaSuccessHandler(this));
					task.addOnFailureListener(this, new OrderNewCaptchaErrorHandler(this));
				} else {
					showToast(R.string.errorInet);
				}
			break;
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timer = new Timer();
		tasks = new ArrayList();
		installedPackages = new ArrayList();
		bitmapCache = new HashMap();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		overlayIntent = new Intent(this, Overlay.class);
		PackageManager pm = getPackageManager();
		// homePackage is the package that resolves the HOME intent with MATCH_DEFAULT_ONLY.
		homePackage = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
		// This first snapshot of installed packages is refreshed in onResume before the package
		// check.
		loadInstalledPackages();
		HashMap params = new HashMap();
		params.put("id_order", getIntent().getStringExtra("id_order"));
		Main.client.post(this, getString(R.string.urlServer) + "/app/order_new.php", Main.buildSignedParams(params), new OrderNewInfoCallback(this));
	}
	
	/**
	 * The teardown order: stop the overlay and polling, end the Timer thread, cancel requests and
	 * tasks, recycle bitmaps, then close the dialog.
	 */
	protected void onDestroy() {
		stopService(overlayIntent);
		if(pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
		timer.cancel();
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
		if(progressDialog.isShowing()) progressDialog.dismiss();
		super.onDestroy();
	}
	
	protected void onResume() {
		super.onResume();
		if(pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
		stopService(overlayIntent);
		// Example: orderData's package "com.x" is installed when the user returns and the network
		// is up, so "install" is posted for orderId. If the package is missing, the network is
		// down or orderData is null, the activity finishes instead.
		if(awaitingReturn) {
			if(orderData != null) {
				loadInstalledPackages();
				if(installedPackages.contains(orderData.optString("package")) && isNetworkAvailable()) {
					HashMap params = new HashMap();
					params.put("id_order", orderId);
					params.put("action", "install");
					Main.client.post(this, getString(R.string.urlServer) + "/app/order_active.php", Main.buildSignedParams(params), new NewOrderHandler(this));
				} else {
					finish();
				}
			} else finish();
			awaitingReturn = false;
		}
	}
	
	void showToast(int text) {
		if(toast != null) toast.cancel();
		toast = Toast.makeText(this, getString(text), Toast.LENGTH_SHORT);
		TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
		v.setGravity(Gravity.CENTER);
		toast.show();
	}
	
	void showToast(String text) {
		if(toast != null) toast.cancel();
		toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		TextView v = (TextView)toast.getView().findViewById(android.R.id.message);
		v.setGravity(Gravity.CENTER);
		toast.show();
	}
	
	/**
	 * The list is rebuilt from scratch, so packages removed since the last call drop out. Flag 0
	 * asks for basic package info only.
	 */
	void loadInstalledPackages() {
		List list = getPackageManager().getInstalledPackages(0);
		installedPackages.clear();
		for(int i = 0; i < list.size(); i++) {
			installedPackages.add(((PackageInfo)list.get(i)).packageName);
		}
	}
	
	boolean isNetworkAvailable() {
		ConnectivityManager c = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = c.getActiveNetworkInfo();
		return i != null && i.isConnected();
	}
	
	/**
	 * Polling starts, with a 1 s delay and a 1 s period, before the permission check, so it runs
	 * even when the overlay cannot be drawn. The overlay service is started only when action is
	 * "find", and it gets the cached bitmap stored under orderData's "thumbnail" key. action and
	 * orderData must already be set here.
	 */
	void startOverlay() {
		if(pollTask != null) pollTask.cancel();
		pollTask = new OrderNewTimerTask(this);
		timer.schedule(pollTask, 1000, 1000);
		if(Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
			overlayStarted = false;
			showToast(R.string.error_permission_overlay);
			return;
		}
		overlayStarted = true;
		if(action.equals("find")) {
			overlayIntent.putExtra("bitmap", (Parcelable)bitmapCache.get(orderData.optString("thumbnail")));
			stopService(overlayIntent);
			startService(overlayIntent);
		}
	}
	
}
