/*
 * Ends OrderNewWeb's flow after OrderWebChromeClient sees the page report an error, reaching the
 * activity through host.host.activity: spinner dismissed if showing, result, toast, finish.
 */
package ru.fensatix.income;

class OrderNewWebErrorRunnable implements Runnable {

    final OrderWebChromeClient host;

    OrderNewWebErrorRunnable(OrderWebChromeClient host) {
        this.host = host;
    }

    @Override
    public void run() {
        if (host.host.activity.progressDialog.isShowing())
            host.host.activity.progressDialog.dismiss();
        // Result 101 is set before finish so the caller receives the failure code.
        host.host.activity.setResult(101);
        host.host.activity.showToast(R.string.errorNoOrder);
        host.host.activity.finish();
    }
}
