/*
 * Shows the OrderNew progress dialog as a bare spinner; it is posted from NewOrderHandler.onStart.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class ShowProgressTask implements Runnable {

	final NewOrderHandler handler;

	ShowProgressTask(NewOrderHandler handler){
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.order.progressDialog.show();
		handler.order.progressDialog
			.setContentView(new ProgressBar(handler.order));
	}

}
