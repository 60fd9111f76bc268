/*
 * Lists the user's support tickets and reloads them when a new ticket is created. onCreate sets up
 * a non-cancelable progress dialog and a click listener, then calls loadTickets. loadTickets posts
 * a signed request whose reply goes to SupportResponseHandler, which fills items and attaches the
 * list adapter. onActivityResult repeats that load after a FAQ screen returns RESULT_OK for
 * request 100. onDestroy cancels this screen's requests so that no reply arrives after the screen
 * is gone.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;

/**
 * The user's support tickets. A tap opens the ticket; a new one is asked from the FAQ screen.
 */
public class Support extends Activity {

  /**
   * Stays null until the first reply; SupportResponseHandler sets it to the reply's "items" array,
   * or to an empty array when that key is absent.
   */
  JSONArray items;
  ProgressDialog progressDialog;
  Toast toast;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.support);
    progressDialog = new ProgressDialog(this);
    // The dialog can be closed neither by Back nor by a touch outside, so only the response
    // handler's dismiss calls remove it.
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    ((ListView)findViewById(R.id.list)).setOnItemClickListener(new SupportItemClickListener(this));
    loadTickets();
  }

  void loadTickets() {
    // The same call serves the first load and every reload, each with a new handler bound to this
    // screen.
    Main.client.post(this, getString(R.string.urlServer) + "/app/support.php", Main.buildSignedParams(null), new SupportResponseHandler(this));
  }

  // 100 с RESULT_OK: из FAQ создано новое обращение
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(resultCode == RESULT_OK && requestCode == 100)
      loadTickets();
  }

  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.header:
        finish();
        return;

      case R.id.btnNew:
        // The FAQ is shown first; its OK button's listener takes the user on toward creating a
        // ticket.
        new AlertDialog.Builder(this).setMessage(R.string.supportFaq).setPositiveButton(R.string.ok, new SupportFaqClickListener(this)).show();
        return;
    }
  }

  protected void onDestroy() {
    // Passing this context with true cancels its pending requests and interrupts running ones, so
    // their handlers do not touch a destroyed screen.
    Main.client.cancelRequests(this, true);
    if(progressDialog.isShowing())
      progressDialog.dismiss();
    super.onDestroy();
  }

  boolean isNetworkAvailable() {
    NetworkInfo networkInfo = ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  /**
   * The previous toast is cancelled so that quick repeated errors replace one another instead of
   * queuing.
   */
  void showToast(int resId) {
    if(toast != null)
      toast.cancel();
    toast = Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT);
    ((TextView)toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    toast.show();
  }
}
