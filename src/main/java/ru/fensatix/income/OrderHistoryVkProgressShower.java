/*
 * Shows the history activity's progress dialog with a bare spinner while OrderHistoryVkHandler's
 * request runs; it touches views, so it must run on the UI thread.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderHistoryVkProgressShower
	implements Runnable
{

	final OrderHistoryVkHandler owner;

	OrderHistoryVkProgressShower(OrderHistoryVkHandler orderhistoryvkhandler)
	{
		super();
		owner = orderhistoryvkhandler;
	}

	public void run()
	{
		owner.activity.progressDialog.show();
		owner.activity.progressDialog.setContentView(new ProgressBar(owner.activity));
	}
}
