/*
 * Handles the JSON reply for one news item. onStart posts a progress spinner to the UI thread.
 * onSuccess fills the item view held in news.currentItem with the HTML text and the date, then
 * expands it. A failure only shows the server error. The dialog is dismissed on success, failure
 * and finish, and each dismissal checks isShowing first, so the one in onFinish does nothing once
 * an earlier one has run.
 */
package ru.fensatix.income;

import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

class NewsResponseCallback extends JsonHttpResponseHandler {

    final News news;

    NewsResponseCallback(News news) {
        this.news = news;
    }

    @Override
    public void onStart() {
        news.runOnUiThread(new NewsProgressRunnable(this));
    }

    @Override
    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
        if (news.progressDialog.isShowing()) news.progressDialog.dismiss();
        ((TextView) news.currentItem.findViewById(R.id.text)).setText(Html.fromHtml(jsonObject.optString("text")));
        ((TextView) news.currentItem.findViewById(R.id.date)).setText(jsonObject.optString("date"));
        // scaleY(-1) flips the arrow vertically over the animationTime resource duration.
        news.currentItem.findViewById(R.id.arrow).animate().scaleY(-1).setDuration(news.getResources().getInteger(R.integer.animationTime)).start();
        news.currentItem.findViewById(R.id.text).setVisibility(View.VISIBLE);
        news.currentItem.findViewById(R.id.dateAll).setVisibility(View.VISIBLE);
        news.currentItem.findViewById(R.id.text).startAnimation(AnimationUtils.loadAnimation(news, R.anim.in_alpha));
        news.currentItem.findViewById(R.id.dateAll).startAnimation(AnimationUtils.loadAnimation(news, R.anim.in_alpha));
        // The tag is set to the boxed Integer 1 only after the text and date are visible.
        news.currentItem.setTag(1);
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        if (news.progressDialog.isShowing()) news.progressDialog.dismiss();
        news.showError(R.string.errorServer);
    }

    @Override
    public void onFinish() {
        if (news.progressDialog.isShowing()) news.progressDialog.dismiss();
    }
}
