/*
 * Dialog button listener that calls OrderActiveWeb.startPostback whichever button it is attached
 * to; the button index is ignored.
 */
package ru.fensatix.income;

import android.content.DialogInterface;

class OrderActiveWebClickListener implements DialogInterface.OnClickListener {
    OrderActiveWebClickListener(OrderActiveWeb orderActiveWeb) {
        this.web = orderActiveWeb;
    }

    final OrderActiveWeb web;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.web.startPostback();
    }
}
