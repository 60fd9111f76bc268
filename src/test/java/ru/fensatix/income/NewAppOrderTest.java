/*
 * Tests of the app-order screen `OrderNew`, opened from the orders list through the `OrdersTest`
 * helpers. Install opens the store page. When the screen is resumed after the app has been
 * installed, the install is reported to the backend and one post reaches the tracker. An app
 * already installed before the screen opens is refused with result 103, which makes the list
 * rescan. Find opens a store search and starts the `Overlay` service, which keeps running until
 * the launcher is in front.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.OrdersTest.*;
import static ru.fensatix.income.TestServers.*;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import server.Backend;

/** An app order installed from the store, or found by its search with the overlay. */
@RunWith(RobolectricTestRunner.class)
public class NewAppOrderTest
{
	@Test
	public void installReportsTheInstallAndTheTracker() throws Exception
	{
		user("p2");
		ActivityController<OrderNew> screen = screen(orders(WEATHER, NOTES, PARTNER), WEATHER, OrderNew.class);
		OrderNew order = screen.get();
		order.findViewById(R.id.btnInstall).performClick();
		// The store is started asynchronously, so the test waits for the intent before reading it.
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		assertEquals("market://details?id=com.example.weather", shadowOf(order).getNextStartedActivity().getDataString());
		assertEquals(order.getString(R.string.orderActivated), toast());
		// Result 102 is already set when the order is activated, before anything is installed.
		assertEquals(102, shadowOf(order).getResultCode());
		// The screen is stopped while the app is installed and then restarted. The count taken in
		// between is the baseline, because counts from earlier tests persist.
		screen.pause().stop();
		install("com.example.weather");
		int hits = trackerHits("1");
		screen.restart().resume();
		waitFor(() -> trackerHits("1") == hits + 1);
		waitFor(order::isFinishing);
		// The first active job is this order. An empty action only reads back its state, whose
		// `install` field must read `2`.
		String job = call("active").optJSONArray("items").optJSONObject(0).optString("id");
		assertEquals("2", call("order_active", "id_order", job, "action", "").optString("install"));
	}

	/** The backend's count of tracker posts for an order (the backend outlives a class when the sandbox is reused). */
	static int trackerHits(String id)
	{
		try
		{
			// Both fields are private. `running` is static and holds the backend instance whose
			// map is read.
			java.lang.reflect.Field running = Backend.class.getDeclaredField("running"), hits = Backend.class.getDeclaredField("trackerHits");
			running.setAccessible(true);
			hits.setAccessible(true);
			// An order with no tracker post yet counts as 0.
			return ((Map<String, Integer>) hits.get(running.get(null))).getOrDefault(id, 0);
		}
		catch (ReflectiveOperationException e)
		{
			// Any reflection failure becomes an `AssertionError`, so it fails the test.
			throw new AssertionError(e);
		}
	}

	/** Installed after the list was read: the screen says so and closes with 103, and the list rescans. */
	@Test
	public void anAppInstalledBeforeIsRefused() throws Exception
	{
		user("p2");
		Orders orders = orders(WEATHER, NOTES, PARTNER);
		// The install happens after the list was read, so the list still offers the order when it
		// is tapped.
		install("com.example.weather");
		Intent intent = tap(orders, WEATHER);
		OrderNew order = Robolectric.buildActivity(OrderNew.class, intent).setup().get();
		waitFor(order::isFinishing);
		assertEquals(order.getString(R.string.errorInstalledBefore), toast());
		assertEquals(103, shadowOf(order).getResultCode());
		// Delivering 103 back to Orders makes the list rescan, and the weather order drops out.
		shadowOf(orders).receiveResult(intent, 103, null);
		shows(orders, NOTES, PARTNER);
	}

	@Test
	public void findShowsTheOverlayUntilTheLauncherIsInFront() throws Exception
	{
		user("p2");
		ActivityController<OrderNew> screen = screen(orders(WEATHER, NOTES, PARTNER), NOTES, OrderNew.class);
		OrderNew order = screen.get();
		// Find is tapped only once the thumbnail has loaded. The overlay intent must then carry a
		// `Bitmap` extra.
		waitFor(() -> ((ImageView) order.findViewById(R.id.thumbnail)).getDrawable() != null);
		order.findViewById(R.id.btnFind).performClick();
		waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		// The search query is the URI-encoded find key.
		assertEquals("market://search?q=" + Uri.encode("простые заметки"), shadowOf(order).getNextStartedActivity().getDataString());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent overlay = app.getNextStartedService();
		assertEquals(Overlay.class.getName(), overlay.getComponent().getClassName());
		assertTrue(overlay.getParcelableExtra("bitmap") instanceof Bitmap);
		screen.pause().stop();
		while (app.getNextStoppedService() != null);
		// The drain just before this step throws away stops left over from earlier, so only a
		// later stop counts. While the store is in front, 1.5 s pass with no stop.
		front("com.android.vending");
		Thread.sleep(1500);
		assertNull(app.getNextStoppedService());
		front(HOME);
		Intent[] stopped = new Intent[1];
		// The one-element array lets the lambda keep a stop it has already taken, so a stop seen
		// in one poll is not lost in the next.
		waitFor(() -> stopped[0] != null || (stopped[0] = app.getNextStoppedService()) != null);
		assertEquals(Overlay.class.getName(), stopped[0].getComponent().getClassName());
	}

	/**
	 * Makes a single running task whose top activity is `pkg` plus `.Main`, as the app would see
	 * the front task.
	 */
	static void front(String pkg)
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}
}
