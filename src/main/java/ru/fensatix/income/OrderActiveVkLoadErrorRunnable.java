/*
 * Handles a failed page load on the UI thread: it stops the WebView, hides webBlock, shows
 * errorLoadPage and dismisses the progress dialog if it is open.
 */
package ru.fensatix.income;

import android.view.View;

final class OrderActiveVkLoadErrorRunnable implements Runnable
{
    OrderActiveVkLoadErrorRunnable(OrderActiveVk activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.webView.stopLoading();
        activity.findViewById(R.id.webBlock).setVisibility(View.GONE);
        activity.showError(R.string.errorLoadPage);
        if(activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
    }

    final OrderActiveVk activity;
}
