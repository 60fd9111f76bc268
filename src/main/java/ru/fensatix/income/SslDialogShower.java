/*
 * Runnable posted to the UI thread that shows the SSL dialog stored on the order activity and
 * centres its message text. The dialog must be built before it runs.
 */
package ru.fensatix.income;

import android.view.Gravity;
import android.widget.TextView;

class SslDialogShower
	implements Runnable
{

	final OrderWebViewClient owner;

	SslDialogShower(OrderWebViewClient owner)
	{
		super();
		this.owner = owner;
	}

	public void run()
	{
		owner.owner.activity.dialog.show();
		((TextView)owner.owner.activity.dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}
}
