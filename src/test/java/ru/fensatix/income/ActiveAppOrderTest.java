/*
 * Runs an app order through OrderActive against the test servers. The flows are install and open
 * under the overlay countdown, finding the app through the store search, rating and the last day's
 * open, and the failure paths. Each test first creates a user, takes a catalogue order through the
 * server and installs fake packages. It then drives the screen by clicks, pause and resume, and
 * real-time waits on the main looper. Started activities, started and stopped services, the
 * scheduled alarm, toasts and result codes are read back through Robolectric shadows.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.ActiveTest.*;
import static ru.fensatix.income.TestServers.*;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

/** An app order's steps in OrderActive, under ActivityWatchTask's overlay countdown. */
@RunWith(RobolectricTestRunner.class)
public class ActiveAppOrderTest
{
	/**
	 * These are the package names of the two fake apps that the tests install and remove.
	 */
	static final String WEATHER = "com.example.weather", NOTES = "com.example.notes";

	@AfterClass
	public static void normalCatalogue()
	{
		// Clears the catalogue system property that the tests set, so later test classes see the
		// default catalogue.
		System.clearProperty("server.catalogue");
	}

	@Test
	public void openRunsUnderTheCountdownThenPaysAndSetsTheReminder() throws Exception
	{
		user();
		String id = take("order_start", "1");
		install(WEATHER);
		// The Active list must show the app order's title before the test goes on.
		Active active = active(APP);
		OrderActive order = screen(OrderActive.class, tap(active, APP));
		// The installed app is confirmed at once (install, then the tracker), and open is next.
		waitFor(() -> shown(order, R.id.btnOpen) && done(order, R.id.checkInstall));
		assertFalse(done(order, R.id.checkOpen));
		assertTrue(shown(order, R.id.blockDay2));
		assertFalse(shown(order, R.id.btnOpenDay2));
		order.findViewById(R.id.btnOpen).performClick();
		// Open launches the installed app by its package.
		assertEquals(WEATHER, shadowOf(order).getNextStartedActivity().getPackage());
		Intent overlay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Overlay.class.getName(), overlay.getComponent().getClassName());
		// The countdown is in seconds, the same unit as the 3605 used below.
		assertEquals(20, overlay.getIntExtra("time", 0));
		// The overlay reads what is left as d:hh:mm:ss; an hour and five seconds is 1:00:05.
		Overlay shown = Robolectric.buildService(Overlay.class, new Intent(overlay).putExtra("time", 3605)).create().startCommand(0, 1).get();
		assertEquals(order.getString(R.string.orderTime) + "1:00:05", text(shown.overlayView, R.id.txtTime));
		// This waits up to 30 real seconds, which is longer than the 20-second countdown.
		waitFor(30, () -> done(order, R.id.checkOpen));
		assertFalse(shown(order, R.id.btnOpen));
		assertTrue(shown(order, R.id.dateDay2));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) order.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getStringExtra("id_order"));
		// 86000 seconds is just under a day of 86,400 seconds, which leaves some slack for the
		// time the test itself takes.
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 86000 * 1000L);
		// Back on Main the balance holds install and open: two thirds of 4.00.
		back(main);
		// Two thirds of 4.00 is 2.666…, and the balance must show 2.66, so the amount is cut
		// rather than rounded up to 2.67.
		assertTrue(text(main, R.id.txtMoney).contains("2.66"));
	}

	@Test
	public void findOpensTheStoreSearchAndIsConfirmedOnReturn() throws Exception
	{
		user();
		String id = take("order_start", "2");
		// The controller is kept so that the test can pause and resume the screen, as if returning
		// from the store.
		ActivityController<OrderActive> controller = Robolectric.buildActivity(OrderActive.class, new Intent(RuntimeEnvironment.getApplication(), OrderActive.class).putExtra("id_order", id)).setup();
		OrderActive order = controller.get();
		// The wait includes a cached thumbnail, because the overlay started by find receives that
		// bitmap.
		waitFor(() -> order.findViewById(R.id.btnFind) != null && !order.thumbnailCache.isEmpty());
		assertTrue(shown(order, R.id.btnFind) && shown(order, R.id.txtFind) && !shown(order, R.id.btnInstall) && !shown(order, R.id.btnOpen));
		order.findViewById(R.id.btnFind).performClick();
		// The search text is Uri-encoded into the market search query.
		assertEquals("market://search?q=" + Uri.encode("простые заметки"), shadowOf(order).getNextStartedActivity().getData().toString());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getParcelableExtra("bitmap") instanceof Bitmap);
		install(NOTES);
		// After a resume the screen stops the overlay and finds the newly installed package.
		controller.pause().resume();
		assertEquals(Overlay.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		waitFor(() -> shown(order, R.id.btnOpen) && done(order, R.id.checkFind));
	}

	@Test
	public void rateOpensTheStoreThenTheLastDayFinishesTheOrder() throws Exception
	{
		user();
		// This replaces the catalogue that user() set, for this test only.
		catalogue(2, "3");
		String id = take("order_start", "2");
		install(NOTES);
		// Install and open are done on the server, so the screen opens straight at the rate step.
		call("order_active", "id_order", id, "action", "install");
		call("order_active", "id_order", id, "action", "open");
		OrderActive order = screen(OrderActive.class, id);
		// Right after open: rate is due, day 3 is dated, and the bonus second open is offered.
		assertTrue(shown(order, R.id.btnRate) && shown(order, R.id.btnOpen2) && shown(order, R.id.dateDay3));
		assertFalse(shown(order, R.id.btnOpenDay3));
		order.findViewById(R.id.btnRate).performClick();
		assertEquals("market://details?id=" + NOTES, shadowOf(order).getNextStartedActivity().getData().toString());
		// Rating opens the store page without starting an overlay.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		waitFor(10, () -> done(order, R.id.checkRate));
		assertTrue(shown(order, R.id.btnOpenDay3));
		order.findViewById(R.id.btnOpenDay3).performClick();
		// The day 3 open uses a 10-second countdown instead of the first open's 20.
		assertEquals(10, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getIntExtra("time", 0));
		// The 15-second wait is longer than the 10-second countdown.
		waitFor(15, order::isFinishing);
		assertEquals(order.getString(R.string.orderStatusOK), toast());
		// Result 102 also closes the Active list, as ActiveTest checks.
		assertEquals(102, shadowOf(order).getResultCode());
	}

	@Test
	public void openStopsAtHomeAndNeedsTheAppAndTheOrder() throws Exception
	{
		user();
		// An order id the server does not know closes the screen with result 101 and a toast.
		OrderActive gone = screen(OrderActive.class, "999999");
		assertTrue(gone.isFinishing());
		assertEquals(101, shadowOf(gone).getResultCode());
		assertEquals(gone.getString(R.string.errorNoOrder), toast());
		String id = take("order_start", "1");
		install(WEATHER);
		ActivityController<OrderActive> controller = Robolectric.buildActivity(OrderActive.class, new Intent(RuntimeEnvironment.getApplication(), OrderActive.class).putExtra("id_order", id)).setup();
		OrderActive order = controller.get();
		waitFor(() -> order.findViewById(R.id.btnOpen) != null && shown(order, R.id.btnOpen));
		// Without the overlay permission the countdown still runs, unseen; going home ends it unpaid.
		ShadowSettings.setCanDrawOverlays(false);
		order.findViewById(R.id.btnOpen).performClick();
		assertEquals(order.getString(R.string.error_permission_overlay), toast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName(HOME, HOME + ".Launcher");
		// The running tasks are faked so that the home launcher appears to be in front, which ends
		// the countdown.
		shadowOf((ActivityManager) order.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
		// A null tickTask shows that the countdown was stopped before it paid.
		waitFor(5, () -> order.tickTask == null);
		// An app removed meanwhile cannot be opened.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(WEATHER);
		// The resume makes the screen check the installed packages again.
		controller.pause().resume();
		order.findViewById(R.id.btnOpen).performClick();
		assertEquals(order.getString(R.string.errorNoApp), toast());
	}
}
