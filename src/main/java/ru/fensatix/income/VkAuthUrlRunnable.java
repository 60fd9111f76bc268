/*
 * Runs after a page finishes in the Referrals WebView and reads the OAuth result from its URL. If
 * access_token is present, it saves the VK user id, token and expiry time to preferences, then
 * calls shareToVk. Otherwise it either reveals the page or, on access_denied, toasts errorAuthVk.
 */
package ru.fensatix.income;

import android.view.View;

import java.util.Date;

class VkAuthUrlRunnable implements Runnable {
    VkAuthUrlRunnable(ReferralsWebViewClient referralsWebViewClient) {
        this.owner = referralsWebViewClient;
    }

    final ReferralsWebViewClient owner;

    @Override
    public void run() {
        // user_id is parsed from everything after user_id=, so it must end the URL. The expiry is
        // now plus expires_in seconds, so expires_in=86400 stores now + 86,400,000 ms.
        if (this.owner.owner.referrals.webView.getUrl().contains("access_token=")) {
            // Store the VK token data from the OAuth redirect URL
            this.owner.owner.referrals.prefs.edit().putInt("idVk", Integer.parseInt(this.owner.owner.referrals.webView.getUrl().split("user_id=")[1])).putString("tokenVk", this.owner.owner.referrals.webView.getUrl().split("access_token=")[1].split("&")[0]).putLong("expiresVk", new Date().getTime() + (Long.parseLong(this.owner.owner.referrals.webView.getUrl().split("expires_in=")[1].split("&")[0]) * 1000)).commit();
            this.owner.owner.referrals.shareToVk();
        } else if (!this.owner.owner.referrals.webView.getUrl().contains("error=access_denied")) {
            if (this.owner.owner.referrals.progressDialog.isShowing()) {
                this.owner.owner.referrals.progressDialog.dismiss();
            }
            this.owner.owner.referrals.webView.setVisibility(View.VISIBLE);
        } else {
            if (this.owner.owner.referrals.progressDialog.isShowing()) {
                this.owner.owner.referrals.progressDialog.dismiss();
            }
            this.owner.owner.referrals.showToastRes(R.string.errorAuthVk);
        }
    }
}
