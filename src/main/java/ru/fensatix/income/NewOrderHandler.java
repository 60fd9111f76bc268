/*
 * Handles the request that creates a new order in OrderNew. With no orderPackage, success just
 * finishes the screen. Otherwise it sets trackerPosted and posts orderPackage, and
 * OrderNewFinishHandler closes the screen. Failure sets result code 101, shows a toast and
 * finishes.
 */
package ru.fensatix.income;

import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class NewOrderHandler extends JsonHttpResponseHandler {

	final OrderNew order;
	// Set once the tracker is posted; OrderNewFinishHandler then closes the screen.
	boolean trackerPosted;

	NewOrderHandler(OrderNew order){
		this.order = order;
	}

	@Override
	public void onStart() {
		// The spinner is posted through runOnUiThread so the dialog is touched on the UI thread.
		order.runOnUiThread(new ShowProgressTask(this));
	}

	@Override
	public void onFinish() {
		if (order.progressDialog.isShowing())
			order.progressDialog.dismiss();

		// onFinish follows onSuccess; with the second post in flight, finishing here would close
		// the screen before OrderNewFinishHandler runs.
		if (!trackerPosted)
			order.finish();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (order.orderPackage == null) {
			if (order.progressDialog.isShowing())
				order.progressDialog.dismiss();

			order.finish();
		} else {
			// отправка информации пакета
			trackerPosted = true;
			// The post uses order.orderPackage as its target, with no parameters.
			Main.client.post(
				order,
				order.orderPackage,
				null,
				new OrderNewFinishHandler(order)
			);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		if (order.progressDialog.isShowing())
			order.progressDialog.dismiss();
		order.setResult(101);
		order.showToast(R.string.errorNoOrder);
		order.finish();
	}

}
