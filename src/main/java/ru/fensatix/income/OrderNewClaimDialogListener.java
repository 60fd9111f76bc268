package ru.fensatix.income;

import android.content.DialogInterface;

class OrderNewClaimDialogListener implements DialogInterface.OnClickListener {

    final OrderNewWeb activity;

    OrderNewClaimDialogListener(OrderNewWeb activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Whichever button uses this listener sends the claim; i is ignored.
        activity.sendClaim();
    }
}
