/*
 * Shows the web client's dialog and centres its message text, run as a posted task.
 */
package ru.fensatix.income;

import android.view.Gravity;
import android.widget.TextView;

class SslDialogTask implements Runnable {

	final OrderActiveVkWebClient client;

	SslDialogTask(OrderActiveVkWebClient client){
		this.client = client;
	}

	@Override
	public void run() {
		client.holder.activity.dialog.show();

		// Looked up after show, since the dialog's content views are created when it is shown.
		TextView textView = (TextView) client.holder.activity.dialog.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
	}

}
