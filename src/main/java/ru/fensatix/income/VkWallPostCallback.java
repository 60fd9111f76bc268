package ru.fensatix.income;

import org.json.JSONObject;

import b.c.a.a.q;
import b.c.a.a.z;
import c.a.a.a.e;

/**
 * Handles the reply to a VK wall post made from OrderNewVk.
 */
class VkWallPostCallback extends q {
    final OrderNewVk activity;

    VkWallPostCallback(OrderNewVk activity) {
        this.activity = activity;
    }

    @Override
    public void t() {
            activity.runOnUiThread(new ShowProgressIfNotShowingRunnable(this));
        }

    @Override
    public void C(int statusCode, e[] headers, JSONObject tree) {
        // A reply without "response" counts as an error: the dialog closes, a message is shown and
        // the screen finishes.
        if (!tree.has("response")) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.showMessage(activity.getString(R.string.errorServerVk));
            // Error code 5 also drops the stored VK id, token and expiry so they are not used
            // again.
            if (tree.has("error") && tree.optJSONObject("error").optInt("error_code") == 5) {
                activity.preferences.edit().remove("idVk").remove("tokenVk").remove("expiresVk").commit();
            }
            activity.finish();
            return;
        }
        // The id is kept on the activity and sent back in the delete request below.
        activity.postId = tree.optJSONObject("response").optInt("post_id");
        // The published post is removed again right away
        z params = new z();
        params.g("v", "5.52");
        params.d("owner_id", activity.preferences.getInt("idVk", 0));
        params.g("access_token", activity.preferences.getString("tokenVk", ""));
        params.d("post_id", activity.postId);
        Main.httpClient.f(activity, "https://api.vk.com/method/wall.delete", params, new VkDeleteResultCallback(activity));
    }

    /**
     * Any failure of the post request also ends the screen after the message.
     */
    @Override
    public void A(int statusCode, e[] headers, String responseBody, Throwable error) {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        activity.showMessage(activity.getString(R.string.errorServerVk));
        activity.finish();
    }

    @Override
    public void r() {
        if (activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
    }
}
