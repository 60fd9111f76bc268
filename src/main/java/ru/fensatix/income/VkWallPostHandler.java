/*
 * Handles VK's reply to the marker wall post that OrderActiveVk makes. onStart shows the progress
 * dialog through VkWallPostProgressRunnable. A reply with "response" saves the new post's id in
 * repostBase and sends wall.delete for it, using the stored VK id and token, with
 * VkWallDeleteHandler handling the reply. An error reply or a failed request shows a message and
 * closes the dialog. onFinish dismisses the dialog on every path.
 */
package ru.fensatix.income;

import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;

/**
 * Handles the reply to the marker post on the user's wall made from OrderActiveVk.
 */
class VkWallPostHandler extends JsonHttpResponseHandler {
    final OrderActiveVk activity;

    VkWallPostHandler(OrderActiveVk activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.runOnUiThread(new VkWallPostProgressRunnable(this));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
        // A reply without "response" counts as an error: a message is shown and the screen stays
        // open.
        if (!json.has("response")) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.showMessage(activity.getString(R.string.errorServerVk));
            // Error code 5 also drops the stored VK id, token and expiry so they are not used
            // again.
            if (json.has("error") && json.optJSONObject("error").optInt("error_code") == 5) {
                activity.prefs.edit().remove("idVk").remove("tokenVk").remove("expiresVk").commit();
            }
            return;
        }
        // The marker's id is where the repost check starts.
        activity.repostBase = json.optJSONObject("response").optInt("post_id");
        // The published post is removed again right away
        RequestParams params = new RequestParams();
        // This is the VK API version sent with the request.
        params.put("v", "5.52");
        // The owner id and token come from the same preferences that the error path clears; if
        // they are missing, the defaults are 0 and "".
        params.put("owner_id", activity.prefs.getInt("idVk", 0));
        params.put("access_token", activity.prefs.getString("tokenVk", ""));
        params.put("post_id", activity.repostBase);
        // The request runs asynchronously, so this handler's onFinish can close the dialog before
        // the delete reply arrives.
        Main.client.get(activity, "https://api.vk.com/method/wall.delete", params, new VkWallDeleteHandler(activity));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.showMessage(activity.getString(R.string.errorServerVk));
    }

    @Override
    public void onFinish() {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
