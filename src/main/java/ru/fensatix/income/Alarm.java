/*
 * Handles a broadcast whose id_order extra holds an order id as a decimal string. It posts a
 * notification for that order, plays the default notification sound and briefly wakes the screen.
 * On Android O and newer it first creates a "default" channel and builds the notification on it.
 * The order id serves as both the PendingIntent request code and the notification id, so each
 * order has one notification and a repeat alarm replaces it. Tapping the notification opens Main
 * with open_active_order set to the id, clearing activities above an existing Main.
 */
package ru.fensatix.income;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.widget.RemoteViews;

import java.util.concurrent.TimeUnit;

public class Alarm extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        androidx.core.app.NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("default", context.getString(R.string.appName), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new androidx.core.app.NotificationCompat.Builder(context, "default");
        } else {
            builder = new androidx.core.app.NotificationCompat.Builder(context, null);
        }
        RemoteViews content = new RemoteViews(context.getPackageName(), R.layout.push);
        content.setTextViewText(R.id.txtText, context.getString(R.string.alarm));
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so the
        // id in the extra is current. An id_order that is not numeric throws NumberFormatException
        // here.
        builder.setContentIntent(PendingIntent.getActivity(context, Integer.parseInt(intent.getStringExtra("id_order")), new Intent(context, Main.class).putExtra("open_active_order", intent.getStringExtra("id_order")).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT));
        builder.setSmallIcon(R.drawable.img_notify);
        builder.setTicker(context.getString(R.string.appName));
        // The same custom layout serves as both the collapsed and the expanded view.
        builder.setCustomContentView(content);
        builder.setCustomBigContentView(content);
        builder.setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(Integer.parseInt(intent.getStringExtra("id_order")), builder.build());
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
        // The wake lock turns the screen on and is held for one second. The sleep blocks the
        // receiver's thread for that time, and an interrupt only cuts it short.
        PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, context.getPackageName());
        wakeLock.acquire();
        try {
            TimeUnit.SECONDS.sleep(1L);
        } catch (InterruptedException e) {
        }
        wakeLock.release();
    }
}
