/*
 * Shows OrderActiveVk's progress dialog on the UI thread while the wall post runs, replacing its
 * content with a bare ProgressBar.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class VkWallPostProgressRunnable implements Runnable {
    final VkWallPostHandler handler;

    VkWallPostProgressRunnable(VkWallPostHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        // The login page may have left the dialog up; it is then kept as it is.
        if (!handler.activity.progressDialog.isShowing()) {
            handler.activity.progressDialog.show();
            // The content view is replaced after show, because a ProgressDialog builds its own
            // layout the first time it is shown, and a view set earlier would be overwritten.
            handler.activity.progressDialog.setContentView(new ProgressBar(handler.activity));
        }
    }
}
