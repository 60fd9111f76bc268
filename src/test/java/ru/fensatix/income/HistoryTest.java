/*
 * Tests of the history screens under Robolectric. Static helpers finish web, VK and app orders by
 * calling the backend directly, so that History has rows to list. The tests then open History from
 * Main's menu, tap rows, and check the detail screen for each platform that the tap starts. The
 * helpers share the `store` user with `partnerDone`, and `MoneyTest` uses them through a static
 * import. Whatever `server.catalogue` property a test sets is cleared after every test, so its day
 * lengths never carry into the next one.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.fensatix.income.TestServers.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;

/** History and partner orders, from Main's menu against the backend replacement, finished orders too. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest
{
	/** The same user signs in again (the app started anew). */
	static Main again(String user) throws Exception
	{
		// `store` is set before signing in, so the sign-in and any later `partnerDone` postback
		// send the same user's id.
		store = user;
		return signedIn(user);
	}

	/** Takes and finishes a web order (the web screen's start and end calls); returns the job id. */
	static String finishWeb(String order) throws Exception
	{
		// `optString` gives an empty id when the start reply has none, so a refused start sends an
		// empty id to the end call instead of throwing here.
		String id = call("order_web_start", "id_order", order).optString("id");
		call("order_web_end", "id_order", id);
		return id;
	}

	/** Takes a VK order and reports the repost, which finishes an order of one step. */
	static String finishVk(String order) throws Exception
	{
		String id = call("order_vk_start", "id_order", order).optString("id");
		// One call both opens the job and reports the repost id with it; per the doc comment
		// above, that completes a one-step VK order.
		call("order_vk_active", "id_order", id, "action", "open", "id_repost", "7");
		return id;
	}

	/** Takes an app order and does its steps (with days of 0 s the later days are due at once). */
	static String finishApp(String order, String... steps) throws Exception
	{
		String id = call("order_start", "id_order", order).optString("id");
		// The catalogue is switched only around the steps. The finally clears it even if a step's
		// call throws, so later calls in the same test see normal day lengths.
		catalogue(0, null);
		try
		{
			// Steps are sent in the order given. For example, `finishApp("2", "find", "open",
			// "rate", "day3")` sends four `order_active` calls on one job.
			for (String step : steps) call("order_active", "id_order", id, "action", step);
		} finally
		{
			System.clearProperty("server.catalogue");
		}
		return id;
	}

	/** The partner network reports the user's offer as done. */
	static void partnerDone(String order) throws Exception
	{
		// The partner order and the current `store` go into the postback's query. The body must be
		// exactly `ok` or the helper fails the test.
		assertEquals("ok", new String(new URL(Backend.BASE + "/app/postback.php?partner=" + order + "&id_store=" + store).openStream().readAllBytes()));
	}

	/** Taps a list row as the user does. */
	static void tap(ListView list, int position) throws Exception
	{
		// The row view comes from `row`, and its position doubles as the item id, just as a plain
		// adapter reports it.
		list.performItemClick(row(list, position), position, position);
	}

	/**
	 * Looks in the screen's whole decor view, so any view in the window can be found by id.
	 */
	static int image(Activity screen, int id)
	{
		return image(screen.getWindow().getDecorView(), id);
	}

	/** The drawable resource an image view shows (0 if none from a resource). */
	static int image(View root, int id)
	{
		Drawable drawable = ((ImageView) root.findViewById(id)).getDrawable();
		// A view without a drawable reads as 0, so a missing image fails against a drawable id
		// instead of throwing.
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/** Waits until an image view shows a downloaded picture. */
	static void waitForPicture(View root, int id) throws Exception
	{
		// Both conditions are needed, because a view can already hold a drawable while it is still
		// hidden.
		waitFor(() -> ((ImageView) root.findViewById(id)).getDrawable() != null && root.findViewById(id).getVisibility() == View.VISIBLE);
	}

	@After
	public void normalDays()
	{
		// `finishApp` clears its own setting, but `lapsedOrdersShowDiedOrRemoved` leaves
		// `catalogue(1, null)` set, so the property is cleared here after every test.
		System.clearProperty("server.catalogue");
	}

	static <T extends Activity> T loaded(T screen) throws Exception
	{
		// Detail screens fill their views in only after loading, and `txtStatus` appearing is
		// taken as the sign that loading is done.
		waitFor(() -> screen.findViewById(R.id.txtStatus) != null);
		return screen;
	}

	@Test
	public void historyListsFinishedOrders() throws Exception
	{
		// A web order (1.50) and then a VK order (1.00) are finished, so the list holds two rows
		// in the order they were finished.
		Main main = user("history");
		finishWeb("4");
		finishVk("8");
		History history = open(main, R.id.menuHistory, History.class);
		ListView list = history.findViewById(R.id.list);
		// Row 1 is the second order finished, the VK one. Its price is shown with two decimals
		// followed by the rouble string.
		View row = row(list, 1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Поделитесь новостью", text(row, R.id.txtTitle));
		assertEquals("1.00" + history.getString(R.string.rub), text(row, R.id.txtPrice));
		waitForPicture(row, R.id.thumbnail);
		// Once the thumbnail has arrived, the row's loader must be hidden.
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
		// Signing in again refreshes Main. The history badge must count all four finished orders:
		// app, web, VK and the partner's.
		main.sendLogin();
		waitFor(() -> "4".equals(text(main, R.id.notifHistory)));
		History history = open(main, R.id.menuHistory, History.class);
		ListView list = history.findViewById(R.id.list);
		String rub = history.getString(R.string.rub);

		// Rows follow the finish order: 0 app, 1 web, 2 VK, 3 partner. Each tap must start the
		// screen for that platform.
		tap(list, 0);
		OrderHistory order = loaded(next(history, OrderHistory.class));
		assertEquals(history.getString(R.string.orderHistory), text(order, R.id.header));
		assertEquals(history.getString(R.string.orderId) + app, text(order, R.id.txtId));
		assertEquals("Найдите «Простые заметки»", text(order, R.id.txtTitle));
		assertEquals("9.00" + rub, text(order, R.id.txtPrice));
		assertEquals(history.getString(R.string.orderFindKey) + "простые заметки", text(order, R.id.txtFind));
		// Every step of the app order, `find`, `open`, `rate` and `day3`, must show the done
		// check.
		for (int check : new int[] {R.id.checkFind, R.id.checkOpen, R.id.checkRate, R.id.checkDay3}) assertEquals(R.drawable.check_done, image(order, check));
		// This order reached `day3` but has no day-two step, so only the day-three block is shown.
		// The claim button is hidden on a finished order.
		assertEquals(View.VISIBLE, order.findViewById(R.id.blockDay3).getVisibility());
		assertEquals(View.GONE, order.findViewById(R.id.blockDay2).getVisibility());
		assertEquals(View.GONE, order.findViewById(R.id.btnClaim).getVisibility());
		assertEquals("Задание выполнено", text(order, R.id.txtStatus));
		waitForPicture(order.getWindow().getDecorView(), R.id.thumbnail);

		tap(list, 1);
		OrderHistoryWeb orderWeb = loaded(next(history, OrderHistoryWeb.class));
		assertEquals(history.getString(R.string.orderId) + web, text(orderWeb, R.id.txtId));
		assertEquals("1.50" + rub, text(orderWeb, R.id.txtPrice));
		// The open step's text joins `descrWebTime1`, the order's value 15, and `descrWebTime2`.
		assertEquals(history.getString(R.string.descrWebTime1) + "15" + history.getString(R.string.descrWebTime2), text(orderWeb, R.id.descrOpen));
		assertEquals(R.drawable.check_done, image(orderWeb, R.id.checkOpen));

		tap(list, 2);
		OrderHistoryVk orderVk = loaded(next(history, OrderHistoryVk.class));
		assertEquals(history.getString(R.string.orderId) + vk, text(orderVk, R.id.txtId));
		assertEquals("Поделитесь новостью", text(orderVk, R.id.txtTitle));
		assertEquals(R.drawable.check_done, image(orderVk, R.id.checkOpen));
		assertEquals(View.GONE, orderVk.findViewById(R.id.blockDay2).getVisibility());

		tap(list, 3);
		// The partner screen is not passed through `loaded`, because its fields are read directly.
		PartnerHistory partner = next(history, PartnerHistory.class);
		assertEquals("Предложение партнёра", text(partner, R.id.txtTitle));
		assertEquals("15.00" + rub, text(partner, R.id.txtPrice));
		assertEquals(R.drawable.check_done, image(partner, R.id.check));
		assertEquals(View.GONE, partner.findViewById(R.id.btnPartner).getVisibility());
		waitForPicture(partner.getWindow().getDecorView(), R.id.thumbnail);
		// Tapping the header closes the screen.
		partner.findViewById(R.id.header).performClick();
		assertTrue(partner.isFinishing());
		// every finished order has been seen, the partner's in the list: back on Main the badge goes
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		// After the result comes back, the badge drops to 0 and is then hidden altogether.
		waitFor(() -> "0".equals(text(main, R.id.notifHistory)));
		assertEquals(View.GONE, main.findViewById(R.id.notifHistory).getVisibility());
	}

	@Test
	public void failedLoadShowsErrorServerAndReturns101() throws Exception
	{
		Main main = user("fail");
		finishWeb("4");
		History history = open(main, R.id.menuHistory, History.class);
		ListView list = history.findViewById(R.id.list);
		tap(list, 0);
		// The intent of the tap is kept, so the result can be delivered against it later and the
		// screen rebuilt from it.
		Intent tapped = shadowOf(history).getNextStartedActivityForResult().intent;
		// This web order is started but not finished, so no detail screen can load it as a
		// finished order.
		String notFinished = call("order_web_start", "id_order", "6").optString("id");
		for (Class<? extends Activity> screen : List.of(OrderHistory.class, OrderHistoryWeb.class, OrderHistoryVk.class))
		{
			// Each detail screen, given the unfinished id, must close on its own with the
			// `errorServer` toast and result 101.
			Activity order = Robolectric.buildActivity(screen, new Intent(history, screen).putExtra("id_order", notFinished)).setup().get();
			waitFor(order::isFinishing);
			// The screen's class name is the assertion message, so a failure names the screen that
			// broke.
			assertEquals(screen.getSimpleName(), history.getString(R.string.errorServer), toast());
			assertEquals(101, shadowOf(order).getResultCode());
		}
		// 101 reloads the list, which now holds the order finished meanwhile.
		call("order_web_end", "id_order", notFinished);
		// History receives 101 for the saved tap. The order has been finished in the meantime, so
		// the reload brings the count to 2.
		shadowOf(history).receiveResult(tapped, 101, null);
		waitFor(() -> list.getAdapter().getCount() == 2);

		// The saved intent still opens its finished web order. Tapping the header closes the order
		// screen, and then History closes the same way.
		OrderHistoryWeb order = loaded(Robolectric.buildActivity(OrderHistoryWeb.class, tapped).setup().get());
		order.findViewById(R.id.header).performClick();
		assertTrue(order.isFinishing());
		history.findViewById(R.id.header).performClick();
		assertTrue(history.isFinishing());
	}

	@Test
	public void partnerNewShowsTheOfferFromItsExtras() throws Exception
	{
		// The partner offer is opened from the orders list, not from the history.
		Orders orders = open(user("partner"), R.id.menuOrders, Orders.class);
		ListView list = orders.findViewById(R.id.list);
		row(list, 2);
		// The partner row's position is not fixed, so the loop scans the adapter's JSON items for
		// the first one with a `partner` key. If none has one, it runs past the end and throws.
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
		// Days last 1 s here. The catalogue stays set for the rest of the test and is cleared by
		// `normalDays`.
		catalogue(1, null);
		// App order 1 is only started, so it dies. App order 2 is installed and opened but gets no
		// later step, so it is removed.
		call("order_start", "id_order", "1");
		String removed = call("order_start", "id_order", "2").optString("id");
		call("order_active", "id_order", removed, "action", "install");
		call("order_active", "id_order", removed, "action", "open");
		// Web order 4 is only started, so it dies. VK order 7 is opened with a repost but gets
		// nothing after, so it is removed.
		call("order_web_start", "id_order", "4");
		String repost = call("order_vk_start", "id_order", "7").optString("id");
		call("order_vk_active", "id_order", repost, "action", "open", "id_repost", "9");
		// 2.3 s is more than two of the 1-second days, so both kinds of lapse have taken effect
		// before History loads.
		Thread.sleep(2300);
		History history = open(main, R.id.menuHistory, History.class);
		ListView list = history.findViewById(R.id.list);
		// Each row: the detail screen class, the status text, the visibility of `descrStatus`, a
		// step's check view, and the plain check it must show. Rows follow the list order of the
		// four orders above.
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
			// Died and removed both show their status in the `main3` colour.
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
		// Row 0 is read while still online, so the list is filled before the connection drops.
		row(list, 0);
		offline();
		// Offline, the tap only shows the `errorInet` toast and no screen is started.
		tap(list, 0);
		assertEquals(history.getString(R.string.errorInet), toast());
		assertNull(shadowOf(history).getNextStartedActivity());
	}
}
