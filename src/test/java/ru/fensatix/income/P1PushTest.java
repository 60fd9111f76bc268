package ru.fensatix.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.P1EntryTest.next;
import static ru.fensatix.income.P1EntryTest.text;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * Pushes as Firebase delivers them to the service, and an order alarm as the system delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class P1PushTest
{
	static final Application APP = RuntimeEnvironment.getApplication();

	/** The notification's text and the screen its tap opens. */
	static Intent tap(int id, String shows) throws Exception
	{
		Notification notification = shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		assertEquals(shows, text(notification.contentView.apply(APP, new FrameLayout(APP)), R.id.txtText));
		notification.contentIntent.send();
		return next(Robolectric.buildActivity(Activity.class).get(), Main.class);
	}

	@Test
	public void pushWithTextNotifiesAndPostbackBroadcasts() throws Exception
	{
		Firebase firebase = Robolectric.setupService(Firebase.class);
		firebase.onMessageReceived(new RemoteMessage(Map.of("text", "Новые задания")));
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, tap(0, "Новые задания").getFlags() & 0x24000000);
		firebase.onMessageReceived(new RemoteMessage(Map.of("postback", "17")));
		List<Intent> broadcasts = shadowOf(APP).getBroadcastIntents();
		Intent postback = broadcasts.get(broadcasts.size() - 1);
		assertEquals("postback", postback.getAction());
		assertEquals("17", postback.getStringExtra("id"));
		assertEquals(1, shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void orderAlarmOpensMainWhichOpensTheOrderAfterLogin() throws Exception
	{
		TestServers.start();
		new Alarm().onReceive(APP, new Intent(APP, Alarm.class).putExtra("id_order", "7"));
		Intent open = tap(7, APP.getString(R.string.alarm));
		assertEquals("7", open.getStringExtra("open_active_order"));
		P1EntryTest.prefs().edit().putBoolean("policy", true).putBoolean("intro", true).commit();
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(APP).grantPermissions(P1EntryTest.PERMISSIONS);
		Main main = Robolectric.buildActivity(Main.class, open).setup().get();
		shadowOf(main).receiveResult(P1EntryTest.nextForResult(main, 202).intent, Activity.RESULT_OK, TestServers.account("p1-alarm"));
		TestServers.waitFor(() -> main.profileLoaded);
		assertEquals("7", next(main, OrderActive.class).getStringExtra("id_order"));
		// the order opens once: later logins find the extra used up
		assertFalse(main.getIntent().hasExtra("open_active_order"));
	}
}
