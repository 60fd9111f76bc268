/*
 * Closes OrderNew once the second order post completes, clearing any progress dialog first.
 * Success and failure act the same, so the screen never stays open waiting on this post.
 */
package ru.fensatix.income;

import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.AsyncHttpResponseHandler;

class OrderNewFinishHandler extends AsyncHttpResponseHandler {

	final OrderNew order;

	OrderNewFinishHandler(OrderNew order){
		this.order = order;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {
		if (order.progressDialog.isShowing())
			order.progressDialog.dismiss();

		order.finish();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable throwable) {
		if (order.progressDialog.isShowing())
			order.progressDialog.dismiss();

		order.finish();
	}

}
