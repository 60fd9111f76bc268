/*
 * Feeds Firebase payloads straight into the Firebase service, then inspects the shadow
 * notification manager and the broadcasts. A "text" payload posts notification 0, and tapping it
 * opens Main; a "postback" payload only broadcasts its id. The tap helper renders the
 * notification's content view to read its text, then sends its content intent.
 */
package ru.fensatix.income;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.TestServers.*;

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

/**
 * Pushes as Firebase delivers them to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	static final Application APP = RuntimeEnvironment.getApplication();

	/** The notification's text and the screen its tap opens. */
	static Intent tap(int id, String shows) throws Exception
	{
		Notification notification = shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		assertEquals(shows, text(notification.contentView.apply(APP, new FrameLayout(APP)), R.id.txtText));
		notification.contentIntent.send();
		return started(Robolectric.buildActivity(Activity.class).get(), Main.class);
	}

	@Test
	public void pushWithTextNotifiesAndPostbackBroadcasts() throws Exception
	{
		Firebase firebase = Robolectric.setupService(Firebase.class);
		firebase.onMessageReceived(new RemoteMessage(Map.of("text", "Новые задания")));
		// The mask keeps only the SINGLE_TOP and CLEAR_TOP bits, so both are required and any
		// other flags on the intent are ignored.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, tap(0, "Новые задания").getFlags() & 0x24000000);
		firebase.onMessageReceived(new RemoteMessage(Map.of("postback", "17")));
		List<Intent> broadcasts = shadowOf(APP).getBroadcastIntents();
		// The postback broadcast is the most recent one sent.
		Intent postback = broadcasts.get(broadcasts.size() - 1);
		assertEquals("postback", postback.getAction());
		assertEquals("17", postback.getStringExtra("id"));
		// Still one notification: the postback payload did not add one.
		assertEquals(1, shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
