package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.P2Flows.*;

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

import server.Backend;

/** Issue 6, jobs 1 and 2: the new orders list from Main's menu, and what a tap opens. */
@RunWith(RobolectricTestRunner.class)
public class P2OrdersTest
{
	static final String WEATHER = "Установите «Погода рядом»", NOTES = "Найдите «Простые заметки»", PARTNER = "Предложение партнёра";

	@Test
	public void tabsLoadTheirListsAndSwipeReloads() throws Exception
	{
		user();
		install("com.example.weather");
		Orders orders = orders(NOTES, PARTNER);
		ListView list = orders.findViewById(R.id.list);
		View row = row(list, 0);
		assertEquals("9.00" + orders.getString(R.string.rub), text(row, R.id.txtPrice));
		TestServers.waitFor(() -> ((ImageView) row(list, 0).findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
		orders.findViewById(R.id.tabWeb).performClick();
		shows(orders, "Посетите интернет-магазин", "Прочитайте статью", "Найдите кнопку в блоге");
		orders.findViewById(R.id.tabSocial).performClick();
		shows(orders, "Репост записи сообщества", "Поделитесь новостью");
		call("order_vk_start", "id_order", "7");
		long t = SystemClock.uptimeMillis();
		for (MotionEvent e : new MotionEvent[] {MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0), MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0), MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 200, 0)})
			list.dispatchTouchEvent(e);
		shows(orders, "Поделитесь новостью");
		orders.findViewById(R.id.header).performClick();
		assertTrue(orders.isFinishing());
	}

	@Test
	public void tapOpensTheScreenOfThePlatform() throws Exception
	{
		user();
		Orders orders = orders(WEATHER, NOTES, PARTNER);
		Intent partner = tap(orders, PARTNER);
		assertEquals(PartnerNew.class.getName(), partner.getComponent().getClassName());
		assertEquals(1, partner.getIntExtra("partner", 0));
		assertEquals(PARTNER, partner.getStringExtra("title"));
		assertEquals("15.00", partner.getStringExtra("price"));
		assertEquals(Backend.BASE + "/img/f5a623.png", partner.getStringExtra("thumbnail"));
		opens(orders, WEATHER, OrderNew.class, "1");
		orders.findViewById(R.id.tabWeb).performClick();
		shows(orders, "Посетите интернет-магазин", "Прочитайте статью", "Найдите кнопку в блоге");
		opens(orders, "Посетите интернет-магазин", OrderNewWeb.class, "4");
		opens(orders, "Прочитайте статью", OrderNewWeb.class, "5");
		orders.findViewById(R.id.tabSocial).performClick();
		shows(orders, "Репост записи сообщества", "Поделитесь новостью");
		opens(orders, "Поделитесь новостью", OrderNewVk.class, "8");
	}

	static void opens(Orders orders, String title, Class<?> type, String id)
	{
		Intent intent = tap(orders, title);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id_order"));
	}

	/** Offline a tap only says so; an order taken meanwhile closes its screen with 101, and the list reloads without it. */
	@Test
	public void tapOfflineOrOnAnOrderGone() throws Exception
	{
		user();
		Orders orders = orders(WEATHER, NOTES, PARTNER);
		ConnectivityManager net = (ConnectivityManager) orders.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		assertNull(tap(orders, NOTES));
		assertEquals(orders.getString(R.string.errorInet), toast());
		shadowOf(net).setActiveNetworkInfo(online);
		call("order_start", "id_order", "2");
		Intent intent = tap(orders, NOTES);
		OrderNew screen = Robolectric.buildActivity(OrderNew.class, intent).setup().get();
		TestServers.waitFor(screen::isFinishing);
		assertEquals(orders.getString(R.string.errorNoOrder), toast());
		assertEquals(101, shadowOf(screen).getResultCode());
		shadowOf(orders).receiveResult(intent, 101, null);
		shows(orders, WEATHER, PARTNER);
	}
}
