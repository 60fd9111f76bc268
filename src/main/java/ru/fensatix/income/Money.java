/*
 * Lets the user withdraw their balance. Tapping a payout method opens a dialog for that method's
 * account and amount. The send button checks the input and then starts a reCAPTCHA check, whose
 * listeners carry the withdrawal on. maxMoney comes from the launching intent; it both prefills
 * and caps the amount. The dialog's inputs are kept in fields so the send handler can read them.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import com.google.android.gms.tasks.Task;

public class Money extends Activity
{ ProgressDialog progressDialog;

	SharedPreferences prefs;

	AlertDialog dialog;
	EditText accountInput, moneyInput;
	/**
	 * Payout method parsed from the tapped view's tag; it selects the dialog layout and the stored
	 * account key.
	 */
	int selectedType;
	/**
	 * Balance passed by Main as the "money" extra. It is 0 when the extra is absent, and then
	 * every nonzero amount is refused.
	 */
	float maxMoney;
	Toast toast;

	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money);

	    prefs = PreferenceManager.getDefaultSharedPreferences(this);

		progressDialog = new ProgressDialog(this);
		// не даём закрыть диалог случайно
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

	    // максимальная сумма для вывода
	    maxMoney = getIntent().getFloatExtra("money", 0);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnHistory:
			{
				if (isOnline()) startActivity(new Intent(this, MoneyHistory.class));
				else showToastRes(R.string.errorInet);
				break;
			}
			// вывод средств
			case R.id.btnSend:
			{
				// номер телефона или лицевой счёт
				if (accountInput.getText().toString().trim().isEmpty())
				{
					// Checks run in order: account text, then a nonzero amount, then the balance
					// limit, then the network, and the first failure shows its toast. Type 0 asks
					// for a phone number and other types for an account, so the error names the
					// right field.
					showToastRes(selectedType == 0 ? R.string.errorMobile : R.string.errorAccount);
				} else if (moneyInput.getText().toString().trim().isEmpty() || Float.parseFloat(moneyInput.getText().toString().trim()) == 0)
				{
					showToastRes(R.string.errorMoney);
				} else if (Float.parseFloat(moneyInput.getText().toString().trim()) > maxMoney)
				{
					// The limit is shown with two decimals: a balance of 150.5 reads as 150.50.
					showToast(getString(R.string.errorMoneyLimit) + String.format(Locale.US, "%.2f", maxMoney) + getString(R.string.rub));
				} else if (isOnline())
				{
					// проверка reCAPTCHA, дальше работают слушатели результата
					Task task = com.google.android.gms.safetynet.SafetyNet.getClient(this).verifyWithRecaptcha(getString(R.string.recaptcha_public_key));
					// Both listeners are tied to this activity, so they are removed if it stops
					// before the check finishes.
					task.addOnSuccessListener(this, new MoneyCaptchaSuccessListener(this));
					task.addOnFailureListener(this, new RecaptchaFailureListener(this));
				}
				else showToastRes(R.string.errorInet);
				break;
			}
			case R.id.header:
			{
				finish();
				break;
			}
			// диалог ввода информации
			default:
			{
				// A tag of "1" opens layout dialog_money1 and prefills the account from preference
				// moneyAccount1.
				selectedType = Integer.parseInt(v.getTag().toString());

				View dialogView = getLayoutInflater().inflate(getResources().getIdentifier("dialog_money" + selectedType, "layout", getPackageName()), null, false);

				accountInput = (EditText)dialogView.findViewById(R.id.txtAccount);
				moneyInput = (EditText)dialogView.findViewById(R.id.txtMoney);
				// предыдущее сохранённое значение
				accountInput.setText(prefs.getString("moneyAccount" + selectedType, ""));
				accountInput.addTextChangedListener(new AccountTextWatcher(this));
				// Locale.US keeps a decimal point, so Float.parseFloat in the send checks can read
				// the prefilled text back.
				moneyInput.setText(String.format(Locale.US, "%.2f", maxMoney));

				dialog = new AlertDialog.Builder(this).setView(dialogView).create();
				dialog.show();
			}
		}
	}

	void showToastRes(int resource)
	{
		if (toast != null) toast.cancel();
		toast = Toast.makeText(this, getString(resource), Toast.LENGTH_SHORT);
		((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		toast.show();
	}

	void showToast(String message)
	{
		if (toast != null) toast.cancel();
		toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		toast.show();
	}

	// проверка наличия соединения
	boolean isOnline()
	{
		NetworkInfo info = ((ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

		return info != null && info.isConnected();
	}

	protected void onDestroy()
    {
		// Cancels only the requests this screen started on the shared client.
		Main.client.cancelRequests(this, true);
		if (progressDialog.isShowing()) progressDialog.dismiss();

        super.onDestroy();
    }
}
