/*
 * Runs on the UI thread after the WebView reaches a page and reads that page's URL. While an
 * action is pending, a URL carrying access_token stores the user id, token and absolute expiry in
 * preferences, then calls postToWall for "open" or loadWallPosts for any other action. An
 * access_denied or error page shows an auth error instead. Every other page dismisses progress,
 * clears history once if flagged, reveals the web block and records the normalized URL in
 * allowedUrls.
 */
package ru.fensatix.income;

import android.content.SharedPreferences;
import android.view.View;

import java.util.Date;

class ActiveVkRedirectRunnable implements Runnable {
    final OrderActiveVkWebClient parent;

    ActiveVkRedirectRunnable(OrderActiveVkWebClient parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (!parent.holder.activity.action.isEmpty()) {
            // The OAuth redirect carries the token, user id and token lifetime in the URL
            if (parent.holder.activity.webView.getUrl().contains("access_token=")) {
                // parseInt takes the whole tail after "user_id=", so user_id must be the last
                // parameter; a trailing "&..." makes it throw NumberFormatException.
                SharedPreferences.Editor editor = parent.holder.activity.prefs.edit().putInt("idVk", Integer.parseInt(parent.holder.activity.webView.getUrl().split("user_id=")[1])).putString("tokenVk", parent.holder.activity.webView.getUrl().split("access_token=")[1].split("&")[0]);
                // expires_in is relative, so it is turned into an absolute epoch-millisecond
                // deadline, e.g. 86400 becomes now + 86,400,000; commit() writes synchronously.
                editor.putLong("expiresVk", (new Date()).getTime() + Long.parseLong(parent.holder.activity.webView.getUrl().split("expires_in=")[1].split("&")[0]) * 1000).commit();
                // clearHistoryPending makes a later run clear the WebView history.
                parent.holder.activity.allowedUrls.clear();
                parent.holder.activity.clearHistoryPending = true;
                if (parent.holder.activity.action.equals("open"))
                    parent.holder.activity.postToWall();
                else
                    parent.holder.activity.loadWallPosts();
                return;
            } else if (parent.holder.activity.webView.getUrl().contains("error=access_denied") || parent.holder.activity.webView.getUrl().contains("oauth.vk.com/error")) {
                if (parent.holder.activity.progressDialog.isShowing())
                    parent.holder.activity.progressDialog.dismiss();
                parent.holder.activity.showError(R.string.errorAuthVk);
                return;
            }
        }
        if (parent.holder.activity.progressDialog.isShowing())
            parent.holder.activity.progressDialog.dismiss();
        if (parent.holder.activity.clearHistoryPending) {
            parent.holder.activity.webView.clearHistory();
            parent.holder.activity.clearHistoryPending = false;
        }
        // about:blank neither reveals the web block nor enters allowedUrls, and the contains check
        // keeps duplicates out of the list.
        if (!parent.holder.activity.webView.getUrl().equals("about:blank")) {
            parent.holder.activity.findViewById(R.id.webBlock).setVisibility(View.VISIBLE);
            String url = parent.holder.activity.normalizeUrl(parent.holder.activity.webView.getUrl());
            if (!parent.holder.activity.allowedUrls.contains(url))
                parent.holder.activity.allowedUrls.add(url);
        }
    }
}
