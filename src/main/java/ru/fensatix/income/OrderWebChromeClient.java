package ru.fensatix.income;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Turns console messages from the order page into actions. Only exact text matches do anything.
 */
class OrderWebChromeClient extends WebChromeClient {

    final OrderNewWebResponseHandler host;

    OrderWebChromeClient(OrderNewWebResponseHandler host) {
        this.host = host;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        switch (message.message()) {
            case "web button pressed":
                // Counts only the first press, and only when check_button_click is "1".
                if (!host.activity.buttonClicked
                        && host.activity.orderConfig.optString("check_button_click").equals("1")) {
                    host.activity.buttonClicked = true;
                    if (host.activity.orderConfig.optString("postback").equals("0")) {
                        // With postback "0", the overlay starts only if postbackMode is nonzero,
                        // no postback task exists and checkMiddleUrls passes. Otherwise completion
                        // is checked at once.
                        if (host.activity.postbackMode != 0 && host.activity.postbackTask == null
                                && host.activity.checkMiddleUrls()) host.activity.startOverlay();
                        else host.activity.checkCompletion();
                    }
                }
                break;
            case "boostapp order end":
                host.activity.runOnUiThread(new OrderEndRunnable2(this));
                break;
            case "boostapp order error":
                host.activity.runOnUiThread(new OrderErrorRunnable2(this));
                break;
        }
        // Returns true for every message, marking each one handled.
        return true;
    }
}
