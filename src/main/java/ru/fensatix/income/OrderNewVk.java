/*
 * Screen for a VK order. onCreate asks order_new.php for the order through OrderVkResponseHandler,
 * onClick routes the header, claim, open and send buttons, and startOrder posts to
 * order_vk_start.php. While the web block is shown, leaving it through the header or back key
 * returns to the repost check (loadPosts) only once the order URL is found in allowedUrls. Claims
 * pass a reCAPTCHA check first. Background tasks and cached bitmaps are owned by the activity and
 * released in onDestroy.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.google.android.gms.safetynet.SafetyNet;
import com.loopj.android.http.RequestParams;

public class OrderNewVk extends Activity {
    /**
     * URL strings compared by isUrlAllowed, which passes when any entry contains the normalized
     * order URL.
     */
    List allowedUrls = new ArrayList();
    HashMap bitmapCache = new HashMap();
    AlertDialog dialog;
    EditText edtClaim;
    boolean clearHistoryPending;
    Handler handler = new Handler();
    Runnable loadTimeoutTask = new OrderNewVkLoadErrorTask(this);
    /**
     * While true, the back key leaves the screen instead of walking the web view.
     */
    boolean loading;
    /**
     * Base for post numbers in loadPosts: it asks for posts offset+1 to offset+100.
     */
    int offset;
    JSONObject orderJson;
    SharedPreferences prefs;
    int repostId;
    ProgressDialog progressDialog;
    Toast toast;
    List tasks = new ArrayList();
    String orderId = "";
    WebView webView;

    public void onClick(View v) {
        if (v.getId() == R.id.header) {
            // Visibility 0 is View.VISIBLE. The header closes the screen unless the web block is
            // showing and the order URL has been reached; in that case it clears the page, hides
            // the block (8 is View.GONE) and goes back to the repost check.
            if (this.webView == null || findViewById(R.id.webBlock).getVisibility() != 0 || !isUrlAllowed()) {
                finish();
            } else {
                this.webView.loadUrl("about:blank");
                findViewById(R.id.webBlock).setVisibility(8);
                loadPosts();
            }
        } else if (!isOnline()) {
            showToast(R.string.errorInet);
        } else if (v.getId() == R.id.btnClaim) {
            View view = getLayoutInflater().inflate(R.layout.dialog_claim, (ViewGroup) null, false);
            this.edtClaim = (EditText) view.findViewById(R.id.txtClaim);
            this.dialog = new AlertDialog.Builder(this).setView(view).create();
            this.dialog.show();
        } else if (v.getId() == R.id.btnOpen) {
            // An order with a message shows it first. The order then starts only through the
            // dialog's OK listener, not from this branch.
            if (this.orderJson.has("message")) {
                this.dialog = new AlertDialog.Builder(this).setMessage(this.orderJson.optString("message")).setPositiveButton(getString(R.string.ok), new OrderNewVkClickListener(this)).create();
                this.dialog.show();
                ((TextView) this.dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                return;
            }
            startOrder();
        } else if (v.getId() == R.id.btnSend) {
            // edtClaim is assigned only in the btnClaim branch, so this branch relies on that
            // dialog having been opened.
            if (this.edtClaim.getText().toString().trim().isEmpty()) {
                showToast(R.string.errorClaim);
            } else if (!isOnline()) {
                showToast(R.string.errorInet);
            } else {
                // The claim goes out only after reCAPTCHA. Both listeners are bound to this
                // activity, so the Tasks API drops them once it stops.
                SafetyNet.getClient(this).verifyWithRecaptcha(getString(R.string.recaptcha_public_key)).addOnSuccessListener(this, new RecaptchaSuccessListener(this)).addOnFailureListener(this, new OrderNewVkRecaptchaFailureListener(this));
            }
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default preferences supply idVk and tokenVk to the VK calls below. A missing id
        // gives 0 and a missing token gives an empty string.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        HashMap params = new HashMap();
        params.put("id_order", getIntent().getStringExtra("id_order"));
        Main.client.post(this, getString(R.string.urlServer) + "/app/order_new.php", Main.buildSignedParams(params), new OrderVkResponseHandler(this));
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        if (this.webView != null) {
            this.webView.stopLoading();
        }
        // Passing true interrupts requests that are already running, not only queued ones.
        Main.client.cancelRequests(this, true);
        // Each task is cancelled with interruption, then the list is set to null, so nothing may
        // add to tasks after this point.
        for (int i = 0; i < this.tasks.size(); i++) {
            ((AsyncTask) this.tasks.get(i)).cancel(true);
            this.tasks.set(i, null);
        }
        this.tasks.clear();
        this.tasks = null;
        // The cache owns these bitmaps. Once recycled, they must not be drawn again.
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

    void postToWall() {
        RequestParams params = new RequestParams();
        // All VK calls here use API version 5.52. The post goes on the wall of the stored idVk.
        params.put("v", "5.52");
        params.put("message", getString(R.string.orderPost));
        params.put("owner_id", this.prefs.getInt("idVk", 0));
        params.put("access_token", this.prefs.getString("tokenVk", ""));
        Main.client.get(this, "https://api.vk.com/method/wall.post", params, new VkWallPostCallback(this));
    }

    void loadPosts() {
        RequestParams params = new RequestParams();
        params.put("v", "5.52");
        params.put("access_token", this.prefs.getString("tokenVk", ""));
        String postsParams = "";
        // Joins 100 ids of the form owner_post. With idVk 7 and offset 0 this gives
        // 7_1,7_2,…,7_100.
        for (int i = 1; i <= 100; i++) {
            if (!postsParams.isEmpty()) {
                postsParams = postsParams + ",";
            }
            postsParams = postsParams + this.prefs.getInt("idVk", 0) + "_" + (this.offset + i);
        }
        params.put("posts", postsParams);
        Main.client.get(this, "https://api.vk.com/method/wall.getById", params, new RepostCheckCallback(this));
    }

    void startOrder() {
        HashMap params = new HashMap();
        params.put("id_order", getIntent().getStringExtra("id_order"));
        Main.client.post(this, getString(R.string.urlServer) + "/app/order_vk_start.php", Main.buildSignedParams(params), new OrderVkActivateHandler(this));
    }

    /**
     * The previous toast is cancelled so a new message replaces it instead of queuing behind it.
     * Duration 0 is Toast.LENGTH_SHORT.
     */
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

    String normalizeUrl(String url) {
        String url2 = url.toLowerCase();
        try {
            // Decoding comes after lowercasing and also turns "+" into a space. UTF-8 is always
            // supported, so the empty catch keeps the lowercased form only in theory.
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

    boolean isUrlAllowed() {
        JSONObject json = this.orderJson;
        // url_target takes precedence over url when the order has both.
        String url = json.optString(!json.has("url_target") ? "url" : "url_target");
        String normUrl = normalizeUrl(url);
        for (int i = 0; i < this.allowedUrls.size(); i++) {
            // This is a substring match: an allowed entry "example.com/page" contains a target
            // "example.com" and passes.
            if (((String) this.allowedUrls.get(i)).contains(normUrl)) {
                return true;
            }
        }
        return false;
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // With the web block hidden, or while a page is loading, back leaves the screen as usual.
        if (this.webView == null || findViewById(R.id.webBlock).getVisibility() != 0 || this.loading) {
            super.onBackPressed();
        } else if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else if (isUrlAllowed()) {
            this.webView.loadUrl("about:blank");
            findViewById(R.id.webBlock).setVisibility(8);
            loadPosts();
        } else {
            super.onBackPressed();
        }
    }
}
