/*
 * Routes a dialog button press to Main.onClick with the menuReferrals view, so Main does whatever
 * it does for that view.
 */
package ru.fensatix.income;

import android.content.DialogInterface;

class ReferralsClickListener implements DialogInterface.OnClickListener {
    final Main main;

    ReferralsClickListener(Main main) {
        this.main = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        main.onClick(main.findViewById(R.id.menuReferrals));
    }
}
