/*
 * Runs after a page finishes in the VK order screen's WebView. While loading is set, it checks the
 * URL for the OAuth outcome. A token is saved to preferences and postToWall is called; a denial or
 * a VK error page toasts errorAuthVk and closes the screen. Otherwise it hides the progress dialog
 * and clears the history once if a clear is pending. For any page but about:blank, it shows the
 * web block and adds the page's normalized URL to allowedUrls, skipping duplicates.
 */
package ru.fensatix.income;

import android.view.View;

import java.util.Date;

class VkLoginRunnable implements Runnable {
    VkLoginRunnable(VkOrderWebClient vkOrderWebClient) {
        this.owner = vkOrderWebClient;
    }

    final VkOrderWebClient owner;

    @Override
    public void run() {
        if (this.owner.holder.orderVk.loading) {
            // Parsing works as in the referrals flow: user_id must end the URL, and access_token
            // and expires_in stop at the next &. expires_in=3600 stores now + 3,600,000 ms.
            if (this.owner.holder.orderVk.webView.getUrl().contains("access_token=")) {
                this.owner.holder.orderVk.prefs.edit().putInt("idVk", Integer.parseInt(this.owner.holder.orderVk.webView.getUrl().split("user_id=")[1])).putString("tokenVk", this.owner.holder.orderVk.webView.getUrl().split("access_token=")[1].split("&")[0]).putLong("expiresVk", new Date().getTime() + (Long.parseLong(this.owner.holder.orderVk.webView.getUrl().split("expires_in=")[1].split("&")[0]) * 1000)).commit();
                // URLs gathered before login are dropped. clearHistoryPending makes the next finished
                // page clear the history.
                this.owner.holder.orderVk.allowedUrls.clear();
                this.owner.holder.orderVk.clearHistoryPending = true;
                this.owner.holder.orderVk.postToWall();
                return;
            } else if (this.owner.holder.orderVk.webView.getUrl().contains("error=access_denied") || this.owner.holder.orderVk.webView.getUrl().contains("oauth.vk.com/error")) {
                this.owner.holder.orderVk.showToast(R.string.errorAuthVk);
                this.owner.holder.orderVk.finish();
                return;
            }
        }
        if (this.owner.holder.orderVk.progressDialog.isShowing()) {
            this.owner.holder.orderVk.progressDialog.dismiss();
        }
        if (this.owner.holder.orderVk.clearHistoryPending) {
            this.owner.holder.orderVk.webView.clearHistory();
            this.owner.holder.orderVk.clearHistoryPending = false;
        }
        // about:blank neither reveals the web block nor enters allowedUrls.
        if (!this.owner.holder.orderVk.webView.getUrl().equals("about:blank")) {
            this.owner.holder.orderVk.findViewById(R.id.webBlock).setVisibility(View.VISIBLE);
            String normalizedUrl = this.owner.holder.orderVk.normalizeUrl(this.owner.holder.orderVk.webView.getUrl());
            if (!this.owner.holder.orderVk.allowedUrls.contains(normalizedUrl)) {
                this.owner.holder.orderVk.allowedUrls.add(normalizedUrl);
            }
        }
    }
}
