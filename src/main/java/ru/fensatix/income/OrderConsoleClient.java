/*
 * Links the order page's JavaScript console to the activity: the page signals a button press,
 * completion or an error by logging fixed strings. Completion and error are handed to runnables
 * that close the screen with result 102 or 101. The button case reads and updates shared activity
 * state: buttonClicked, orderConfig, remainingTime and pollTask.
 */
package ru.fensatix.income;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Turns console messages from the active order's page into actions. Only exact text matches do
 * anything.
 */
class OrderConsoleClient extends WebChromeClient {

    final OrderStatusCallback owner;

    OrderConsoleClient(OrderStatusCallback owner) {
        this.owner = owner;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        // Matching is exact and case-sensitive, so extra spaces or other wording fall through with
        // no action.
        switch (message.message()) {
            case "web button pressed":
                // Counts only the first press, and only when check_button_click is "1".
                if (!owner.holder.activity.buttonClicked
                        && owner.holder.activity.orderConfig.optString("check_button_click").equals("1")) {
                    owner.holder.activity.buttonClicked = true;
                    // With postback other than "0", the press is only recorded here and nothing
                    // else starts.
                    if (owner.holder.activity.orderConfig.optString("postback").equals("0")) {
                        // The overlay starts only if time is left, no poll task exists and
                        // checkMiddleUrls passes. Otherwise completion is checked at once.
                        if (owner.holder.activity.remainingTime != 0 && owner.holder.activity.pollTask == null
                                && owner.holder.activity.checkMiddleUrls()) owner.holder.activity.startOverlay();
                        else owner.holder.activity.checkCompletion();
                    }
                }
                // Because buttonClicked stays true, later presses on the same screen are ignored.
                break;
            case "boostapp order end":
                // Completion and error go through runOnUiThread because their runnables dismiss
                // dialogs and finish the activity.
                owner.holder.activity.runOnUiThread(new OrderConsoleEndRunnable(this));
                break;
            case "boostapp order error":
                owner.holder.activity.runOnUiThread(new OrderConsoleErrorRunnable(this));
                break;
        }
        // Returns true for every message, marking each one handled.
        return true;
    }
}
