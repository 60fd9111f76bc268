package ru.fensatix.income;

import android.content.DialogInterface;

/**
 * Dialog button handler; whichever button it is attached to calls startOrder.
 */
class OrderNewVkClickListener implements DialogInterface.OnClickListener {
    final OrderNewVk orderVk;

    OrderNewVkClickListener(final OrderNewVk o) {
        orderVk = o;
    }

    public void onClick(DialogInterface dialog, int id) {
        orderVk.startOrder();
    }
}
