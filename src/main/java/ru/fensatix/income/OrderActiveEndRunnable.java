/*
 * Ends the active order shown in OrderActiveWeb. It stops and blanks the web page and hides the
 * web block. It then posts the id_order extra from the launching intent to order_web_end.php, and
 * OrderActiveEndCallback handles the reply.
 */
package ru.fensatix.income;

import android.view.View;

import java.util.HashMap;

class OrderActiveEndRunnable implements Runnable {

    final OrderActiveWeb activity;

    OrderActiveEndRunnable(OrderActiveWeb activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.webView.stopLoading();
        // The flag is set before about:blank is requested, so it is already true while that load
        // runs.
        activity.postbackRunning = true;
        activity.webView.loadUrl("about:blank");
        activity.findViewById(R.id.webBlock).setVisibility(View.GONE);

        HashMap hashMap = new HashMap();
        hashMap.put("id_order", activity.getIntent().getStringExtra("id_order"));
        Main.client.post(activity, activity.getString(R.string.urlServer) + "/app/order_web_end.php", Main.buildSignedParams(hashMap), new OrderActiveEndCallback(this));
    }
}
