/*
 * Shows the user's withdrawal history. On creation it posts a signed request with no fields, only
 * the hash, to the money history script, and MoneyHistoryCallback handles the reply for this
 * screen. Tapping the header closes the screen, and onDestroy cancels its requests and closes the
 * progress dialog.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyHistory extends Activity
{ ProgressDialog progressDialog;
	Toast toast;
	JSONArray items;
	JSONObject info;

	AdapterView.OnItemClickListener itemClickListener = new MoneyHistoryItemClickListener(this);

	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

	    ((TextView)findViewById(R.id.header)).setText(R.string.moneyHistory);

	    progressDialog = new ProgressDialog(this);
		// не даём закрыть диалог случайно
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

	    Main.client.post(this, getString(R.string.urlServer) + "/app/money_history.php", Main.buildSignedParams(null), new MoneyHistoryCallback(this));
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.header:
			{
				finish();
				break;
			}
		}
	}

	protected void onDestroy()
    {
		Main.client.cancelRequests(this, true);
		if (progressDialog.isShowing()) progressDialog.dismiss();

        super.onDestroy();
    }
}
