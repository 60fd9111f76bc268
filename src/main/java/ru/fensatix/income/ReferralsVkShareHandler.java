/*
 * Records the outcome of the referral share request that Referrals sends. The progress dialog is
 * shown from onStart through a runnable on the UI thread. onSuccess, onFailure and onFinish each
 * dismiss it only if it is still showing, so whichever runs first closes it and the later checks
 * do nothing. A successful reply sets a flag in Referrals' preferences. A VK error reply shows a
 * toast instead.
 */
package ru.fensatix.income;

import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

/**
 * Handles the reply to the referral wall.post. A post id marks the share as done, which stops
 * Main's share dialog.
 */
class ReferralsVkShareHandler extends JsonHttpResponseHandler {
    final Referrals referrals;

    ReferralsVkShareHandler(Referrals referrals) {
        this.referrals = referrals;
    }

    @Override
    public void onStart() {
        // onStart can run off the UI thread, so showing the dialog is posted through
        // runOnUiThread.
        referrals.runOnUiThread(new ProgressRunnable(this));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        if (referrals.progressDialog.isShowing()) referrals.progressDialog.dismiss();
        if (!json.has("response")) {
            referrals.showToastRes(R.string.errorServerVk);
            // Error code 5 is a rejected token, so the stored VK login is dropped.
            if (json.has("error") && json.optJSONObject("error").optInt("error_code") == 5) {
                // commit writes the removal synchronously, before the method returns.
                referrals.prefs.edit().remove("idVk").remove("tokenVk").remove("expiresVk").commit();
            }
            return;
        }
        // apply writes in the background, so a read straight after still sees the new value in
        // memory.
        referrals.prefs.edit().putBoolean("share", true).apply();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        if (referrals.progressDialog.isShowing()) referrals.progressDialog.dismiss();
        referrals.showToastRes(R.string.errorServerVk);
    }

    @Override
    public void onFinish() {
        if (referrals.progressDialog.isShowing()) referrals.progressDialog.dismiss();
    }
}
