package ru.fensatix.income;

import android.content.DialogInterface;

/**
 * Dialog button handler; whichever button it is attached to calls startOrder.
 */
class OrderNewVkClickListener implements DialogInterface.OnClickListener {
    final OrderNewVk orderVk;

    OrderNewVkClickListener(final OrderNewVk orderVk) {
        this.orderVk = orderVk;
    }

    public void onClick(DialogInterface dialog, int which) {
        orderVk.startOrder();
    }
}
