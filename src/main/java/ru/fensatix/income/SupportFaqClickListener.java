/*
 * Dialog button listener for Support. When online, it opens Faq with from_support=true for a
 * result with request code 100. Otherwise it shows the errorInet toast. The pressed button index
 * is ignored.
 */
package ru.fensatix.income;

import android.content.DialogInterface;
import android.content.Intent;

class SupportFaqClickListener implements DialogInterface.OnClickListener {

    final Support owner;

    SupportFaqClickListener(Support owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (owner.isNetworkAvailable()) {
            owner.startActivityForResult(new Intent(owner, Faq.class).putExtra("from_support", true), 100);
        } else {
            owner.showToast(R.string.errorInet);
        }
    }
}
