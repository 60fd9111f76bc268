/*
 * Shows the spinner for an OrderActiveEndCallback, reaching the dialog through
 * callback.owner.activity; it must run on the UI thread.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderActiveEndProgressRunnable implements Runnable {
	/**
	 * Kept only to reach the activity's dialog.
	 */
	final OrderActiveEndCallback callback;

	OrderActiveEndProgressRunnable(OrderActiveEndCallback orderActiveEndCallback)
	{
		super();
		callback = orderActiveEndCallback;
	}

	@Override
	public void run()
	{
		// Showing first lets the dialog build its default layout. The bare ProgressBar then
		// replaces it.
		callback.owner.activity.progressDialog.show();
		callback.owner.activity.progressDialog.setContentView(new ProgressBar(callback.owner.activity));
	}
}
