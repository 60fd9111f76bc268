/*
 * Handles the reply to saving a referral code on Referrals. onStart shows the spinner through
 * ReferralsProgressRunnable. Success closes the code dialog and hides btnCode so the code can't be
 * entered again, failure shows errorCodeSave and leaves the dialog open for another try. Every
 * path dismisses the spinner only while it is showing, since onFinish runs after success or
 * failure.
 */
package ru.fensatix.income;

import android.view.View;

import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class ReferralCodeSaveHandler extends JsonHttpResponseHandler {
    final Referrals referrals;

    ReferralCodeSaveHandler(Referrals referrals) {
        super();
        this.referrals = referrals;
    }

    @Override
    public void onFailure(int statusCode, Header headers[], String responseBody, Throwable error) {
        if (referrals.progressDialog.isShowing())
            referrals.progressDialog.dismiss();
        referrals.showToastRes(R.string.errorCodeSave);
    }

    @Override
    public void onSuccess(int statusCode, Header headers[], JSONObject response) {
        if (referrals.progressDialog.isShowing())
            referrals.progressDialog.dismiss();
        // Any JSON reply counts as saved here; its contents are not read.
        referrals.dialog.dismiss();
        referrals.findViewById(R.id.btnCode).setVisibility(View.GONE);
        referrals.showToastRes(R.string.referralsSaved);
    }

    @Override
    public void onFinish() {
        if (referrals.progressDialog.isShowing())
            referrals.progressDialog.dismiss();
    }

    @Override
    public void onStart() {
        referrals.runOnUiThread(new ReferralsProgressRunnable(this));
    }
}
