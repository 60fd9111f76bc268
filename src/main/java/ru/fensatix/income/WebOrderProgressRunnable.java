/*
 * Posted by WebOrderEndCallback.onStart; reaches OrderNewWeb through the callback's parent
 * runnable and shows its progress dialog with a bare ProgressBar.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class WebOrderProgressRunnable implements Runnable {
    final WebOrderEndCallback parent;

    WebOrderProgressRunnable(WebOrderEndCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.web.progressDialog.show();
        parent.parent.web.progressDialog.setContentView(new ProgressBar(parent.parent.web));
    }
}
