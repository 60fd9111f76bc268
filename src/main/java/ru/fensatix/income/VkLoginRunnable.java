package ru.fensatix.income;

import android.view.View;

import java.util.Date;

/**
 * Posted by VkOrderWebClient; handles VK login redirects first, then records the pages visited.
 */
class VkLoginRunnable implements Runnable {
    VkLoginRunnable(VkOrderWebClient vkOrderWebClient) {
        this.owner = vkOrderWebClient;
    }

    final VkOrderWebClient owner;

    @Override
    public void run() {
        // Only during a login does the URL end the run early. A token stores credentials and
        // reloads the order; a denial or VK error page closes the screen.
        if (this.owner.holder.orderNewVk.loginVk) {
            if (this.owner.holder.orderNewVk.webView.getUrl().contains("access_token=")) {
                // expires_in is in seconds: 86400 stores now + 86,400,000 ms.
                this.owner.holder.orderNewVk.prefs.edit().putInt("idVk", Integer.parseInt(this.owner.holder.orderNewVk.webView.getUrl().split("user_id=")[1])).putString("tokenVk", this.owner.holder.orderNewVk.webView.getUrl().split("access_token=")[1].split("&")[0]).putLong("expiresVk", new Date().getTime() + (Long.parseLong(this.owner.holder.orderNewVk.webView.getUrl().split("expires_in=")[1].split("&")[0]) * 1000)).commit();
                // Postback URLs gathered before login are dropped. fromVk makes the next finished
                // page clear the history.
                this.owner.holder.orderNewVk.postbackUrls.clear();
                this.owner.holder.orderNewVk.fromVk = true;
                this.owner.holder.orderNewVk.loadOrder();
                return;
            } else if (this.owner.holder.orderNewVk.webView.getUrl().contains("error=access_denied") || this.owner.holder.orderNewVk.webView.getUrl().contains("oauth.vk.com/error")) {
                this.owner.holder.orderNewVk.showToast(R.string.errorAuthVk);
                this.owner.holder.orderNewVk.finish();
                return;
            }
        }
        if (this.owner.holder.orderNewVk.progressDialog.isShowing()) {
            this.owner.holder.orderNewVk.progressDialog.dismiss();
        }
        if (this.owner.holder.orderNewVk.fromVk) {
            // Clearing once drops the login pages from the back history.
            this.owner.holder.orderNewVk.webView.clearHistory();
            this.owner.holder.orderNewVk.fromVk = false;
        }
        // Blank pages are neither shown nor recorded; other URLs are stored normalized and only
        // once.
        if (!this.owner.holder.orderNewVk.webView.getUrl().equals("about:blank")) {
            this.owner.holder.orderNewVk.findViewById(R.id.webBlock).setVisibility(View.VISIBLE);
            String normalizedUrl = this.owner.holder.orderNewVk.normalizeUrl(this.owner.holder.orderNewVk.webView.getUrl());
            if (!this.owner.holder.orderNewVk.postbackUrls.contains(normalizedUrl)) {
                this.owner.holder.orderNewVk.postbackUrls.add(normalizedUrl);
            }
        }
    }
}
