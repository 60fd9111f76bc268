package ru.fensatix.income;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
  public void onMessageReceived(RemoteMessage remotemessage) {
    Map map = remotemessage.getData();
    if(map.containsKey("postback")) {
      Intent intent = new Intent();
      sendBroadcast(intent.setAction("postback").putExtra("id", (String)map.get("postback")));
    } else {
      androidx.core.app.NotificationCompat.Builder builder;
      if(Build.VERSION.SDK_INT >= 26) {
        ((NotificationManager)getSystemService("notification")).createNotificationChannel(new NotificationChannel("default", getString(R.string.appName), 3));
        builder = new androidx.core.app.NotificationCompat.Builder(this, "default");
      } else {
        builder = new androidx.core.app.NotificationCompat.Builder(this, null);
      }
      RemoteViews views = new RemoteViews(getPackageName(), R.layout.push);
      views.setTextViewText(R.id.txtText, (CharSequence)map.get("text"));
      builder.setContentIntent(PendingIntent.getActivity(this, 0, (new Intent(this, Main.class)).addFlags(0x24000000), 0x10000000));
      builder.setSmallIcon(R.drawable.img_notify);
      builder.setTicker(getString(R.string.appName));
      builder.setCustomContentView(views);
      builder.setCustomBigContentView(views);
      builder.setAutoCancel(true);
      ((NotificationManager)getSystemService("notification")).notify(0, builder.build());
      Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(2));
      if(ringtone != null)
        ringtone.play();
      PowerManager.WakeLock wakelock = ((PowerManager)getSystemService("power")).newWakeLock(0x1000001a, getPackageName());
      wakelock.acquire();
      try {
        TimeUnit.SECONDS.sleep(1L);
      }
      catch (InterruptedException interruptedexception) { }
      wakelock.release();
    }
  }

  @Override
  public void onNewToken(String s) {
    if(s != null) {
      PreferenceManager.getDefaultSharedPreferences(this).edit().putString("push", s).apply();
    }
  }
}
