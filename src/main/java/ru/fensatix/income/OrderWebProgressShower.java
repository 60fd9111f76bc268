package ru.fensatix.income;

import android.widget.ProgressBar;

class OrderWebProgressShower
	implements Runnable
{

	final OrderActiveHandler owner;

	OrderWebProgressShower(OrderActiveHandler orderactivehandler)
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
