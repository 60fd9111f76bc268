/*
 * Shows OrderActiveHandler's activity dialog with a bare ProgressBar, set after show so it
 * replaces the default layout; it must run on the UI thread.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderActiveProgressShower
	implements Runnable
{

	final OrderActiveHandler owner;

	OrderActiveProgressShower(OrderActiveHandler orderactivehandler)
	{
		super();
		owner = orderactivehandler;
	}

	public void run()
	{
		owner.activity.progressDialog.show();
		owner.activity.progressDialog.setContentView(new ProgressBar(owner.activity));
	}
}
