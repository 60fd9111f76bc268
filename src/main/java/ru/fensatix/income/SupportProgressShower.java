/*
 * Runnable that shows the support screen's progress dialog with a bare spinner as its content;
 * SupportSendHandler posts it on the UI thread when a send starts.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class SupportProgressShower
	implements Runnable
{

	final SupportSendHandler owner;

	SupportProgressShower(SupportSendHandler supportsendhandler)
	{
		super();
		owner = supportsendhandler;
	}

	public void run()
	{
		owner.full.progressDialog.show();
		owner.full.progressDialog.setContentView(new ProgressBar(owner.full));
	}
}
