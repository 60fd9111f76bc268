/*
 * Watches console messages from the order web page and treats three exact strings as events: a
 * button press, an order end and an order error. End and error post runnables to the UI thread.
 * Every message, known or not, is consumed by returning true.
 */
package ru.fensatix.income;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

class OrderWebChromeClient extends WebChromeClient {

    final OrderNewWebResponseHandler host;

    OrderWebChromeClient(OrderNewWebResponseHandler host) {
        this.host = host;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        switch (message.message()) {
            case "web button pressed":
                // A press counts once, and only when the order's check_button_click is "1";
                // isButtonClicked blocks repeats. When postback is not "0", only the flag is set.
                if (!host.activity.isButtonClicked
                        && host.activity.orderJson.optString("check_button_click").equals("1")) {
                    host.activity.isButtonClicked = true;
                    if (host.activity.orderJson.optString("postback").equals("0")) {
                        // With postback "0", the overlay starts only if secondsLeft is nonzero,
                        // no countdown task exists and isUrlsChecked passes. Otherwise completion
                        // is checked at once.
                        if (host.activity.secondsLeft != 0 && host.activity.overlayTask == null
                                && host.activity.isUrlsChecked()) host.activity.startOverlay();
                        else host.activity.finishIfReady();
                    }
                }
                break;
            case "boostapp order end":
                host.activity.runOnUiThread(new OrderNewWebEndRunnable(this));
                break;
            case "boostapp order error":
                host.activity.runOnUiThread(new OrderNewWebErrorRunnable(this));
                break;
        }
        return true;
    }
}
