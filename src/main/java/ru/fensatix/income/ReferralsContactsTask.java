/*
 * Reads e-mail addresses from the contacts provider on the background thread and starts the share
 * chooser in onPostExecute, passing the address array from one step to the other. The message
 * joins referrals.activationBonus, myCode and the package name between three share texts.
 */
package ru.fensatix.income;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the contacts' e-mail addresses off the UI thread, then opens a mail composer with the
 * share text addressed to them. An opened composer marks the share as done.
 */
class ReferralsContactsTask extends AsyncTask {
    final Referrals referrals;

    ReferralsContactsTask(Referrals referrals) {
        this.referrals = referrals;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // A LinkedHashSet drops duplicate addresses while keeping first-seen order; e.g. one
        // address saved on two contacts is sent once.
        Set emails = new LinkedHashSet();
        Cursor cursor = referrals.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
        // The query can return null, in which case the recipient list stays empty.
        if (cursor != null) {
            while (cursor.moveToNext()) emails.add(cursor.getString(0));
            cursor.close();
        }
        // With no addresses this is an empty array, and the composer opens with no recipients.
        return emails.toArray(new String[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Same message as the VK wall post.
        referrals.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("message/rfc822")
                .putExtra(Intent.EXTRA_EMAIL, (String[]) result)
                .putExtra(Intent.EXTRA_TEXT, referrals.getString(R.string.referralsShareText1) + referrals.activationBonus + referrals.getString(R.string.referralsShareText2) + referrals.myCode + referrals.getString(R.string.referralsShareText3) + referrals.getPackageName()), null));
        // The flag is set once the chooser is started, whether or not the user sends the message.
        referrals.prefs.edit().putBoolean("share", true).apply();
    }
}
