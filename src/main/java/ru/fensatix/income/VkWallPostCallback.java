/*
 * Handles the reply to a VK wall post for OrderNewVk. A reply without response shows a VK error
 * toast and closes the screen. With a response, the returned post_id is stored in activity.offset
 * and sent in a wall.delete request, and its handler VkDeleteResultCallback then reloads the order
 * page.
 */
package ru.fensatix.income;

import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;

class VkWallPostCallback extends JsonHttpResponseHandler {
    final OrderNewVk activity;

    VkWallPostCallback(OrderNewVk activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
            activity.runOnUiThread(new ProgressShowIfHiddenRunnable(activity));
        }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject tree) {
        if (!tree.has("response")) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.showToast(activity.getString(R.string.errorServerVk));
            // Only error code 5 also clears the stored VK id, token and expiry; other errors keep
            // them.
            if (tree.has("error") && tree.optJSONObject("error").optInt("error_code") == 5) {
                activity.prefs.edit().remove("idVk").remove("tokenVk").remove("expiresVk").commit();
            }
            activity.finish();
            return;
        }
        // A missing post_id gives 0, which is then sent as the post to delete.
        activity.offset = tree.optJSONObject("response").optInt("post_id");
        // The published post is removed again right away
        RequestParams params = new RequestParams();
        params.put("v", "5.52");
        // The owner is the stored VK id; 0 and "" are sent when nothing is stored.
        params.put("owner_id", activity.prefs.getInt("idVk", 0));
        params.put("access_token", activity.prefs.getString("tokenVk", ""));
        params.put("post_id", activity.offset);
        Main.client.get(activity, "https://api.vk.com/method/wall.delete", params, new VkDeleteResultCallback(activity));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        // Any transport or parse failure closes the screen without trying the delete.
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.showToast(activity.getString(R.string.errorServerVk));
        activity.finish();
    }

    @Override
    public void onFinish() {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
