/*
 * Handles the JSON reply to a claim on OrderNewWeb. A progress dialog is shown on start and
 * dismissed on every outcome, and the result is reported by toast.
 */
package ru.fensatix.income;

import android.view.View;

import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class OrderNewWebClaimHandler extends JsonHttpResponseHandler {
   final OrderNewWeb activity;

   @Override
   public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
      if (this.activity.progressDialog.isShowing()) {
          this.activity.progressDialog.dismiss();
      }
      // Network or HTTP failures show errorSend, and the claim dialog stays open.
      this.activity.showToast(R.string.errorSend);
   }

   @Override
   public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
      if (this.activity.progressDialog.isShowing()) {
          this.activity.progressDialog.dismiss();
      }
      // An "error" key shows the server's text and keeps the dialog open for another try.
      // Otherwise the dialog closes and btnClaim is hidden, so the order cannot be claimed twice.
      if (response.has("error")) {
         this.activity.showToast(response.optString("error"));
      } else {
         this.activity.dialog.dismiss();
         this.activity.findViewById(R.id.btnClaim).setVisibility(View.GONE);
         this.activity.showToast(R.string.claimSended);
      }
   }

   @Override
   public void onFinish() {
      // The isShowing guard skips the dismiss when a result callback has already closed the
      // dialog.
      if (this.activity.progressDialog.isShowing()) {
          this.activity.progressDialog.dismiss();
      }
   }

   @Override
   public void onStart() {
      this.activity.runOnUiThread(new OrderNewWebProgressRunnable(this));
   }

   OrderNewWebClaimHandler(OrderNewWeb activity) {
      this.activity = activity;
   }
}
