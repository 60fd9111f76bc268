/*
 * Runs one active web order: it shows the order's page in a WebView, records the pages visited,
 * counts down a time limit and decides when the order is done. onCreate sets up the shared Timer,
 * the task list, the bitmap cache and the progress dialog, then runs RequestActiveOrderTask;
 * orderConfig and webView must be set before the open button is used. The open button calls
 * startPostback, which resets the visit record and the time. startOverlay schedules a per-second
 * ActiveWebTimerTask and starts the Overlay service. checkCompletion tests remainingTime,
 * visitedUrls and buttonClicked against the config flags. Hiding the web block, resuming or
 * destroying the activity stops the overlay and cancels polling.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.tasks.Task;

public class OrderActiveWeb extends Activity {

	WebView webView;
	JSONObject orderConfig;
	int remainingTime;
	Timer timer;
	TimerTask pollTask;
	ProgressDialog progressDialog;
	List tasks;
	HashMap bitmapCache;
	boolean postbackRunning;
	AlertDialog dialog;
	boolean buttonClicked;
	boolean resumed;
	Intent overlayIntent;
	Toast toast;
	EditText claimInput;
	List visitedUrls;
	boolean overlayStarted;
	
	/**
	 * A header tap first closes an open web block: it blanks the page, hides the block, stops the
	 * overlay and cancels polling. Only when the block is hidden does the tap finish the activity.
	 */
	public void onClick(View view) {
		if(view.getId() == R.id.header) {
			if(webView != null && findViewById(R.id.webBlock).getVisibility() == View.VISIBLE) {
				webView.stopLoading();
				webView.loadUrl("about:blank");
				findViewById(R.id.webBlock).setVisibility(View.GONE);
				stopService(overlayIntent);
				if(pollTask != null) {
					pollTask.cancel();
					pollTask = null;
				}
			} else finish();
			return;
		}
		switch(view.getId()) {
			case R.id.btnOpen: // Открыть
				if(isNetworkAvailable()) {
					// When the config has a "message" key, its text is shown in a dialog and the
					// method returns without calling startPostback; the dialog's OK button gets
					// OrderActiveWebClickListener instead.
					if(orderConfig.has("message")) {
						String msg = orderConfig.optString("message");
						dialog = new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(getString(R.string.ok), new OrderActiveWebClickListener(this)).create();
						dialog.show();
						((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
						return;
					}
					startPostback();
				} else {
					showToast(R.string.errorInet);
				}
			break;
			case R.id.btnClaim: // Претензия
				View dialogView = getLayoutInflater().inflate(R.layout.dialog_claim, null, false);
				claimInput = (EditText)dialogView.findViewById(R.id.txtClaim);
				dialog = new AlertDialog.Builder(this).setView(dialogView).create();
				dialog.show();
			break;
			case R.id.btnSend: // Отправить претензию
				// claimInput is set only by the btnClaim case, so this path needs the claim dialog
				// to have been opened first. Blank or whitespace-only text is rejected here.
				if(claimInput.getText().toString().trim().isEmpty()) {
					showToast(R.string.errorClaim);
					return;
				}
				if(isNetworkAvailable()) {
					// The reCAPTCHA check runs through SafetyNet with the app's public key. The
					// listeners are activity-scoped, so their callbacks are tied to this
					// activity's lifecycle.
					Task task = SafetyNet.getClient(this).verifyWithRecaptcha(getString(R.string.recaptcha_public_key));
					task.addOnSuccessListener(this, new OrderActiveWebCaptchaCallback(this));
					task.addOnFailureListener(this, new OrderActiveWebErrorCallback(this));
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
		visitedUrls = new ArrayList();
		bitmapCache = new HashMap();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		overlayIntent = new Intent(this, Overlay.class);
		// onCreate runs on the UI thread, so runOnUiThread runs RequestActiveOrderTask at once
		// rather than queueing it.
		runOnUiThread(new RequestActiveOrderTask(this));
	}
	
	protected void onDestroy() {
		stopService(overlayIntent);
		if(pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
		// Cancelling the Timer ends its thread, and no task can be scheduled on it afterwards.
		timer.cancel();
		if(webView != null) webView.stopLoading();
		Main.client.cancelRequests(this, true);
		// Each AsyncTask is cancelled with interruption and its slot cleared. Cached bitmaps are
		// then recycled to free their pixel memory, and both collections are nulled.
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
	
	/**
	 * The checks run in order, and each one can stop completion. The time must be used up. When
	 * check_other_url is not "0", at least two pages must be recorded. The middle URLs must pass,
	 * and buttonClicked must be set unless check_button_click is "0". Example: remainingTime 0,
	 * check_other_url "1" and one visited entry returns early.
	 */
	void checkCompletion() {
		if(remainingTime > 0) return;
		if(!orderConfig.optString("check_other_url").equals("0") && visitedUrls.size() < 2) return;
		if(checkMiddleUrls() && (orderConfig.optString("check_button_click").equals("0") || buttonClicked)) {
			runOnUiThread(new OrderActiveEndRunnable(this));
		}
	}
	
	/**
	 * Visits and the button flag are reset, and the cache is cleared so the page loads fresh. When
	 * postback is "0" the order url is loaded directly; otherwise postback_start.php is loaded
	 * with the id_order extra. A non-numeric "time" throws NumberFormatException after loading has
	 * started.
	 */
	void startPostback() {
		visitedUrls.clear();
		postbackRunning = true;
		buttonClicked = false;
		webView.clearCache(true);
		webView.loadUrl(orderConfig.optString("postback").equals("0") ? orderConfig.optString("url") : (getString(R.string.urlServer) + "/app/postback_start.php?id=" + getIntent().getStringExtra("id_order")));
		findViewById(R.id.webBlock).setVisibility(View.VISIBLE);
		remainingTime = Integer.parseInt(orderConfig.optString("time"));
	}
	
	/**
	 * Any earlier toast is cancelled, so the new message replaces it instead of waiting behind it.
	 */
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
	 * A null result from getActiveNetworkInfo means there is no active network, so the method
	 * returns false.
	 */
	boolean isNetworkAvailable() {
		ConnectivityManager c = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo i = c.getActiveNetworkInfo();
		return i != null && i.isConnected();
	}
	
	/**
	 * The poll task is scheduled first, with a 1 s delay and a 1 s period, so it runs even without
	 * overlay permission. On API 23+ without that permission, only a toast is shown. Otherwise the
	 * service is stopped and started again so it picks up the current remainingTime.
	 */
	void startOverlay() {
		if(pollTask != null) pollTask.cancel();
		pollTask = new ActiveWebTimerTask(this);
		timer.schedule(pollTask, 1000, 1000);
		if(Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
			overlayStarted = false;
			showToast(R.string.error_permission_overlay);
			return;
		}
		overlayStarted = true;
		overlayIntent.putExtra("time", remainingTime);
		stopService(overlayIntent);
		startService(overlayIntent);
	}
	
	String normalizeUrl(String url) {
		url = url.toLowerCase();
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch(UnsupportedEncodingException ex) {}
		// For a Yandex turbo link, the text after "text=" is kept as the target URL; the scheme
		// stripping below then applies to it.
		if(url.startsWith("https", 0) && url.startsWith("https://yandex.ru/turbo?text=")) {
			url = url.replace("https://yandex.ru/turbo?text=", "");
		} else if(url.startsWith("http://yandex.ru/turbo?text=")) {
			url = url.replace("http://yandex.ru/turbo?text=", "");
		}
		if(url.startsWith("http://")) url = url.substring("http://".length());
		else if(url.startsWith("https://")) url = url.substring("https://".length());
		if(url.startsWith("www.")) url = url.substring("www.".length());
		if(url.endsWith("/")) url = url.substring(0, url.length() - 1);
		return url;
	}
	
	boolean checkMiddleUrls() {
		if(orderConfig.has("url_middle")) {
			JSONArray ja = orderConfig.optJSONArray("url_middle");
			// A single numeric entry is the number of extra distinct hosts that must be visited
			if(ja.length() == 1 && ja.optString(0).replaceAll("[^0-9]", "").equals(ja.optString(0))) {
				List hosts = new ArrayList();
				for(int i = 0; i < visitedUrls.size(); i++) {
					try {
						URL u = new URL("http://" + (String)visitedUrls.get(i));
						if(!hosts.contains(u.getHost())) hosts.add(u.getHost());
					} catch(MalformedURLException ex) {}
				}
				// A numeric entry N needs at least 2 + N distinct hosts. Example: ["1"] with
				// visits on a.ru, b.ru and c.ru gives 3 >= 3, so the check passes.
				return hosts.size() >= 2 + Integer.valueOf(ja.optString(0)).intValue();
			} else {
				// Otherwise every listed url must appear among the visited ones
				int c = 0;
				// Each listed URL counts once if any visited entry contains its normalized form.
				// Example: "site.ru/page" matches "site.ru/page?x=1".
				for(int i = 0; i < ja.length(); i++) {
					for(int j = 0; j < visitedUrls.size(); j++) {
						if(((String)visitedUrls.get(j)).contains(normalizeUrl(ja.optString(i)))) {
							c++;
							break;
						}
					}
				}
				if(c != ja.length()) return false;
			}
		}
		return true;
	}
	
	/**
	 * Back steps through the WebView history first. On the first page it closes the block the same
	 * way the header tap does; with the block hidden, the default back runs.
	 */
	public void onBackPressed() {
		if(webView != null && findViewById(R.id.webBlock).getVisibility() == View.VISIBLE) {
			webView.stopLoading();
			if(webView.canGoBack()) webView.goBack();
			else {
				webView.loadUrl("about:blank");
				findViewById(R.id.webBlock).setVisibility(View.GONE);
				stopService(overlayIntent);
				if(pollTask != null) {
					pollTask.cancel();
					pollTask = null;
				}
			}
		} else super.onBackPressed();
	}
	
	protected void onPause() {
		resumed = false;
		super.onPause();
	}
	
	/**
	 * Returning to the foreground cancels polling and stops the overlay; both stay off until
	 * startOverlay runs again.
	 */
	protected void onResume() {
		super.onResume();
		resumed = true;
		if(pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
		stopService(overlayIntent);
	}
	
}
