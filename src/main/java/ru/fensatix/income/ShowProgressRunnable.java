/*
 * Shows the referrals activity's progress dialog, with its content replaced by a bare ProgressBar.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class ShowProgressRunnable implements Runnable {
	final ReferralsResponse holder;

	ShowProgressRunnable(ReferralsResponse holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		holder.activity.progressDialog.show();
		holder.activity.progressDialog.setContentView(new ProgressBar(holder.activity));
	}
}
