package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.P4Flows.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: history and partner orders, from Main's menu against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class P4HistoryTest
{
	@After
	public void normalDays()
	{
		System.clearProperty("server.catalogue");
	}

	static <T extends Activity> T loaded(T screen) throws Exception
	{
		TestServers.waitFor(() -> screen.findViewById(R.id.txtStatus) != null);
		return screen;
	}

	@Test
	public void historyListsFinishedOrders() throws Exception
	{
		Main main = user("history");
		finishWeb("4");
		finishVk("8");
		History history = open(main, R.id.menuHistory, History.class);
		ListView list = history.findViewById(R.id.list);
		View row = row(list, 1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Поделитесь новостью", text(row, R.id.txtTitle));
		assertEquals("1.00" + history.getString(R.string.rub), text(row, R.id.txtPrice));
		waitForPicture(row, R.id.thumbnail);
		assertEquals(View.GONE, row.findViewById(R.id.loader).getVisibility());
	}

	@Test
	public void tapOpensTheFinishedOrderOfItsPlatform() throws Exception
	{
		Main main = user("detail");
		String app = finishApp("2", "find", "open", "rate", "day3");
		String web = finishWeb("4");
		String vk = finishVk("8");
		partnerDone("3");
		History history = open(main, R.id.menuHistory, History.class);
		ListView list = history.findViewById(R.id.list);
		String rub = history.getString(R.string.rub);

		tap(list, 0);
		OrderHistory order = loaded(next(history, OrderHistory.class));
		assertEquals(history.getString(R.string.orderHistory), text(order, R.id.header));
		assertEquals(history.getString(R.string.orderId) + app, text(order, R.id.txtId));
		assertEquals("Найдите «Простые заметки»", text(order, R.id.txtTitle));
		assertEquals("9.00" + rub, text(order, R.id.txtPrice));
		assertEquals(history.getString(R.string.orderFindKey) + "простые заметки", text(order, R.id.txtFind));
		for (int check : new int[] {R.id.checkFind, R.id.checkOpen, R.id.checkRate, R.id.checkDay3}) assertEquals(R.drawable.check_done, image(order, check));
		assertEquals(View.VISIBLE, order.findViewById(R.id.blockDay3).getVisibility());
		assertEquals(View.GONE, order.findViewById(R.id.blockDay2).getVisibility());
		assertEquals(View.GONE, order.findViewById(R.id.btnClaim).getVisibility());
		assertEquals("Задание выполнено", text(order, R.id.txtStatus));
		waitForPicture(order.getWindow().getDecorView(), R.id.thumbnail);

		tap(list, 1);
		OrderHistoryWeb orderWeb = loaded(next(history, OrderHistoryWeb.class));
		assertEquals(history.getString(R.string.orderId) + web, text(orderWeb, R.id.txtId));
		assertEquals("1.50" + rub, text(orderWeb, R.id.txtPrice));
		assertEquals(history.getString(R.string.descrWebTime1) + "15" + history.getString(R.string.descrWebTime2), text(orderWeb, R.id.descrOpen));
		assertEquals(R.drawable.check_done, image(orderWeb, R.id.checkOpen));

		tap(list, 2);
		OrderHistoryVk orderVk = loaded(next(history, OrderHistoryVk.class));
		assertEquals(history.getString(R.string.orderId) + vk, text(orderVk, R.id.txtId));
		assertEquals("Поделитесь новостью", text(orderVk, R.id.txtTitle));
		assertEquals(R.drawable.check_done, image(orderVk, R.id.checkOpen));
		assertEquals(View.GONE, orderVk.findViewById(R.id.blockDay2).getVisibility());

		tap(list, 3);
		PartnerHistory partner = next(history, PartnerHistory.class);
		assertEquals("Предложение партнёра", text(partner, R.id.txtTitle));
		assertEquals("15.00" + rub, text(partner, R.id.txtPrice));
		assertEquals(R.drawable.check_done, image(partner, R.id.check));
		assertEquals(View.GONE, partner.findViewById(R.id.btnPartner).getVisibility());
		waitForPicture(partner.getWindow().getDecorView(), R.id.thumbnail);
		partner.findViewById(R.id.header).performClick();
		assertTrue(partner.isFinishing());
	}

	@Test
	public void failedLoadShowsErrorServerAndReturns101() throws Exception
	{
		Main main = user("fail");
		finishWeb("4");
		History history = open(main, R.id.menuHistory, History.class);
		ListView list = history.findViewById(R.id.list);
		tap(list, 0);
		Intent tapped = shadowOf(history).getNextStartedActivityForResult().intent;
		String notFinished = call("order_web_start", "id_order", "6").optString("id");
		for (Class<? extends Activity> screen : List.of(OrderHistory.class, OrderHistoryWeb.class, OrderHistoryVk.class))
		{
			Activity order = Robolectric.buildActivity(screen, new Intent(history, screen).putExtra("id_order", notFinished)).setup().get();
			TestServers.waitFor(order::isFinishing);
			assertEquals(screen.getSimpleName(), history.getString(R.string.errorServer), ShadowToast.getTextOfLatestToast());
			assertEquals(101, shadowOf(order).getResultCode());
		}
		// 101 reloads the list, which now holds the order finished meanwhile.
		call("order_web_end", "id_order", notFinished);
		shadowOf(history).receiveResult(tapped, 101, null);
		TestServers.waitFor(() -> list.getAdapter().getCount() == 2);

		OrderHistoryWeb order = loaded(Robolectric.buildActivity(OrderHistoryWeb.class, tapped).setup().get());
		order.findViewById(R.id.header).performClick();
		assertTrue(order.isFinishing());
		history.findViewById(R.id.header).performClick();
		assertTrue(history.isFinishing());
	}

	@Test
	public void partnerNewShowsTheOfferFromItsExtras() throws Exception
	{
		Orders orders = open(user("partner"), R.id.menuOrders, Orders.class);
		ListView list = orders.findViewById(R.id.list);
		row(list, 2);
		int partner = 0;
		while (!((org.json.JSONObject) list.getAdapter().getItem(partner)).has("partner")) partner++;
		tap(list, partner);
		PartnerNew offer = next(orders, PartnerNew.class);
		assertEquals("Предложение партнёра", text(offer, R.id.txtTitle));
		assertEquals("15.00" + offer.getString(R.string.rub), text(offer, R.id.txtPrice));
		waitForPicture(offer.getWindow().getDecorView(), R.id.thumbnail);
	}

	/** Orders let lapse come back died (not begun in a day) or removed (a step a day late), on each kind of screen. */
	@Test
	public void lapsedOrdersShowDiedOrRemoved() throws Exception
	{
		Main main = user("lapse");
		days(1);
		call("order_start", "id_order", "1");
		String removed = call("order_start", "id_order", "2").optString("id");
		call("order_active", "id_order", removed, "action", "install");
		call("order_active", "id_order", removed, "action", "open");
		call("order_web_start", "id_order", "4");
		String repost = call("order_vk_start", "id_order", "7").optString("id");
		call("order_vk_active", "id_order", repost, "action", "open", "id_repost", "9");
		Thread.sleep(2300);
		History history = open(main, R.id.menuHistory, History.class);
		ListView list = history.findViewById(R.id.list);
		Object[][] expected = {
			{OrderHistory.class, R.string.orderStatusDied, View.GONE, R.id.checkInstall, R.drawable.check},
			{OrderHistory.class, R.string.orderStatusRemoved, View.VISIBLE, R.id.checkRate, R.drawable.check},
			{OrderHistoryWeb.class, R.string.orderStatusDied, View.GONE, R.id.checkOpen, R.drawable.check},
			{OrderHistoryVk.class, R.string.orderStatusRemoved, View.VISIBLE, R.id.checkDay2, R.drawable.check}};
		for (int i = 0; i < expected.length; i++)
		{
			tap(list, i);
			Activity order = loaded(next(history, (Class<? extends Activity>) expected[i][0]));
			assertEquals(history.getString((Integer) expected[i][1]), text(order, R.id.txtStatus));
			assertEquals(history.getColor(R.color.main3), ((TextView) order.findViewById(R.id.txtStatus)).getCurrentTextColor());
			assertEquals(expected[i][2], order.findViewById(R.id.descrStatus).getVisibility());
			assertEquals(expected[i][4], image(order, (Integer) expected[i][3]));
			// A removed order had begun: its open step shows done.
			if (expected[i][2].equals(View.VISIBLE)) assertEquals(R.drawable.check_done, image(order, R.id.checkOpen));
		}
	}

	@Test
	public void offlineTapShowsErrorInet() throws Exception
	{
		Main main = user("offline");
		finishWeb("4");
		History history = open(main, R.id.menuHistory, History.class);
		ListView list = history.findViewById(R.id.list);
		row(list, 0);
		offline();
		tap(list, 0);
		assertEquals(history.getString(R.string.errorInet), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(history).getNextStartedActivity());
	}
}
