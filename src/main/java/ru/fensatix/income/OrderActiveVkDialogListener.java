/*
 * On a dialog button click, posts to the wall if a stored VK session is still valid, and otherwise
 * opens authorization.
 */
package ru.fensatix.income;

import android.content.DialogInterface;

import java.util.Date;

class OrderActiveVkDialogListener implements android.content.DialogInterface.OnClickListener
{
    OrderActiveVkDialogListener(OrderActiveVk activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // expiresVk is compared with the current time in milliseconds. A missing value reads as 0,
        // which is always in the past.
        if(activity.prefs.contains("idVk") && activity.prefs.getLong("expiresVk", 0L) > (new Date()).getTime())
        {
            activity.postToWall();
            return;
        } else
        {
            activity.openAuthorize();
            return;
        }
    }

    final OrderActiveVk activity;
}
