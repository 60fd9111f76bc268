package ru.fensatix.income;

import org.json.JSONObject;

import b.c.a.a.q;
import c.a.a.a.e;

class NewOrderHandler extends q {

	final OrderNew order;

	NewOrderHandler(OrderNew order){
		this.order = order;
	}

	@Override
	public void t() {
		order.runOnUiThread(new ShowProgressTask(this));
	}

	@Override
	public void r() {
		if (order.progressDialog.isShowing())
			order.progressDialog.dismiss();

		order.finish();
	}

	@Override
	public void C(int statusCode, e[] headers, JSONObject response) {
		if (order.orderPackage == null) {
			if (order.progressDialog.isShowing())
				order.progressDialog.dismiss();

			order.finish();
		} else {
			// отправка информации пакета
			Main.client.g(
				order,
				order.orderPackage,
				null,
				new OrderNewFinishHandler(order)
			);
		}
	}

	@Override
	public void A(int statusCode, e[] headers, String responseString, Throwable throwable) {
		if (order.progressDialog.isShowing())
			order.progressDialog.dismiss();
		order.setResult(101);
		order.showToast(R.string.errorNoOrder);
		order.finish();
	}

}
