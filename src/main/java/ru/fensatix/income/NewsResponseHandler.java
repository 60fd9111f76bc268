/*
 * Handles the JSON reply to a news request on behalf of the News screen. onStart puts up a loader
 * on the UI thread, and the success or failure callback takes it down. Success fills the screen's
 * news field from the reply's items array and gives the list a NewsAdapter built on this handler;
 * failure shows a server error instead.
 */
package ru.fensatix.income;

import android.graphics.drawable.StateListDrawable;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class NewsResponseHandler extends JsonHttpResponseHandler {
    /**
     * The screen this handler works on. Its progressDialog, news field and list view are read and
     * written here.
     */
    final News newsActivity;

    NewsResponseHandler(News news) {
        super();
        this.newsActivity = news;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        if (this.newsActivity.progressDialog.isShowing()) {
            this.newsActivity.progressDialog.dismiss();
        }
        this.newsActivity.showError(R.string.errorServer);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (this.newsActivity.progressDialog.isShowing()) {
            this.newsActivity.progressDialog.dismiss();
        }
        // optJSONArray gives null when "items" is missing or not an array; the list is then
        // empty. The empty StateListDrawable removes the list's press highlight.
        this.newsActivity.news = response.optJSONArray("items");
        if (this.newsActivity.news == null) this.newsActivity.news = new JSONArray();
        ((ListView) this.newsActivity.findViewById(R.id.list)).setSelector(new StateListDrawable());
        ((ListView) this.newsActivity.findViewById(R.id.list)).setAdapter(new NewsAdapter(this));
    }

    @Override
    public void onStart() {
        // The start callback is posted to the UI thread because ShowLoaderTask touches the
        // screen's views.
        this.newsActivity.runOnUiThread(new ShowLoaderTask(this));
    }

    @Override
    public void onFinish() {
        // This covers any path where neither callback above took the dialog down. The isShowing
        // check makes the repeat dismissal harmless.
        if (this.newsActivity.progressDialog.isShowing()) {
            this.newsActivity.progressDialog.dismiss();
        }
    }
}
