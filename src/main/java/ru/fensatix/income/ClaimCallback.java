/*
 * Handles the server's reply to a claim sent from an OrderNewVk screen, using that activity's
 * progressDialog, dialog and btnClaim. onStart shows progress on the UI thread. onSuccess,
 * onFailure and onFinish each dismiss the progress dialog only if it is showing, so calling them
 * one after another does no harm.
 */
package ru.fensatix.income;

import android.view.View;

import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class ClaimCallback extends JsonHttpResponseHandler {
	final OrderNewVk orderVk;

	ClaimCallback(OrderNewVk orderVk) {
		this.orderVk = orderVk;
	}

	@Override
	public void onStart() {
		orderVk.runOnUiThread(new OrderNewVkClaimProgressRunnable(this));
	}

	@Override
	public void onFinish() {
		if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
		// A reply with an error key shows that text and leaves the claim dialog open. Any other
		// reply closes the dialog and hides btnClaim.
		if (response.has("error")) {
			orderVk.showToast(response.optString("error"));
		}
		else {
			orderVk.dialog.dismiss();
			orderVk.findViewById(R.id.btnClaim).setVisibility(View.GONE);
			orderVk.showToast(R.string.claimSended);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
		if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
		orderVk.showToast(R.string.errorSend);
	}
}
