/*
 * Handles push messages. A message with a "postback" key is rebroadcast inside the app as a
 * "postback" intent whose "id" extra carries the value. Any other message becomes a notification
 * with a custom layout filled from its "text" value, then the default notification sound plays and
 * the screen wakes for about a second. New registration tokens are stored in the default
 * preferences under "push".
 */
package ru.fensatix.income;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Firebase extends FirebaseMessagingService {
  public Firebase() {
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Map data = remoteMessage.getData();
    if(data.containsKey("postback")) {
      sendBroadcast(new Intent().setAction("postback").putExtra("id", (String)data.get("postback")));
    } else {
      androidx.core.app.NotificationCompat.Builder builder;
      // From Android O every notification needs a channel, so "default" is created before the
      // builder uses it.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("default", getString(R.string.appName), NotificationManager.IMPORTANCE_DEFAULT));
        builder = new androidx.core.app.NotificationCompat.Builder(this, "default");
      } else {
        builder = new androidx.core.app.NotificationCompat.Builder(this, null);
      }
      RemoteViews views = new RemoteViews(getPackageName(), R.layout.push);
      views.setTextViewText(R.id.txtText, (CharSequence)data.get("text"));
      // Tapping the notification opens Main and reuses an instance already on the stack.
      // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0.
      builder.setContentIntent(PendingIntent.getActivity(this, 0, (new Intent(this, Main.class)).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT));
      builder.setSmallIcon(R.drawable.img_notify);
      builder.setTicker(getString(R.string.appName));
      builder.setCustomContentView(views);
      builder.setCustomBigContentView(views);
      builder.setAutoCancel(true);
      ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
      Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      if(ringtone != null)
        ringtone.play();
      // This turns the screen on, holds the lock for about one second on the message thread, then
      // releases it. An interrupt only shortens the wait.
      PowerManager.WakeLock wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getPackageName());
      wakeLock.acquire();
      try {
        TimeUnit.SECONDS.sleep(1L);
      }
      catch (InterruptedException interruptedexception) { }
      wakeLock.release();
    }
  }

  @Override
  public void onNewToken(String token) {
    if(token != null) {
      PreferenceManager.getDefaultSharedPreferences(this).edit().putString("push", token).apply();
    }
  }
}
