/*
 * Referral screen. onCreate posts to referrals.php, and ReferralsResponseHandler handles the
 * reply. Clicks can open a dialog for entering another user's code, send that code to
 * add_referral.php, share to VK, run a contacts task, open ReferralsList, or copy myCode to the
 * clipboard. VK sharing reuses a stored token while expiresVk is still in the future; otherwise it
 * loads the OAuth page in webView. onDestroy cancels requests, the task, the dialog and the
 * pending timeoutTask.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import shared.support.text.util.StringUtils;
import java.util.Date;
import java.util.HashMap;

public class Referrals extends Activity {

    /**
     * myCode is compared with entered codes, copied to the clipboard and put into the VK message;
     * activationBonus also goes into that message.
     */
    String myCode, activationBonus;
    ProgressDialog progressDialog;
    Toast toast;
    AlertDialog dialog;
    EditText codeInput;
    WebView webView;
    /**
     * Only the most recent contacts task is kept here, so onDestroy cancels only that one.
     */
    AsyncTask task;
    SharedPreferences prefs;
    Handler handler = new Handler();
    /**
     * timeoutTask is posted through handler; onDestroy removes it so it cannot run after the
     * activity is gone.
     */
    Runnable timeoutTask = new ReferralsStopLoadingTask(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The request uses this activity as its context, so cancelRequests in onDestroy can stop
        // it.
        Main.client.post(this, getString(R.string.urlServer) + "/app/referrals.php", Main.buildSignedParams(null), new ReferralsResponseHandler(this));
    }

    public void onClick(View v) {
        // The header behaves like Back, so a visible webView is hidden first instead of leaving
        // the screen.
        if (v.getId() == R.id.header) {
            onBackPressed();
            return;
        }

        switch (v.getId()) {
            case R.id.btnCode:
                // A fresh dialog view is inflated on every tap, and codeInput is pointed at its
                // field, which btnSend later reads.
                View viewDialog = getLayoutInflater().inflate(R.layout.dialog_referral, null, false);

                codeInput = (EditText) viewDialog.findViewById(R.id.txtCode);

                final AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(viewDialog);

                dialog = builder.create();
                dialog.show();
                break;

            case R.id.btnSend:
                // btnSend reads codeInput, so it depends on btnCode having opened the dialog
                // first.
                if (codeInput.getText().toString().trim().isEmpty()) {
                    showToastRes(R.string.errorCodeNo);
                    break;
                }
                // The user's own code is rejected. Only the input is trimmed, and case is ignored,
                // so " abc12 " matches a myCode of "ABC12".
                if (codeInput.getText().toString().trim().equalsIgnoreCase(myCode)) {
                    showToastRes(R.string.errorCodeWrong);
                    break;
                }

                if (isNetworkAvailable()) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("code", codeInput.getText().toString().trim());
                    Main.client.post(this, getString(R.string.urlServer) + "/app/add_referral.php", Main.buildSignedParams(hashMap), new ReferralCodeSaveHandler(this));
                } else {
                    showToastRes(R.string.errorInet);
                }

                break;

            case R.id.btnShareVK:
                if (isNetworkAvailable()) {
                    progressDialog.show();

                    // The stored VK login is used only when idVk exists and expiresVk, in epoch
                    // milliseconds, is later than now. For example, an expiry 1000 ms ahead goes
                    // straight to shareToVk. In both branches the progress dialog has already been
                    // shown.
                    if (prefs.contains("idVk") && prefs.getLong("expiresVk", 0) > new Date().getTime()) {
                        shareToVk();
                    } else {
                        // Otherwise the implicit-grant OAuth page opens in webView with wall
                        // scope, and the token comes back on the blank.html redirect.
                        webView.loadUrl(StringUtils.newBuilder("http://oauth.vk.com/authorize?client_id=").append(getString(R.string.vkAppId)).append("&scope=wall&redirect_uri=https://oauth.vk.com/blank.html&display=page&v=5.52&response_type=token").toString());
                    }
                } else {
                    showToastRes(R.string.errorInet);
                }
                break;

            case R.id.btnShareMail:
                // Each tap replaces the stored reference, so an earlier contacts task can no
                // longer be cancelled through this field.
                task = new ReferralsContactsTask(this).execute();
                break;

            case R.id.btnReferrals:
                if (isNetworkAvailable()) {
                    startActivity(new Intent(this, ReferralsList.class));
                } else {
                    showToastRes(R.string.errorInet);
                }
                break;

            case R.id.txtCodeMy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(getString(R.string.referralsCodeBuffer), myCode);
                clipboard.setPrimaryClip(clip);
                showToastRes(R.string.bufferCopied);
                break;
        }
    }

    void shareToVk() {
        RequestParams params = new RequestParams();
        params.put("v", "5.52");
        // Message is text1 + activationBonus + text2 + myCode + text3 + package name.
        params.put("message", getString(R.string.referralsShareText1) + activationBonus + getString(R.string.referralsShareText2) + myCode + getString(R.string.referralsShareText3) + getPackageName());
        // owner_id is the stored idVk; the default 0 is used only when idVk is missing.
        params.put("owner_id", (int) prefs.getInt("idVk", 0));
        params.put("access_token", prefs.getString("tokenVk", ""));
        Main.client.get(this, "https://api.vk.com/method/wall.post", params, new ReferralsVkShareHandler(this));
    }

    /**
     * The previous toast is cancelled first so a new message replaces it immediately, and the text
     * is centred.
     */
    void showToastRes(int iRes) {
        if (this.toast != null) this.toast.cancel();

        this.toast = Toast.makeText(this, getString(iRes), Toast.LENGTH_SHORT);
        ((TextView) this.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        this.toast.show();
    }

    /**
     * Same as showToastRes, but for text built at runtime instead of a string resource.
     */
    void showToastText(String text) {
        if (this.toast != null) this.toast.cancel();

        this.toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        ((TextView) this.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        this.toast.show();
    }

    boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false both when there is no active network and when the active network is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible webView, and only a second Back leaves the screen.
        if (webView != null && webView.getVisibility() == View.VISIBLE) {
            webView.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        Main.client.cancelRequests(this, true);
        if (task != null) task.cancel(true);
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // This removes a timeoutTask that has not yet run, so it cannot touch the activity after
        // destruction.
        handler.removeCallbacks(timeoutTask);
        super.onDestroy();
    }
}
