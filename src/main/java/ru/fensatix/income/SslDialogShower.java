package ru.fensatix.income;

import android.widget.TextView;

class SslDialogShower
	implements Runnable
{

	final OrderWebViewClient owner;

	SslDialogShower(OrderWebViewClient orderwebviewclient)
	{
		super();
		owner = orderwebviewclient;
	}

	public void run()
	{
		owner.owner.activity.dialog.show();
		((TextView)owner.owner.activity.dialog.findViewById(android.R.id.message)).setGravity(17);
	}
}
