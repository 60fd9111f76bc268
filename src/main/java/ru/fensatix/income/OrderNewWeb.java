/*
 * Drives a web-visit order. onCreate fetches the order from order_new.php, and btnOpen (after any
 * message dialog) calls startWebOrder, which posts to order_web_start.php. startOverlay schedules
 * an OrderCountdownTask once a second on the shared Timer and, when allowed, starts the Overlay
 * service with the seconds left. finishIfReady reads orderJson, secondsLeft, visitedUrls and
 * isButtonClicked, package-visible fields shared with the handler classes, and runs
 * WebOrderEndRunnable once every condition holds. onDestroy stops the service and the Timer and
 * frees tasks and bitmaps.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.gms.safetynet.SafetyNet;

/**
 * Screen for a web-visit order. A countdown runs on a Timer while the user stays on the
 * screen, with an optional overlay service showing the remaining time.
 */
public class OrderNewWeb extends Activity {
    AlertDialog dialog;
    EditText edtClaim;
    /**
     * One intent reused for every start and stop of the Overlay service. Its time extra carries
     * the seconds left.
     */
    Intent intentOverlay;
    TimerTask overlayTask;
    ProgressDialog progressDialog;
    JSONObject orderJson;
    /**
     * Remaining seconds. finishIfReady treats 0 or less as time served.
     */
    int secondsLeft;
    Toast toast;
    WebView webView;
    HashMap bitmapCache = new HashMap();
    List tasks = new ArrayList();
    /**
     * One Timer for the activity's lifetime. It is cancelled only in onDestroy, after which it
     * cannot schedule again, so startOverlay must not run after that.
     */
    Timer timer = new Timer();
    List visitedUrls = new ArrayList();
    boolean isResumed = false;
    /**
     * True only when startOverlay actually started the service. It is false when overlay
     * permission was missing.
     */
    boolean isOverlayStarted = false;
    boolean isButtonClicked = false;
    String orderId = "";

