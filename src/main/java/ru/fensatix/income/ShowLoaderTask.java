/*
 * Runnable that shows the news screen's progress dialog with a bare ProgressBar as its whole
 * content.
 */
package ru.fensatix.income;

import android.widget.ProgressBar;

class ShowLoaderTask implements Runnable {
    ShowLoaderTask(NewsResponseHandler newsHandler) {
        holder = newsHandler;
    }

    @Override
    public void run() {
        // show() comes first because the dialog builds its own layout when first shown, which
        // would replace content set earlier.
        holder.newsActivity.progressDialog.show();
        // вместо стандартного содержимого диалога - только индикатор
        holder.newsActivity.progressDialog.setContentView(new ProgressBar(holder.newsActivity));
    }

    final NewsResponseHandler holder;
}
