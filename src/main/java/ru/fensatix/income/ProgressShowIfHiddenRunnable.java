package ru.fensatix.income;

import android.widget.ProgressBar;

/**
 * Shows the VK order screen's progress dialog.
 */
class ProgressShowIfHiddenRunnable implements Runnable {
    ProgressShowIfHiddenRunnable(VkOrderWebClient vkOrderWebClient) {
        this.owner = vkOrderWebClient;
    }

    final VkOrderWebClient owner;

    @Override
    public void run() {
        // Skip when the dialog is already showing, so repeated posts neither re-show it nor
        // rebuild its content.
        if (this.owner.holder.orderNewVk.progressDialog.isShowing()) {
            return;
        }
        this.owner.holder.orderNewVk.progressDialog.show();
        this.owner.holder.orderNewVk.progressDialog.setContentView(new ProgressBar(this.owner.holder.orderNewVk));
    }
}
