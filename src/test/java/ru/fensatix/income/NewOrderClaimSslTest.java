/*
 * For each kind of new-order screen, opened from one orders list, a claim is sent and the
 * `claimSended` message is checked. A second claim on the same VK order gets the already-sent text
 * instead. The SSL test hands the web views of the web and VK screens to `sslCancels`.
 */
package ru.fensatix.income;

import static org.junit.Assert.*;
import static ru.fensatix.income.OrdersTest.*;
import static ru.fensatix.income.TestServers.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A claim on each new order screen, and the SSL error of the order web views. */
@RunWith(RobolectricTestRunner.class)
public class NewOrderClaimSslTest
{
	@Test
	public void claimOnEachScreen() throws Exception
	{
		user("p2");
		Orders list = orders(WEATHER, NOTES, PARTNER);
		for (Activity screen : new Activity[] {screenOf(list, R.id.tabApp, WEATHER, OrderNew.class), screenOf(list, R.id.tabWeb, NewWebOrderTest.SHOP, OrderNewWeb.class), screenOf(list, R.id.tabSocial, NewVkOrderTest.REPOST, OrderNewVk.class)})
			claim(screen, screen.getString(R.string.claimSended));
		// The same VK order is claimed a second time, so the reply text changes.
		claim(screenOf(list, R.id.tabSocial, NewVkOrderTest.REPOST, OrderNewVk.class), "Жалоба уже отправлена");
	}

	@Test
	public void sslErrorOnlyCancels() throws Exception
	{
		user("p2");
		Orders list = orders(WEATHER, NOTES, PARTNER);
		for (Activity screen : new Activity[] {screenOf(list, R.id.tabWeb, NewWebOrderTest.SHOP, OrderNewWeb.class), screenOf(list, R.id.tabSocial, NewVkOrderTest.REPOST, OrderNewVk.class)})
			sslCancels(screen.findViewById(R.id.web));
	}
}
