/*
 * Builds the OrderNew screen from the order-info reply and keeps it as order.orderData. If its
 * package is already installed, the activity finishes with result 103. Otherwise the order layout
 * is inflated and filled, with section visibility driven by which keys the JSON has: "find" picks
 * the search or install flow, "rate" and "dayN" keys show matching blocks, and "claim" shows the
 * claim button. A failed request finishes with result 101.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

class OrderNewInfoCallback extends JsonHttpResponseHandler {
    final OrderNew order;

    OrderNewInfoCallback(OrderNew order) {
        this.order = order;
    }

    @Override
    public void onStart() {
        order.runOnUiThread(new OrderNewInfoProgressRunnable(this));
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        // Every handler here checks isShowing before dismissing, so onFinish() and the other handlers can
        // both run without a second dismissal.
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
        // orderData is shared with OrderNewActivateCallback, which later reads "find", "thumbnail"
        // and "package" from it.
        order.orderData = response;
        // installedPackages must already be filled when this reply arrives; the check uses the
        // same "package" value the store later opens.
        if (order.installedPackages.contains(order.orderData.optString("package"))) {
            order.setResult(103);
            order.showToast(R.string.errorInstalledBefore);
            order.finish();
        } else {
            // setContentView swaps in the order layout, so every findViewById below resolves
            // against R.layout.order.
            order.setContentView(R.layout.order);
            order.findViewById(R.id.txtId).setVisibility(View.GONE);
            order.findViewById(R.id.txtDate).setVisibility(View.GONE);
            ((TextView) order.findViewById(R.id.txtTitle)).setText(order.orderData.optString("title"));
            ((TextView) order.findViewById(R.id.txtPrice)).setText(order.orderData.optString("price") + order.getString(R.string.rub));
            ((TextView) order.findViewById(R.id.txtText)).setText(Html.fromHtml(order.orderData.optString("text")));
            // Three thumbnail cases. A non-empty URL not yet cached starts an OrderNewImageLoader,
            // kept in order.tasks, with the view, URL, spinner and two zero size arguments. An
            // empty URL just reveals the thumbnail view and hides the spinner. A cached URL sets
            // the cached bitmap directly.
            if (!order.orderData.optString("thumbnail").isEmpty() && !order.bitmapCache.containsKey(order.orderData.optString("thumbnail"))) {
                order.tasks.add(new OrderNewImageLoader(order).execute(order.findViewById(R.id.thumbnail), order.orderData.optString("thumbnail"), order.findViewById(R.id.loader), 0, 0));
            } else {
                if (order.orderData.optString("thumbnail").isEmpty()) {
                    order.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
                    order.findViewById(R.id.loader).setVisibility(View.GONE);
                } else {
                    ((ImageView) order.findViewById(R.id.thumbnail)).setImageBitmap((Bitmap) order.bitmapCache.get(order.orderData.optString("thumbnail")));
                    order.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
                    order.findViewById(R.id.loader).setVisibility(View.GONE);
                }
            }
            ((TextView) order.findViewById(R.id.txtFind)).setText(order.getString(R.string.orderFindKey) + order.orderData.optString("find"));
            // has() is true even for an empty value. rate_period indexes the descrRatePeriod
            // array, and optInt gives 0 when it is absent, while an out-of-range value throws. The
            // extra orderRate2 and descrRate3 phrases are added for any rate_type other than "2",
            // including a missing one.
            order.findViewById(R.id.txtFind).setVisibility(order.orderData.has("find") ? View.VISIBLE : View.GONE);
            ((TextView) order.findViewById(R.id.txtRate)).setText(order.getString(R.string.orderRate) + order.orderData.optString("rate_number") + (!order.orderData.optString("rate_type").equals("2") ? order.getString(R.string.orderRate2) : "") + order.getResources().getStringArray(R.array.descrRatePeriod)[order.orderData.optInt("rate_period")]);
            ((TextView) order.findViewById(R.id.descrRate)).setText(order.getString(R.string.descrRate1) + order.getResources().getStringArray(R.array.descrRatePeriod)[order.orderData.optInt("rate_period")] + (!order.orderData.optString("rate_type").equals("2") ? order.getString(R.string.descrRate3) : "") + order.getString(R.string.descrRate2));
            ((TextView) order.findViewById(R.id.txtRateWish)).setText(order.orderData.optString("rate_wish"));
            // As with txtFind, the text is always set but the row is shown only when its key
            // exists.
            order.findViewById(R.id.txtRateWish).setVisibility(order.orderData.has("rate_wish") ? View.VISIBLE : View.GONE);
            ((TextView) order.findViewById(R.id.txtRateKeyword)).setText(order.getString(R.string.descrKeyword) + order.orderData.optString("rate_keyword"));
            order.findViewById(R.id.txtRateKeyword).setVisibility(order.orderData.has("rate_keyword") ? View.VISIBLE : View.GONE);
            // Exactly one of blockFind and blockInstall is visible, decided by "find";
            // descrFind/descrInstall and btnFind/btnInstall pair the same way.
            order.findViewById(R.id.blockFind).setVisibility(order.orderData.has("find") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.blockInstall).setVisibility(!order.orderData.has("find") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.blockOpen2).setVisibility(View.GONE);
            // Each bonus block appears only when its key is present; e.g. a reply with "day7" and
            // "day31" shows those two day blocks and hides the other four.
            order.findViewById(R.id.blockRate).setVisibility(order.orderData.has("rate") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.blockDay2).setVisibility(order.orderData.has("day2") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.blockDay3).setVisibility(order.orderData.has("day3") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.blockDay7).setVisibility(order.orderData.has("day7") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.blockDay14).setVisibility(order.orderData.has("day14") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.blockDay21).setVisibility(order.orderData.has("day21") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.blockDay31).setVisibility(order.orderData.has("day31") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.descrFind).setVisibility(order.orderData.has("find") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.descrInstall).setVisibility(!order.orderData.has("find") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.descrOpen2).setVisibility(View.GONE);
            order.findViewById(R.id.descrRate).setVisibility(order.orderData.has("rate") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.descrDay2).setVisibility(order.orderData.has("day2") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.descrDay3).setVisibility(order.orderData.has("day3") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.descrDay7).setVisibility(order.orderData.has("day7") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.descrDay14).setVisibility(order.orderData.has("day14") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.descrDay21).setVisibility(order.orderData.has("day21") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.descrDay31).setVisibility(order.orderData.has("day31") ? View.VISIBLE : View.GONE);
            // Only btnFind or btnInstall can be visible here; every open, rate and day button
            // starts hidden.
            order.findViewById(R.id.btnFind).setVisibility(order.orderData.has("find") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.btnInstall).setVisibility(!order.orderData.has("find") ? View.VISIBLE : View.GONE);
            order.findViewById(R.id.btnOpen).setVisibility(View.GONE);
            order.findViewById(R.id.btnOpen2).setVisibility(View.GONE);
            order.findViewById(R.id.btnRate).setVisibility(View.GONE);
            order.findViewById(R.id.btnOpenDay2).setVisibility(View.GONE);
            order.findViewById(R.id.btnOpenDay3).setVisibility(View.GONE);
            order.findViewById(R.id.btnOpenDay7).setVisibility(View.GONE);
            order.findViewById(R.id.btnOpenDay14).setVisibility(View.GONE);
            order.findViewById(R.id.btnOpenDay21).setVisibility(View.GONE);
            order.findViewById(R.id.btnOpenDay31).setVisibility(View.GONE);
            // OrderNewClaimCallback hides this button again after a successful claim.
            order.findViewById(R.id.btnClaim).setVisibility(order.orderData.has("claim") ? View.VISIBLE : View.GONE);

            // Without "tracker", orderPackage keeps whatever value it already had.
            if (order.orderData.has("tracker"))
                order.orderPackage = order.orderData.optString("tracker");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
        // No order data exists to show, so the caller gets result 101 and the activity closes.
        order.setResult(101);
        order.showToast(R.string.errorNoOrder);
        order.finish();
    }

    @Override
    public void onFinish() {
        if (order.progressDialog.isShowing())
            order.progressDialog.dismiss();
    }
}
