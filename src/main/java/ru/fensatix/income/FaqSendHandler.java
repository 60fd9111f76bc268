package ru.fensatix.income;

import android.app.Activity;
import android.widget.ProgressBar;

import b.c.a.a.q;
import c.a.a.a.e;
import org.json.JSONObject;

class FaqSendHandler extends q {

	final Faq faq;

	FaqSendHandler(Faq faq){
		this.faq = faq;
	}

	@Override
	public void t() {
		faq.progressDialog.show();
		faq.progressDialog.setContentView(new ProgressBar(faq));
	}

	@Override
	public void r() {
		if (faq.progressDialog.isShowing())
			faq.progressDialog.dismiss();
	}

	@Override
	public void C(int statusCode, e[] headers, JSONObject response) {
		if (faq.progressDialog.isShowing())
			faq.progressDialog.dismiss();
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
	public void A(int statusCode, e[] headers, String responseString, Throwable throwable) {
		if (faq.progressDialog.isShowing())
			faq.progressDialog.dismiss();
		faq.showMessage(R.string.errorSend);
	}

}
