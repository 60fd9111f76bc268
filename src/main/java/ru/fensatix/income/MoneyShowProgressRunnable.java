/*
 * Shows the MoneyHistoryCallback activity's progress dialog with a bare ProgressBar; it must run
 * on the UI thread.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class MoneyShowProgressRunnable implements Runnable {
	final MoneyHistoryCallback callback;

	MoneyShowProgressRunnable(MoneyHistoryCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.activity.progressDialog.show();
		// Called after show so the ProgressBar replaces the default layout.
		callback.activity.progressDialog.setContentView(new ProgressBar(callback.activity));
	}
}
