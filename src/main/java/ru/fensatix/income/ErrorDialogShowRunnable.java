/*
 * Shows the VK order screen's dialog and centres its message text, looking up the message view
 * after show because the dialog's views exist by then; must run on the UI thread.
 */
package ru.fensatix.income;

import android.view.Gravity;
import android.widget.TextView;

class ErrorDialogShowRunnable implements Runnable {
    ErrorDialogShowRunnable(VkOrderWebClient vkOrderWebClient) {
        this.owner = vkOrderWebClient;
    }

    final VkOrderWebClient owner;

    @Override
    public void run() {
        this.owner.holder.orderVk.dialog.show();
        ((TextView) this.owner.holder.orderVk.dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
    }
}
