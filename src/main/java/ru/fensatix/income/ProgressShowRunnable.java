/*
 * Posted by MainResponseHandler.onStart: shows Main's progress dialog and sets a plain ProgressBar
 * as its content, with no check on whether it is already showing.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class ProgressShowRunnable implements Runnable {
    ProgressShowRunnable(MainResponseHandler mainResponseHandler) {
        this.owner = mainResponseHandler;
    }

    final MainResponseHandler owner;

    @Override
    public void run() {
        this.owner.main.progressDialog.show();
        this.owner.main.progressDialog.setContentView(new ProgressBar(this.owner.main));
    }
}
