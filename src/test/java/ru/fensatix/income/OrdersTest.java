/*
 * Exercises the Orders list opened from Main's menu, its tabs, the swipe reload and the screens a
 * tap starts. The helpers build on each other: orders opens the list and waits for the titles,
 * screen taps a title and builds the activity the tap started, and screenOf switches tab first.
 * Each test calls user before orders, which then opens the list from the shared main. The last
 * test shows that a screen finishing with 101 makes the list reload.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.TestServers.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.Backend;

/** The new orders list from Main's menu, and what a tap opens; the new order screens' helpers. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest
{
	/**
	 * Titles the p2 account is served: two app orders and a partner offer.
	 */
	static final String WEATHER = "Установите «Погода рядом»", NOTES = "Найдите «Простые заметки»", PARTNER = "Предложение партнёра";

	/** Main's menu opens the list; waits until the tab shows the given titles. */
	static Orders orders(String... titles) throws Exception
	{
		Orders orders = open(main, R.id.menuOrders, Orders.class);
		// Main must start the list for result with request code 101, the same code an order screen
		// returns when its order is gone.
		assertEquals(101, request.requestCode);
		shows(orders, titles);
		return orders;
	}

	/** The order screen the tap opened, once order_new.php has filled it. */
	static <T extends Activity> ActivityController<T> screen(Orders orders, String title, Class<T> type) throws Exception
	{
		Intent intent = tap(orders, title);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		T activity = screen.get();
		while (shadowOf(activity).getNextStartedActivity() != null);
		// Either outcome ends the wait: the screen finished itself, or its layout with txtTitle is
		// in place.
		waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.txtTitle) != null);
		return screen;
	}

	/** The tab's order screen, once the tab lists it. */
	static <T extends Activity> T screenOf(Orders orders, int tab, String title, Class<T> type) throws Exception
	{
		orders.findViewById(tab).performClick();
		// The tab loads its list asynchronously, so the tap waits until the title is listed.
		waitFor(() -> java.util.Arrays.asList(titles(orders)).contains(title));
		return screen(orders, title, type).get();
	}

	@Test
	public void tabsLoadTheirListsAndSwipeReloads() throws Exception
	{
		user("p2");
		// With the weather app installed, its order drops out of the first tab, leaving only NOTES
		// and PARTNER.
		install("com.example.weather");
		Orders orders = orders(NOTES, PARTNER);
		ListView list = orders.findViewById(R.id.list);
		View row = row(list, 0);
		assertEquals("9.00" + orders.getString(R.string.rub), text(row, R.id.txtPrice));
		// Builds a fresh row on each poll until its thumbnail holds a decoded bitmap, which shows
		// the image download finished.
		waitFor(() -> ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
		orders.findViewById(R.id.tabWeb).performClick();
		shows(orders, "Посетите интернет-магазин", "Прочитайте статью", "Найдите кнопку в блоге");
		orders.findViewById(R.id.tabSocial).performClick();
		shows(orders, "Репост записи сообщества", "Поделитесь новостью");
		// Starts order 7 on the server, so the reload from the swipe below must drop it from the
		// social tab.
		call("order_vk_start", "id_order", "7");
		long t = SystemClock.uptimeMillis();
		// A drag from y 400 to y 200 over 40 ms, sent straight to the list to trigger its reload.
		for (MotionEvent e : new MotionEvent[] {MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0), MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0), MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0)})
			list.dispatchTouchEvent(e);
		shows(orders, "Поделитесь новостью");
		orders.findViewById(R.id.header).performClick();
		assertTrue(orders.isFinishing());
	}

	@Test
	public void tapOpensTheScreenOfThePlatform() throws Exception
	{
		user("p2");
		Orders orders = orders(WEATHER, NOTES, PARTNER);
		Intent partner = tap(orders, PARTNER);
		assertEquals(PartnerNew.class.getName(), partner.getComponent().getClassName());
		// The partner screen gets the offer's id, title, price and thumbnail as extras.
		assertEquals(1, partner.getIntExtra("partner", 0));
		assertEquals(PARTNER, partner.getStringExtra("title"));
		assertEquals("15.00", partner.getStringExtra("price"));
		assertEquals(Backend.BASE + "/img/f5a623.png", partner.getStringExtra("thumbnail"));
		// Each kind of order opens its own screen type: app orders OrderNew, web orders
		// OrderNewWeb, social orders OrderNewVk.
		opens(orders, WEATHER, OrderNew.class, "1");
		orders.findViewById(R.id.tabWeb).performClick();
		shows(orders, "Посетите интернет-магазин", "Прочитайте статью", "Найдите кнопку в блоге");
		opens(orders, "Посетите интернет-магазин", OrderNewWeb.class, "4");
		opens(orders, "Прочитайте статью", OrderNewWeb.class, "5");
		orders.findViewById(R.id.tabSocial).performClick();
		shows(orders, "Репост записи сообщества", "Поделитесь новостью");
		opens(orders, "Поделитесь новостью", OrderNewVk.class, "8");
	}

	/** Offline a tap only says so; an order taken meanwhile closes its screen with 101, and the list reloads without it. */
	@Test
	public void tapOfflineOrOnAnOrderGone() throws Exception
	{
		user("p2");
		Orders orders = orders(WEATHER, NOTES, PARTNER);
		ConnectivityManager net = (ConnectivityManager) orders.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network the tap starts no screen and returns null. The saved network info
		// is restored afterwards.
		shadowOf(net).setActiveNetworkInfo(null);
		assertNull(tap(orders, NOTES));
		assertEquals(orders.getString(R.string.errorInet), toast());
		shadowOf(net).setActiveNetworkInfo(online);
		// Takes order 2 on the server first, so the OrderNew opened for it finds the order gone,
		// toasts errorNoOrder and finishes with 101.
		call("order_start", "id_order", "2");
		Intent intent = tap(orders, NOTES);
		OrderNew screen = Robolectric.buildActivity(OrderNew.class, intent).setup().get();
		waitFor(screen::isFinishing);
		assertEquals(orders.getString(R.string.errorNoOrder), toast());
		assertEquals(101, shadowOf(screen).getResultCode());
		// Handing that 101 back to the list makes it reload, now without NOTES.
		shadowOf(orders).receiveResult(intent, 101, null);
		shows(orders, WEATHER, PARTNER);
	}
}
