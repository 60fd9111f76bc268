/*
 * Drives the Faq screen while its support message is sent: a bare spinner dialog covers the
 * request, and the JSON reply decides the outcome. A reply with an "error" key shows that text;
 * otherwise the support dialog closes, RESULT_OK is set and the screen finishes.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.widget.ProgressBar;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

class FaqSendHandler extends JsonHttpResponseHandler {

	final Faq faq;

	FaqSendHandler(Faq faq){
		this.faq = faq;
	}

	@Override
	public void onStart() {
		faq.progressDialog.show();
		// The spinner replaces the dialog's whole content, so the dialog must be shown first.
		faq.progressDialog.setContentView(new ProgressBar(faq));
	}

	@Override
	public void onFinish() {
		if (faq.progressDialog.isShowing())
			faq.progressDialog.dismiss();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (faq.progressDialog.isShowing())
			faq.progressDialog.dismiss();
		// An "error" key means rejection even on a success status; the support dialog and screen
		// stay open.
		if (response.has("error"))
			faq.showMessageText(response.optString("error"));
		else {
			faq.supportDialog.dismiss();
			faq.setResult(Activity.RESULT_OK);
			faq.showMessage(R.string.supportSended);
			faq.finish();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// Transport or status failures show a fixed message and leave the screen open.
		if (faq.progressDialog.isShowing())
			faq.progressDialog.dismiss();
		faq.showMessage(R.string.errorSend);
	}

}
