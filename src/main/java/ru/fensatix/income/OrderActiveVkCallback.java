/*
 * Searches VK's list of posts for the user's repost of the order on an OrderActiveVk screen. A
 * match stores the post id in repostId and passes control to sendOrder. Any other reply dismisses
 * progress and shows an error chosen by the screen's action. The activity's prefs, order and
 * action are read here, and repostId is written back to it.
 */
package ru.fensatix.income;

import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class OrderActiveVkCallback extends JsonHttpResponseHandler {
    final OrderActiveVk orderVk;

    OrderActiveVkCallback(OrderActiveVk orderVk) {
        this.orderVk = orderVk;
    }

    @Override
    public void onStart() {
        orderVk.runOnUiThread(new OrderActiveVkRepostProgressRunnable(this));
    }

    @Override
    public void onFinish() {
        if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // A reply without a response array skips the search and goes to the error-code check
        // below.
        JSONArray arr = response.optJSONArray("response");
        if (arr != null) {
            for (int index = 0, size = arr.length(); index < size; index++) {
                JSONObject json = arr.optJSONObject(index);
                // Uses the same matching as for new orders: author is the stored idVk, not
                // archived, first attachment a link containing url_target or else url.
                if (json.optInt("from_id") != orderVk.prefs.getInt("idVk", 0) || json.optBoolean("is_archived") || json.optJSONArray("attachments") == null) continue;
                JSONObject link = json.optJSONArray("attachments").optJSONObject(0).optJSONObject("link");
                if (link != null && link.optString("url").contains(orderVk.order.optString(orderVk.order.has("url_target") ? "url_target" : "url"))) {
                    orderVk.repostId = json.optInt("id");
                    orderVk.sendOrder();
                    // Returning skips the error path below, so only the first matching post is
                    // used.
                    return;
                }
            }
        } else if (response.has("error") && response.optJSONObject("error").optInt("error_code") == 5) {
            // VK error code 5 removes the stored VK id, token and expiry. commit writes these
            // changes synchronously, before the error is shown.
            orderVk.prefs.edit().remove("idVk").remove("tokenVk").remove("expiresVk").commit();
        }
        if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
        // An action of "open" reports errorMakeRepost, and any other value reports
        // errorConfirmRepost.
        orderVk.showError(orderVk.action.equals("open") ? R.string.errorMakeRepost : R.string.errorConfirmRepost);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
        orderVk.showMessage(orderVk.getString(R.string.errorGetRepost));
    }
}
