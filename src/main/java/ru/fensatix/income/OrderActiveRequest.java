/*
 * Runnable that posts an action for the order shown in an OrderActive screen. run reads id_order
 * from the screen's intent and pairs it with the action string. It signs both through
 * Main.buildSignedParams and posts them to order_active.php under the urlServer resource, with
 * OrderActiveActionHandler taking the reply.
 */
package ru.fensatix.income;

import java.util.HashMap;

class OrderActiveRequest
	implements Runnable
{

	final OrderActive active;
	final String action;

	OrderActiveRequest(OrderActive orderactive, String s)
	{
		super();
		active = orderactive;
		action = s;
	}

	public void run()
	{
		HashMap hashmap = new HashMap();
		hashmap.put("id_order", active.getIntent().getStringExtra("id_order"));
		hashmap.put("action", action);
		Main.client.post(active, (new StringBuilder()).append(active.getString(R.string.urlServer)).append("/app/order_active.php").toString(), Main.buildSignedParams(hashmap), new OrderActiveActionHandler(this));
	}
}
