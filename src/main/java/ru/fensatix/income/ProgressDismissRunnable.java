/*
 * Hides the progress dialog of the activity reached through the OrderWebClient's owner and holder
 * if it is showing; must run on the UI thread.
 */
package ru.fensatix.income;

class ProgressDismissRunnable implements Runnable {
    ProgressDismissRunnable(OrderWebClient orderWebClient) {
        this.owner = orderWebClient;
    }

    final OrderWebClient owner;

    @Override
    public void run() {
        if (this.owner.owner.holder.activity.progressDialog.isShowing()) {
            this.owner.owner.holder.activity.progressDialog.dismiss();
        }
    }
}
