/*
 * Closes the active order screen once the page logs an error: dismisses the spinner if showing,
 * sets result 101, shows errorNoOrder, then finishes so the caller gets that code.
 */
package ru.fensatix.income;

class OrderConsoleErrorRunnable implements Runnable {

    final OrderConsoleClient client;

    OrderConsoleErrorRunnable(OrderConsoleClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        if (client.owner.holder.activity.progressDialog.isShowing())
            client.owner.holder.activity.progressDialog.dismiss();
        client.owner.holder.activity.setResult(101);
        client.owner.holder.activity.showToast(R.string.errorNoOrder);
        client.owner.holder.activity.finish();
    }
}
