/*
 * Handles the server reply for the OrderNewVk screen. On success it shows a status toast, may
 * schedule an Alarm broadcast for the order, and closes the screen. On failure it shows a no-order
 * error and closes the screen. Every path dismisses the progress dialog.
 */
package ru.fensatix.income;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class OrderNewResponse extends JsonHttpResponseHandler
{
    OrderNewResponse(OrderNewVk activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int code, Header[] headers, JSONObject data)
    {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();

        // Status "1" gives the OK message; any other or missing status gives the repost message.
        // The "alarm" value is seconds from now, so "3600" fires one hour later, and 1000L keeps
        // the product a long. The order id is also the PendingIntent request code, so each order
        // has its own alarm, and FLAG_CANCEL_CURRENT replaces an earlier alarm for the same order.
        activity.showToast("1".equals(data.optString("status")) ? R.string.orderStatusOK : R.string.orderRepostOk);

        // если пришёл сразу в следующий раз с alarm, сразу проставить его
        if (data.has("alarm"))
            ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Integer.parseInt(data.optString("alarm")) * 1000L, PendingIntent.getBroadcast(activity, Integer.parseInt(activity.getIntent().getStringExtra("id_order")), new Intent(activity, Alarm.class).putExtra("id_order", activity.getIntent().getStringExtra("id_order")), PendingIntent.FLAG_CANCEL_CURRENT));

        activity.finish();
    }

    @Override
    public void onFailure(int code, Header[] headers, String body, Throwable failure)
    {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();

        activity.showToast(activity.getString(R.string.errorNoOrder));
        activity.finish();
    }

    @Override
    public void onFinish() {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
    }

    final OrderNewVk activity;
}
