/*
 * Ends OrderNewWeb's flow after OrderWebChromeClient sees the page report completion, reaching the
 * activity through host.host.activity: spinner dismissed if showing, success toast, result,
 * finish.
 */
package ru.fensatix.income;

class OrderNewWebEndRunnable implements Runnable {

    final OrderWebChromeClient host;

    OrderNewWebEndRunnable(OrderWebChromeClient host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (host.host.activity.progressDialog.isShowing())
            host.host.activity.progressDialog.dismiss();
        host.host.activity.showToast(R.string.orderStatusOK);
        // Result 102 is set before finish so the caller receives it.
        host.host.activity.setResult(102);
        host.host.activity.finish();
    }
}
