/*
 * Runnable that aborts a failed page load in OrderNewVk, hides the web block, shows a load error
 * toast and closes any visible progress dialog.
 */
package ru.fensatix.income;

import android.view.View;

class OrderNewVkLoadErrorTask implements Runnable {
    final OrderNewVk orderVk;

    OrderNewVkLoadErrorTask(final OrderNewVk orderVk) {
        this.orderVk = orderVk;
    }

    public void run() {
        orderVk.webView.stopLoading();
        orderVk.findViewById(R.id.webBlock).setVisibility(View.GONE);
        orderVk.showToast(R.string.errorLoadPage);
        if (orderVk.progressDialog.isShowing())
            orderVk.progressDialog.dismiss();
    }
}
