/*
 * Handles the reply to sending a message from a SupportFull screen, sharing that screen's progress
 * dialog with SupportProgressShower. Every outcome dismisses the dialog if it is still shown, and
 * a failed request shows an errorSend toast. A reply with an error key hides the send block and
 * shows that error text as a centred toast. Any other reply is taken as the sent message and
 * appended to items; the input text, attachment preview and currentImage are then cleared.
 */
package ru.fensatix.income;

import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class SupportSendHandler extends JsonHttpResponseHandler
{
	final SupportFull full;


	SupportSendHandler(SupportFull supportfull)
	{
		super();
		full = supportfull;
	}

	// Request started: show the progress dialog
	@Override
	public void onStart()
	{
		full.runOnUiThread(new SupportProgressShower(this));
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
		full.showToast(R.string.errorSend);
	}

	// Request succeeded: append the sent message or show the server's error
	@Override
	public void onSuccess(int i, Header headers[], JSONObject jsonobject)
	{
		if(full.progressDialog.isShowing())
			full.progressDialog.dismiss();
		if(jsonobject.has("error"))
		{
			full.findViewById(R.id.blockSend).setVisibility(8);
			String s = jsonobject.optString("error");
			// As elsewhere, the previous toast is cancelled and the new one kept on the screen so
			// the next message replaces it.
			if(full.toast != null)
				full.toast.cancel();
			((TextView)(full.toast = Toast.makeText(full, s, 0)).getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
			full.toast.show();
		} else
		{
			((TextView)full.findViewById(R.id.txtMess)).setText("");
			full.findViewById(R.id.imgAttach).setVisibility(8);
			full.findViewById(R.id.btnAttach).setVisibility(0);
			full.currentImage = null;
			// The reply object itself becomes the new row; items is non-null here because
			// SupportFullHandler sets it to at least an empty array on load.
			full.items.put(jsonobject);
			full.adapter.notifyDataSetChanged();
			full.listView.setSelection(full.items.length());
		}
	}
}
