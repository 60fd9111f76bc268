package ru.fensatix.income;

import android.view.View;

import org.json.JSONObject;

import b.c.a.a.q;
import c.a.a.a.e;

class ClaimCallback extends q {
	final OrderNewVk orderVk;

	ClaimCallback(OrderNewVk orderVk) {
		this.orderVk = orderVk;
	}

	@Override
	public void t() {
		orderVk.runOnUiThread(new ShowProgressTask2(this));
	}

	@Override
	public void r() {
		if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
	}

	@Override
	public void C(int statusCode, e[] headers, JSONObject response) {
		if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
		// A server "error" string is shown as is, and the claim dialog stays open so the user can
		// retry.
		if (response.has("error")) {
			orderVk.showMessage(response.optString("error"));
		}
		else {
			// On success the claim dialog closes and btnClaim is hidden, so this screen cannot
			// send a second claim.
			orderVk.dialog.dismiss();
			orderVk.findViewById(R.id.btnClaim).setVisibility(View.GONE);
			orderVk.showError(R.string.claimSended);
		}
	}

	@Override
	public void A(int statusCode, e[] headers, String errorResponse, Throwable e) {
		if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
		orderVk.showError(R.string.errorSend);
	}
}
