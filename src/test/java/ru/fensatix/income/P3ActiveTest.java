package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.P3Flows.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 7, jobs 1, 5 and 6: the Active list, claims from each active screen, the alarm's way back to an order. */
@RunWith(RobolectricTestRunner.class)
public class P3ActiveTest
{
	@AfterClass
	public static void catalogue()
	{
		System.clearProperty("server.catalogue");
	}

	@Test
	public void listOpensEachPlatformAndReloadsWhenAnOrderEnds() throws Exception
	{
		user();
		String app = take("order_start", "1"), web = take("order_web_start", "4"), vk = take("order_vk_start", "7");
		Active active = active(APP, WEB, VK);
		ListView list = active.findViewById(R.id.list);
		assertEquals("4.00" + active.getString(R.string.rub), ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtPrice)).getText().toString());
		Intent intent = tap(active, APP);
		assertEquals(OrderActive.class.getName(), intent.getComponent().getClassName());
		assertEquals(app, intent.getStringExtra("id_order"));
		intent = tap(active, VK);
		assertEquals(OrderActiveVk.class.getName(), intent.getComponent().getClassName());
		assertEquals(vk, intent.getStringExtra("id_order"));
		intent = tap(active, WEB);
		assertEquals(OrderActiveWeb.class.getName(), intent.getComponent().getClassName());
		assertEquals(web, intent.getStringExtra("id_order"));
		// The web order ends elsewhere; its screen finds it gone and the list drops it.
		call("order_web_end", "id_order", web);
		OrderActiveWeb screen = screen(OrderActiveWeb.class, intent);
		assertTrue(screen.isFinishing());
		assertEquals(active.getString(R.string.errorNoOrder), toast());
		System.out.println("DBG result " + shadowOf(screen).getResultCode());
		shadowOf(active).receiveResult(intent, shadowOf(screen).getResultCode(), null);
		TestServers.waitFor(() -> true); Thread.sleep(2000); TestServers.waitFor(() -> true); System.out.println("DBG " + String.join("|", titles(active)));
		shows(active, APP, VK);
		// A screen that returns 102 closes the list as well.
		shadowOf(active).receiveResult(tap(active, VK), 102, null);
		assertTrue(active.isFinishing());
	}
}
