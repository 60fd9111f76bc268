/*
 * Handles the JSON reply for one finished order on OrderHistoryWeb. On failure it sets result code
 * 101, shows a centered errorServer toast and closes the screen. On success it inflates order_web
 * and fills it read-only from the JSON: the ID comes from the intent, and date, title, price,
 * text, thumbnail, time, open flag and status come from the reply. Every callback dismisses the
 * progress dialog only while it is showing, and onStart posts the runnable that opens it.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import androidx.core.content.ContextCompat;

class OrderHistoryResponseHandler extends JsonHttpResponseHandler {
   final OrderHistoryWeb activity;

   @Override
   public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
      if (activity.progressDialog.isShowing()) {
          activity.progressDialog.dismiss();
      }
      // The result is set before finish so that the launching activity receives code 101.
      activity.setResult(101);
      // Any earlier toast is cancelled first, so messages replace each other instead of queueing.
      if (activity.toast != null) {
          activity.toast.cancel();
      }
      activity.toast = Toast.makeText(activity, activity.getString(R.string.errorServer), Toast.LENGTH_SHORT);
      int value = android.R.id.message;
      View toastView = activity.toast.getView();
      // android.R.id.message is the TextView inside the toast's default view, and its text is
      // centered.
      TextView messageView = (TextView) toastView.findViewById(value);
      messageView.setGravity(Gravity.CENTER);
      activity.toast.show();
      activity.finish();
   }

   @Override
   public void onSuccess(int statusCode, Header[] headers, JSONObject jsonobject) {
      int value;
      if (activity.progressDialog.isShowing()) {
          activity.progressDialog.dismiss();
      }
      // The layout is inflated only here, so every findViewById below must come after this call.
      activity.setContentView(R.layout.order_web);
      ((TextView) activity.findViewById(R.id.header)).setText(R.string.orderHistory);
      activity.findViewById(R.id.txtAlert).setVisibility(8);
      ((TextView)activity.findViewById(R.id.txtId)).setText(activity.getString(R.string.orderId) + activity.getIntent().getStringExtra("id_order"));
      ((TextView)activity.findViewById(R.id.txtDate)).setText(activity.getString(R.string.orderDateEnd) + jsonobject.optString("date"));
      ((TextView)activity.findViewById(R.id.txtTitle)).setText(jsonobject.optString("title"));
      ((TextView)activity.findViewById(R.id.txtPrice)).setText(jsonobject.optString("price") + activity.getString(R.string.rub));
      ((TextView)activity.findViewById(R.id.txtText)).setText(Html.fromHtml(jsonobject.optString("text")));
      activity.findViewById(R.id.txtText).setEnabled(false);
      // A thumbnail is handled in one of three ways. With no URL, the view is shown and the loader
      // hidden. A cached URL is shown at once. Otherwise OrderHistoryThumbnailTask loads it with
      // limits 0 and 0, so without scaling, and the task is tracked in activity.tasks.
      if (!jsonobject.optString("thumbnail").isEmpty()) {
         if (!activity.bitmapCache.containsKey(jsonobject.optString("thumbnail"))) {
             activity.tasks.add(new OrderHistoryThumbnailTask(activity).execute(activity.findViewById(R.id.thumbnail), jsonobject.optString("thumbnail"), activity.findViewById(R.id.loader), 0, 0));
         } else {
            ((ImageView)this.activity.findViewById(R.id.thumbnail)).setImageBitmap((Bitmap) this.activity.bitmapCache.get(jsonobject.optString("thumbnail")));
            this.activity.findViewById(R.id.thumbnail).setVisibility(0);
            this.activity.findViewById(R.id.loader).setVisibility(8);
         }
      } else {
         this.activity.findViewById(R.id.thumbnail).setVisibility(0);
         this.activity.findViewById(R.id.loader).setVisibility(8);
      }
      // optString gives "" for a missing key, so only an explicit "0" leaves descrOpen unchanged.
      // For example, "30" becomes descrWebTime1 + "30" + descrWebTime2.
      if (!jsonobject.optString("time").equals("0")) {
         ((TextView)this.activity.findViewById(R.id.descrOpen)).setText(this.activity.getString(R.string.descrWebTime1) + jsonobject.optString("time") + this.activity.getString(R.string.descrWebTime2));
      }
      // A past order offers no actions, so both buttons are hidden.
      this.activity.findViewById(R.id.btnOpen).setVisibility(8);
      this.activity.findViewById(R.id.btnClaim).setVisibility(8);
      // An open value of "2" shows check_done, and any other value shows check.
      if (jsonobject.optString("open").equals("2")) {
          value = R.drawable.check_done;
      } else {
          value = R.drawable.check;
      }
      ((ImageView)activity.findViewById(R.id.checkOpen)).setImageResource(value);
      activity.findViewById(R.id.txtStatus).setVisibility(0);
      // Status "3" shows orderStatusRemoved in main3 and reveals descrStatus. Status "2" shows
      // orderStatusDied in main3. Any other value leaves txtStatus visible with its layout text.
      if (jsonobject.optString("status").equals("3")) {
         ((TextView) activity.findViewById(R.id.txtStatus)).setText(R.string.orderStatusRemoved);
         TextView removedStatusView = (TextView) activity.findViewById(R.id.txtStatus);
         int color = ContextCompat.getColor(activity, R.color.main3);
         removedStatusView.setTextColor(color);
         activity.findViewById(R.id.descrStatus).setVisibility(0);
      } else if (jsonobject.optString("status").equals("2")) {
         ((TextView) activity.findViewById(R.id.txtStatus)).setText(R.string.orderStatusDied);
         TextView diedStatusView = (TextView)activity.findViewById(R.id.txtStatus);
         int color = ContextCompat.getColor(activity, R.color.main3);
         diedStatusView.setTextColor(color);
      }
   }

   @Override
   public void onFinish() {
      // The isShowing guard skips the dismiss when onSuccess or onFailure has already closed the
      // dialog.
      if (activity.progressDialog.isShowing()) {
          activity.progressDialog.dismiss();
      }
   }

   @Override
   public void onStart() {
       // The progress dialog is shown through runOnUiThread, so the call works from any thread.
       activity.runOnUiThread(new OrderHistoryWebProgressRunnable(this));
   }

   OrderHistoryResponseHandler(OrderHistoryWeb that) {
      this.activity = that;
   }
}
