/*
 * Handles the referral-stats reply for the Referrals screen. onStart shows progress on the UI
 * thread, and a failure hides it and toasts errorServer. A success swaps in the referrals layout,
 * fills its text views, and stores the user's code and activation bonus on the activity. It then
 * binds the layout's WebView to a ReferralsWebViewClient, which drives the later VK sign-in and
 * share steps.
 */
package ru.fensatix.income;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class ReferralsResponseHandler extends JsonHttpResponseHandler {

    final Referrals referrals;

    ReferralsResponseHandler(Referrals referrals) {
        this.referrals = referrals;
    }

    @Override
    public void onStart() {
        this.referrals.runOnUiThread(new ReferralsShowProgressTask(this));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorBody, Throwable error) {
        if (this.referrals.progressDialog.isShowing()) {
            this.referrals.progressDialog.dismiss();
        }
        this.referrals.showToastRes(R.string.errorServer);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        if (this.referrals.progressDialog.isShowing()) {
            this.referrals.progressDialog.dismiss();
        }
        // The layout is set before any findViewById below, because those views, the WebView
        // included, exist only in R.layout.referrals.
        this.referrals.setContentView(R.layout.referrals);
        ((TextView) this.referrals.findViewById(R.id.txtReferrals)).setText(this.referrals.getString(R.string.referralsText1) + json.optString("referral_percent") + this.referrals.getString(R.string.referralsText2) + json.optString("referral_activation") + this.referrals.getString(R.string.rub));
        ((TextView) this.referrals.findViewById(R.id.txtCodeMy)).setText(this.referrals.getString(R.string.referralsCodeMy) + json.optString("code"));
        ((TextView) this.referrals.findViewById(R.id.txtMoneyToday)).setText(json.optString("money_today") + this.referrals.getString(R.string.rub));
        ((TextView) this.referrals.findViewById(R.id.txtMoneyTotal)).setText(json.optString("money_total") + this.referrals.getString(R.string.rub));
        this.referrals.myCode = json.optString("code");
        this.referrals.activationBonus = json.optString("referral_activation");
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        // Digits are grouped with a space, so 1234567 referrals shows as 1 234 567.
        decimalFormatSymbols.setGroupingSeparator(' ');
        ((TextView) this.referrals.findViewById(R.id.txtTotal)).setText(new DecimalFormat("###,###.####", decimalFormatSymbols).format((long) Integer.parseInt(json.optString("referrals"))));
        // Only the presence of parent matters; its value is not read.
        if (json.has("parent")) {
            this.referrals.findViewById(R.id.btnCode).setVisibility(View.GONE);
        }
        // With zero referrals, btnReferrals is hidden.
        if (Integer.parseInt(json.optString("referrals")) == 0) {
            this.referrals.findViewById(R.id.btnReferrals).setVisibility(View.GONE);
        }
        this.referrals.webView = (WebView) this.referrals.findViewById(R.id.web);
        this.referrals.webView.setWebViewClient(new ReferralsWebViewClient(this));
    }

    @Override
    public void onFinish() {
        // The dialog is dismissed here after either outcome as well.
        if (this.referrals.progressDialog.isShowing()) {
            this.referrals.progressDialog.dismiss();
        }
    }
}
