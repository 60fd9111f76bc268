package ru.fensatix.income;

import c.a.a.a.e;
import b.c.a.a.i;

class OrderNewFinishHandler extends i {

	final OrderNew order;

	OrderNewFinishHandler(OrderNew order){
		this.order = order;
	}

	@Override
	public void u(int statusCode, e[] headers, byte[] response) {
		if (order.progressDialog.isShowing())
			order.progressDialog.dismiss();

		order.finish();
	}

	@Override
	public void s(int statusCode, e[] headers, byte[] errorResponse, Throwable throwable) {
		if (order.progressDialog.isShowing())
			order.progressDialog.dismiss();

		order.finish();
	}

}
