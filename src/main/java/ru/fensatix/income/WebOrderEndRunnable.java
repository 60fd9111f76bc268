/*
 * Ends a web order on the UI thread. It stops the WebView, loads about:blank, hides the web block,
 * then posts the order id to order_web_end.php with signed parameters. WebOrderEndCallback then
 * closes the activity.
 */
package ru.fensatix.income;

import android.view.View;

import java.util.HashMap;

class WebOrderEndRunnable implements Runnable {
    final OrderNewWeb web;

    WebOrderEndRunnable(OrderNewWeb web) {
        this.web = web;
    }

    @Override
    public void run() {
        web.webView.stopLoading();
        web.webView.loadUrl("about:blank");
        web.findViewById(R.id.webBlock).setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        params.put("id_order", web.orderId);
        Main.client.post(web, web.getString(R.string.urlServer) + "/app/order_web_end.php", Main.buildSignedParams(params), new WebOrderEndCallback(this));
    }
}
