/*
 * Closes the active order screen once the page logs completion: dismisses the spinner if showing,
 * shows the success toast, then sets result 102 before finish so the caller receives it.
 */
package ru.fensatix.income;

class OrderConsoleEndRunnable implements Runnable {

    final OrderConsoleClient client;

    OrderConsoleEndRunnable(OrderConsoleClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        if (client.owner.holder.activity.progressDialog.isShowing())
            client.owner.holder.activity.progressDialog.dismiss();
        client.owner.holder.activity.showToast(R.string.orderStatusOK);
        client.owner.holder.activity.setResult(102);
        client.owner.holder.activity.finish();
    }
}
