/*
 * Click listener for a dialog button on OrderNewWeb; the clicked dialog is left for the framework
 * to close.
 */
package ru.fensatix.income;

import android.content.DialogInterface;

class OrderNewWebStartListener implements DialogInterface.OnClickListener {

    final OrderNewWeb activity;

    OrderNewWebStartListener(OrderNewWeb activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Whichever button uses this listener starts the web order; i is ignored.
        activity.startWebOrder();
    }
}
