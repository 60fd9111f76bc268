/*
 * Shows the SSL error dialog that OrderWebClient prepared and centres its message text. The
 * message view exists only after show, so centring must come second.
 */
package ru.fensatix.income;

import android.view.Gravity;
import android.widget.TextView;

class ShowSslDialogRunnable implements Runnable {
    final OrderWebClient owner;

    ShowSslDialogRunnable(OrderWebClient owner) {
        this.owner = owner;
    }

    public void run() {
        owner.owner.holder.activity.dialog.show();
        ((TextView) owner.owner.holder.activity.dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }
}
