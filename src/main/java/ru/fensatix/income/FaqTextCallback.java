/*
 * Fetches one FAQ answer into the row held in faq.currentItem, which must be set before the
 * request starts. On success the HTML "text" is rendered into that row, the arrow is flipped with
 * a scaleY animator, the text fades in and the row's tag becomes 1; failure only shows a server
 * error.
 */
package ru.fensatix.income;

import android.text.Html;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class FaqTextCallback extends JsonHttpResponseHandler {
    final Faq faq;

    FaqTextCallback(Faq faq) {
        this.faq = faq;
    }

    @Override
    public void onStart() {
        faq.runOnUiThread(new FaqTextProgressRunnable(this));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (faq.progressDialog.isShowing())
            faq.progressDialog.dismiss();
        ((TextView) faq.currentItem.findViewById(R.id.text)).setText(Html.fromHtml(response.optString("text")));
        // scaleY(-1) mirrors the arrow vertically over the duration given by the animationTime
        // integer resource.
        faq.currentItem.findViewById(R.id.arrow).animate().scaleY(-1).setDuration(faq.getResources().getInteger(R.integer.animationTime)).start();
        faq.currentItem.findViewById(R.id.text).setVisibility(View.VISIBLE);
        faq.currentItem.findViewById(R.id.text).startAnimation(AnimationUtils.loadAnimation(faq, R.anim.in_alpha));
        // The tag is set only on success, so a failed request leaves the row's tag unchanged.
        faq.currentItem.setTag(1);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        if (faq.progressDialog.isShowing())
            faq.progressDialog.dismiss();
        faq.showMessage(R.string.errorServer);
    }

    @Override
    public void onFinish() {
        if (faq.progressDialog.isShowing())
            faq.progressDialog.dismiss();
    }
}
