/*
 * Runnable that takes id_order from the OrderActiveWeb intent and posts it, signed, to the active
 * web order script on the shared client; OrderStatusCallback handles the reply.
 */
package ru.fensatix.income;

import java.util.HashMap;

class RequestActiveOrderTask implements Runnable {
    RequestActiveOrderTask(OrderActiveWeb orderActiveWeb) {
        activity = orderActiveWeb;
    }

    @Override
    public void run() {
        HashMap params = new HashMap();

        params.put("id_order", activity.getIntent().getStringExtra("id_order"));

        Main.client.post(activity, activity.getString(R.string.urlServer) + "/app/order_web_active.php", Main.buildSignedParams(params), new OrderStatusCallback(this));
    }

    final OrderActiveWeb activity;
}
