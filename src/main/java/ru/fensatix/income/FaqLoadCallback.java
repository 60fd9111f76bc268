/*
 * Loads the FAQ list into the Faq activity. onStart posts a progress runnable to the UI thread. On
 * success the dialog is dismissed, "items" is stored on the activity and a FaqAdapter is bound to
 * the list with an empty selector drawable. On failure a server error message is shown, and
 * onFinish dismisses the dialog whatever the outcome.
 */
package ru.fensatix.income;

import android.graphics.drawable.StateListDrawable;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

class FaqLoadCallback extends JsonHttpResponseHandler {
    final Faq faq;

    FaqLoadCallback(Faq faq) {
        this.faq = faq;
    }

    @Override
    public void onStart() {
        faq.runOnUiThread(new FaqLoadProgressRunnable(this));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (faq.progressDialog.isShowing())
            faq.progressDialog.dismiss();
        // optJSONArray yields null when "items" is missing or not an array; the list is then empty.
        faq.faqItems = response.optJSONArray("items");
        // Falling back to an empty array keeps FaqAdapter.getCount from failing and shows an empty
        // list.
        if (faq.faqItems == null) faq.faqItems = new JSONArray();
        ((ListView) faq.findViewById(R.id.list)).setSelector(new StateListDrawable());
        ((ListView) faq.findViewById(R.id.list)).setAdapter(new FaqAdapter(this));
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
