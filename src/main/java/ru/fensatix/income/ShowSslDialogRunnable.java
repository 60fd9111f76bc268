package ru.fensatix.income;

import android.widget.TextView;

class ShowSslDialogRunnable implements Runnable {
    final OrderWebClient owner;

    ShowSslDialogRunnable(OrderWebClient orderwebclient) {
        owner = orderwebclient;
    }

    public void run() {
        owner.owner.holder.activity.dialog.show();
        ((TextView) owner.owner.holder.activity.dialog.findViewById(android.R.id.message)).setGravity(17);
    }
}