    public void onClick(View v) {
        if (v.getId() == R.id.header) {
            // Unlike the VK screen, the header here always closes the screen.
            finish();
        } else if (!isOnline()) {
            showToast(R.string.errorInet);
        } else if (v.getId() == R.id.btnClaim) {
            View view = getLayoutInflater().inflate(R.layout.dialog_claim, (ViewGroup) null, false);
            this.edtClaim = (EditText) view.findViewById(R.id.txtClaim);
            this.dialog = new AlertDialog.Builder(this).setView(view).create();
            this.dialog.show();
        } else if (v.getId() == R.id.btnOpen) {
            if (this.orderJson.has("message")) {
                this.dialog = new AlertDialog.Builder(this).setMessage(this.orderJson.optString("message")).setPositiveButton(getString(R.string.ok), new OrderNewWebStartListener(this)).create();
                this.dialog.show();
                ((TextView) this.dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                return;
            }
            startWebOrder();
        } else if (v.getId() == R.id.btnSend) {
            if (this.edtClaim.getText().toString().trim().isEmpty()) {
                showToast(R.string.errorClaim);
            } else if (!isOnline()) {
                showToast(R.string.errorInet);
            } else {
                SafetyNet.getClient(this).verifyWithRecaptcha(getString(R.string.recaptcha_public_key)).addOnSuccessListener(this, new RecaptchaSuccessCallback(this)).addOnFailureListener(this, new RecaptchaErrorHandler(this));
            }
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.intentOverlay = new Intent(this, Overlay.class);
        HashMap params = new HashMap();
        params.put("id_order", getIntent().getStringExtra("id_order"));
        Main.client.post(this, getString(R.string.urlServer) + "/app/order_new.php", Main.buildSignedParams(params), new OrderNewWebResponseHandler(this));
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // The overlay service is stopped first so its window does not outlive the screen.
        stopService(this.intentOverlay);
        if (this.overlayTask != null) {
            this.overlayTask.cancel();
            this.overlayTask = null;
        }
        // This ends the Timer thread and every task on it.
        this.timer.cancel();
        if (this.webView != null) {
            this.webView.stopLoading();
        }
        Main.client.cancelRequests(this, true);
        for (int i = 0; i < this.tasks.size(); i++) {
            ((AsyncTask) this.tasks.get(i)).cancel(true);
            this.tasks.set(i, null);
        }
        this.tasks.clear();
        this.tasks = null;
        for (Map.Entry entry : (Set<Map.Entry>) this.bitmapCache.entrySet()) {
            ((Bitmap) entry.getValue()).recycle();
        }
        this.bitmapCache.clear();
        this.bitmapCache = null;
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The order ends only when all checks pass: secondsLeft has reached 0, at least two URLs were
     * visited (unless check_other_url is "0"), url_middle is satisfied, and the button was clicked
     * (unless check_button_click is "0"). Any flag value other than "0", including a missing key,
     * keeps that check active.
     */
    void finishIfReady() {
        if (this.secondsLeft <= 0 && (this.orderJson.optString("check_other_url").equals("0") || this.visitedUrls.size() >= 2)) {
            if (isUrlsChecked() && (this.orderJson.optString("check_button_click").equals("0") || this.isButtonClicked)) {
                // runOnUiThread lets this check be called from any thread, including the Timer
                // thread, while the end step touches views.
                runOnUiThread(new WebOrderEndRunnable(this));
            }
        }
    }

    void startWebOrder() {
        HashMap params = new HashMap();
        params.put("id_order", getIntent().getStringExtra("id_order"));
        Main.client.post(this, getString(R.string.urlServer) + "/app/order_web_start.php", Main.buildSignedParams(params), new WebOrderInfoCallback(this));
    }

    void showToast(int msg) {
        if (this.toast != null) {
            this.toast.cancel();
        }
        this.toast = Toast.makeText(this, getString(msg), 0);
        ((TextView) this.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        this.toast.show();
    }

    void showToast(String msg) {
        if (this.toast != null) {
            this.toast.cancel();
        }
        this.toast = Toast.makeText(this, msg, 0);
        ((TextView) this.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        this.toast.show();
    }

    boolean isOnline() {
        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    void startOverlay() {
        // Cancelling the old task keeps at most one countdown task scheduled on the timer.
        if (this.overlayTask != null) {
            this.overlayTask.cancel();
        }
        this.overlayTask = new OrderCountdownTask(this);
        // The first run comes after 1 s, then runs repeat every 1000 ms with a fixed delay.
        this.timer.schedule(this.overlayTask, 1000L, 1000L);
        // Before API 23, overlay permission comes with installation; from 23 on,
        // Settings.canDrawOverlays must be true.
        if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)) {
            this.isOverlayStarted = true;
            this.intentOverlay.putExtra("time", this.secondsLeft);
            // Stopping before starting makes the service attach a fresh view that shows the
            // current secondsLeft.
            stopService(this.intentOverlay);
            startService(this.intentOverlay);
            return;
        }
        // Without the permission the countdown task is still scheduled; only the overlay is
        // skipped, and the user is told why.
        this.isOverlayStarted = false;
        showToast(R.string.error_permission_overlay);
    }

    String normalizeUrl(String url) {
        String url2 = url.toLowerCase();
        try {
            url2 = URLDecoder.decode(url2, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        String turboPrefix = "https://yandex.ru/turbo?text=";
        if (url2.startsWith("https://yandex.ru/turbo?text=")) {
            url2 = url2.replace(turboPrefix, "");
        } else {
            turboPrefix = "http://yandex.ru/turbo?text=";
            if (url2.startsWith("http://yandex.ru/turbo?text=")) {
                url2 = url2.replace(turboPrefix, "");
            }
        }
        if (url2.startsWith("http://")) {
            url2 = url2.substring("http://".length());
        } else if (url2.startsWith("https://")) {
            url2 = url2.substring("https://".length());
        }
        if (url2.startsWith("www.")) {
            url2 = url2.substring("www.".length());
        }
        if (url2.endsWith("/")) {
            return url2.substring(0, url2.length() - 1);
        }
        return url2;
    }

    /**
     * Without url_middle there is nothing to check and the result is true.
     */
    boolean isUrlsChecked() {
        JSONArray middle;
        if (this.orderJson.has("url_middle")) {
            middle = this.orderJson.optJSONArray("url_middle");
            boolean isChecked = true;
            // a single numeric entry means "at least this many intermediate hosts"
            if (middle.length() == 1 && middle.optString(0).replaceAll("[^0-9]", "").equals(middle.optString(0))) {
                int middleCount = Integer.valueOf(middle.optString(0)).intValue();
                List hosts = new ArrayList();
                for (int i = 0; i < this.visitedUrls.size(); i++) {
                    try {
                        // Duplicate hosts are added once and malformed entries are skipped, so
                        // only distinct parseable sites count.
                        String host = new URL("http://" + this.visitedUrls.get(i)).getHost();
                        if (!hosts.contains(host)) {
                            hosts.add(host);
                        }
                    } catch (MalformedURLException e) {
                    }
                }
                // With url_middle ["1"], visits to a.com, b.com and a.com/x give 2 hosts, fewer
                // than 1+2, so the check fails. A third host passes it.
                if (hosts.size() < middleCount + 2) {
                    return false;
                }
                return true;
            }
            int corrects = 0;
            for (int i2 = 0; i2 < middle.length(); i2++) {
                int j = 0;
                while (true) {
                    if (j >= this.visitedUrls.size()) {
                        break;
                    } else if (((String) this.visitedUrls.get(j)).contains(normalizeUrl(middle.optString(i2)))) {
                        corrects++;
                        break;
                    } else {
                        j++;
                    }
                }
            }
            if (corrects != middle.length()) {
                isChecked = false;
            }
            return isChecked;
        }
        return true;
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // Back walks the WebView history. It leaves the screen when the block is hidden or there
        // is no history, and stops the current load before going back.
        if (this.webView == null || findViewById(R.id.webBlock).getVisibility() != 0 || !this.webView.canGoBack()) {
            super.onBackPressed();
            return;
        }
        this.webView.stopLoading();
        this.webView.goBack();
    }

    @Override // android.app.Activity
    protected void onPause() {
        // Cleared so code that checks isResumed sees the screen as hidden.
        this.isResumed = false;
        super.onPause();
    }

    /**
     * Returning to the screen drops the countdown task and removes the overlay. Time only runs down
     * while the screen is resumed (OrderCountdownTask), and the Timer itself stays usable.
     */
    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        this.isResumed = true;
        if (this.overlayTask != null) {
            this.overlayTask.cancel();
            this.overlayTask = null;
        }
        // Stopping the service removes the floating window while the user is on this screen.
        stopService(this.intentOverlay);
    }
}
