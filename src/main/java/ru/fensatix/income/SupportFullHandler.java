/*
 * Handles the JSON reply that loads a support ticket into a SupportFull screen. Start shows a
 * spinner dialog on the UI thread, and each outcome dismisses it if it is still shown. Failure
 * shows a server-error toast. Success stores the items array and advisor on the screen, refreshes
 * the adapter, scrolls to the end, and reveals the send block unless status is 2.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class SupportFullHandler extends JsonHttpResponseHandler
{
	final SupportFull full;


	SupportFullHandler(SupportFull supportfull)
	{
		super();
		full = supportfull;
	}

	// Request started: show the progress dialog
	@Override
	public void onStart()
	{
		full.runOnUiThread(( new Runnable()
		{

			public void run()
			{
				full.progressDialog.show();
				full.progressDialog.setContentView(new ProgressBar(full));
			}
		} ));
	}

	// Request finished
	@Override
	public void onFinish()
	{
		if(full.progressDialog.isShowing())
			full.progressDialog.dismiss();
	}

	// Request failed
	@Override
	public void onFailure(int i, Header headers[], String s, Throwable throwable)
	{
		if(full.progressDialog.isShowing())
			full.progressDialog.dismiss();
		full.showToast(R.string.errorServer);
	}

	// Request succeeded: show the messages of the ticket
	@Override
	public void onSuccess(int i, Header headers[], JSONObject jsonobject)
	{
		if(full.progressDialog.isShowing())
			full.progressDialog.dismiss();
		full.items = jsonobject.optJSONArray("items");
		// A missing items array becomes an empty one, so the adapter and the later appends in
		// SupportSendHandler always have an array.
		if(full.items == null) full.items = new JSONArray();
		full.advisor = jsonobject.optString("advisor");
		full.adapter.notifyDataSetChanged();
		// Selecting position items.length() scrolls the list to its last row.
		full.listView.setSelection(full.items.length());
		if(!jsonobject.optString("status").equals("2"))
		{
			full.findViewById(R.id.blockSend).setVisibility(0);
		}
	}
}
