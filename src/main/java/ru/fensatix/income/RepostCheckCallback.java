/*
 * Checks VK's list of posts for the user's repost of the order opened on an OrderNewVk screen. A
 * matching post's id is stored in repostId and posted, with id_order and action open, to
 * order_vk_active.php. Every other outcome shows an error toast and finishes the activity. onStart
 * shows progress through ProgressShowIfHiddenRunnable, and progress is dismissed only if it is
 * showing.
 */
package ru.fensatix.income;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class RepostCheckCallback extends JsonHttpResponseHandler {
    final OrderNewVk orderVk;

    RepostCheckCallback(OrderNewVk orderVk) {
        this.orderVk = orderVk;
    }

    @Override
    public void onStart() {
        orderVk.runOnUiThread(new ProgressShowIfHiddenRunnable(orderVk));
    }

    @Override
    public void onFinish() {
        if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // When response is not an array, the error-code check and the failure toast below apply.
        JSONArray arr = response.optJSONArray("response");
        if (arr != null) {
            for (int index = 0, size = arr.length(); index < size; index++) {
                JSONObject json = arr.optJSONObject(index);
                // Only non-archived posts with attachments whose from_id equals the stored idVk are
                // checked. With no stored id, from_id is compared with 0.
                if (json.optInt("from_id") != orderVk.prefs.getInt("idVk", 0) || json.optBoolean("is_archived") || json.optJSONArray("attachments") == null) continue;
                JSONObject link = json.optJSONArray("attachments").optJSONObject(0).optJSONObject("link");
                // A post matches when its first attachment is a link containing url_target, or url
                // when the order has no url_target.
                if (link != null && link.optString("url").contains(orderVk.orderJson.optString(orderVk.orderJson.has("url_target") ? "url_target" : "url"))) {
                    orderVk.repostId = json.optInt("id");
                    // The raw HashMap mixes the String order id, the action and the int repost id.
                    // Main.buildSignedParams builds the request parameters from it.
                    HashMap map = new HashMap<>();
                    map.put("id_order", orderVk.orderId);
                    map.put("action", "open");
                    map.put("id_repost", orderVk.repostId);
                    Main.client.post(orderVk, orderVk.getString(R.string.urlServer) + "/app/order_vk_active.php", Main.buildSignedParams(map), new OrderNewResponse(orderVk));
                    // Returning skips the failure path below, and the OrderNewResponse reply
                    // decides what happens next.
                    return;
                }
            }
        } else if (response.has("error") && response.optJSONObject("error").optInt("error_code") == 5) {
            // Error code 5 removes the stored VK id, token and expiry with a synchronous commit.
            // After that, the posts checked later are compared with from_id 0.
            orderVk.prefs.edit().remove("idVk").remove("tokenVk").remove("expiresVk").commit();
        }
        if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
        // A reply with no match, no posts or an error ends here, and the screen closes after the
        // toast.
        orderVk.showToast(orderVk.getString(R.string.errorMakeRepost));
        orderVk.finish();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
        if (orderVk.progressDialog.isShowing()) orderVk.progressDialog.dismiss();
        // A failed request also shows a toast and closes the screen.
        orderVk.showToast(orderVk.getString(R.string.errorGetRepost));
        orderVk.finish();
    }
}
