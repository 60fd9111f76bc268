/*
 * Shows the News screen's progress dialog and then sets a plain ProgressBar as its content.
 * NewsResponseCallback posts it to the UI thread when a request starts.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class NewsProgressRunnable implements Runnable {

    final NewsResponseCallback handler;

    NewsProgressRunnable(NewsResponseCallback handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.news.progressDialog.show();
        handler.news.progressDialog.setContentView(new ProgressBar(handler.news));
    }

}
