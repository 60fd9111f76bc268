/*
 * Response handler for an OrderActiveVk request: onStart posts VkProgressRunnable, and onFinish
 * and both results close the spinner. On success the reply becomes activity.order. A finished
 * order returns 102 and closes the screen. Otherwise the order_vk layout is inflated afresh and
 * filled from the reply, the thumbnail is loaded or taken from bitmapCache, the web view is set up
 * with OrderActiveVkWebClient, and the step blocks, buttons and check marks follow the day keys.
 * Failure returns 101 and closes the screen.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Handles the order_vk_active.php reply: closes a finished order, otherwise fills order_vk with
 * the order and its steps.
 */
class OrderActiveVkResponseHandler extends JsonHttpResponseHandler {

    /**
     * The screen whose fields, views and cache this handler fills; all UI work goes through it.
     */
    final OrderActiveVk activity;

    OrderActiveVkResponseHandler(OrderActiveVk activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // VkProgressRunnable is built with this handler and posted to the UI thread, where the
        // dialog must be shown.
        activity.runOnUiThread(new VkProgressRunnable(this));
    }

    @Override
    public void onFinish() {
        // Success also dismisses it, so the spinner is closed however the request ends.
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        // Dismissed here as well, so the spinner is gone before the layout is rebuilt.
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        // Saved before the status check, so even a finished order leaves its reply in
        // activity.order.
        activity.order = response;
        // Status "1" means the order is done: the list is closed as well.
        if (response.optString("status").equals("1")) {
            activity.showError(R.string.orderStatusOK);
            // 102 on completion and 101 on failure let the caller tell the two outcomes apart.
            activity.setResult(102);
            activity.finish();
            // Returning here skips rebuilding a screen that is already finishing.
            return;
        }
        // The reply to a step is drawn like the first one, and the screen goes back to browsing.
        activity.action = "";

        // setContentView replaces the whole view tree, so every view below is looked up again on
        // each reply. The order id comes from the starting intent; the other fields come from the
        // reply.
        activity.setContentView(R.layout.order_vk);
        ((TextView)activity.findViewById(R.id.header)).setText(R.string.orderActive);
        ((TextView)activity.findViewById(R.id.txtId)).setText(
                activity.getString(R.string.orderId) + activity.getIntent().getStringExtra("id_order"));
        ((TextView)activity.findViewById(R.id.txtDate)).setText(
                activity.getString(R.string.orderDateStart) + response.optString("date"));
        ((TextView)activity.findViewById(R.id.txtTitle)).setText(response.optString("title"));
        ((TextView)activity.findViewById(R.id.txtPrice)).setText(
                response.optString("price") + activity.getString(R.string.rub));
        ((TextView)activity.findViewById(R.id.txtText)).setText(
                Html.fromHtml(response.optString("text"))
        );
        // The HTML text is shown in a disabled view, so it takes no input.
        activity.findViewById(R.id.txtText).setEnabled(false);

        // An empty thumbnail reveals the view with no image and hides the loader, the same as the
        // cached case.
        if (!response.optString("thumbnail").isEmpty()) {
            if (!activity.bitmapCache.containsKey(response.optString("thumbnail"))) {
                // The task is tracked in runningTasks. Limits of 0 and 0 make
                // OrderActiveVkImageTask keep the full size, and it caches the bitmap by URL when
                // done.
                activity.runningTasks.add(
                        new OrderActiveVkImageTask(activity).execute(
                                activity.findViewById(R.id.thumbnail),
                                response.optString("thumbnail"),
                                activity.findViewById(R.id.loader), 0, 0));
            } else {
                ((ImageView) activity.findViewById(R.id.thumbnail)).setImageBitmap(
                        (Bitmap) activity.bitmapCache.get(response.optString("thumbnail")));
                // A cached bitmap is shown at once, so no task starts and the loader is hidden
                // here rather than by a task.
                activity.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.loader).setVisibility(View.GONE);
            }
        } else {
            activity.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.loader).setVisibility(View.GONE);
        }

        // The web view serves the VK login, the wall steps and the order page
        activity.webView = (WebView) activity.findViewById(R.id.web);
        // The settings are applied again on every reply, because the inflated layout brings a new
        // WebView each time.
        activity.webView.getSettings().setJavaScriptEnabled(true);
        activity.webView.getSettings().setDomStorageEnabled(true);
        activity.webView.getSettings().setLoadWithOverviewMode(true);
        activity.webView.getSettings().setUseWideViewPort(true);
        activity.webView.getSettings().setAllowFileAccess(true);
        activity.webView.getSettings().setBuiltInZoomControls(true);
        activity.webView.getSettings().setDisplayZoomControls(false);
        activity.webView.getSettings().setGeolocationEnabled(true);
        activity.webView.getSettings().setAppCacheEnabled(true);
        activity.webView.getSettings().setDatabaseEnabled(true);
        // A scale of 0 keeps the WebView's default zoom, which with overview mode and wide
        // viewport fits pages to the screen width.
        activity.webView.setInitialScale(0);
        // Per-WebView third-party cookie control exists only from Lollipop on; older versions keep
        // their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(activity.webView, true);
        }
        // The client is built with this handler rather than the activity.
        activity.webView.setWebViewClient(new OrderActiveVkWebClient(this));
        // lock_keyboard "1" stops every view inside webBlock from taking focus, so no text field
        // there can get input, and long presses go to LongClickBlocker. No else branch is needed
        // because the freshly inflated layout starts unlocked.
        if (response.optString("lock_keyboard").equals("1")) {
            ((ViewGroup) activity.findViewById(R.id.webBlock)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            activity.webView.setLongClickable(false);
            activity.webView.setOnLongClickListener(new LongClickBlocker(this));
        }

        // Шаги заказа: блоки по наличию ключа, кнопки по значению "1" и ключу dayNnow
        activity.findViewById(R.id.btnOpen).setVisibility(
                response.optString("open").equals("1") ? View.VISIBLE : View.GONE);
        // has tests only whether the key is present, so a day key with any value, even an empty
        // one, shows its block and its description.
        activity.findViewById(R.id.blockDay2).setVisibility(response.has("day2") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.blockDay3).setVisibility(response.has("day3") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.blockDay7).setVisibility(response.has("day7") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.blockDay14).setVisibility(response.has("day14") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.blockDay21).setVisibility(response.has("day21") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.blockDay31).setVisibility(response.has("day31") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.descrDay2).setVisibility(response.has("day2") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.descrDay3).setVisibility(response.has("day3") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.descrDay7).setVisibility(response.has("day7") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.descrDay14).setVisibility(response.has("day14") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.descrDay21).setVisibility(response.has("day21") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.descrDay31).setVisibility(response.has("day31") ? View.VISIBLE : View.GONE);
        // Example: a reply with day2 "2", day3 "1" and a day3now key shows both blocks, hides the
        // day 2 button, shows the day 3 button, and marks only day 2 done.
        activity.findViewById(R.id.btnOpenDay2).setVisibility(
                response.optString("day2").equals("1") && response.has("day2now") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.btnOpenDay3).setVisibility(
                response.optString("day3").equals("1") && response.has("day3now") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.btnOpenDay7).setVisibility(
                response.optString("day7").equals("1") && response.has("day7now") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.btnOpenDay14).setVisibility(
                response.optString("day14").equals("1") && response.has("day14now") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.btnOpenDay21).setVisibility(
                response.optString("day21").equals("1") && response.has("day21now") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.btnOpenDay31).setVisibility(
                response.optString("day31").equals("1") && response.has("day31now") ? View.VISIBLE : View.GONE);
        // The claim button needs only a claim key. Below, each step's mark becomes check_done when
        // its value is "2"; any other value, or a missing key read as empty by optString, keeps
        // the plain check.
        activity.findViewById(R.id.btnClaim).setVisibility(response.has("claim") ? View.VISIBLE : View.GONE);

        ((ImageView)activity.findViewById(R.id.checkOpen)).setImageResource(
                response.optString("open").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView)activity.findViewById(R.id.checkDay2)).setImageResource(
                response.optString("day2").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView)activity.findViewById(R.id.checkDay3)).setImageResource(
                response.optString("day3").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView)activity.findViewById(R.id.checkDay7)).setImageResource(
                response.optString("day7").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView)activity.findViewById(R.id.checkDay14)).setImageResource(
                response.optString("day14").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView)activity.findViewById(R.id.checkDay21)).setImageResource(
                response.optString("day21").equals("2") ? R.drawable.check_done : R.drawable.check);
        ((ImageView)activity.findViewById(R.id.checkDay31)).setImageResource(
                response.optString("day31").equals("2") ? R.drawable.check_done : R.drawable.check);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                  String responseString, Throwable throwable) {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        // The error is shown before finish, and the caller receives 101.
        activity.setResult(101);
        activity.showError(R.string.errorNoOrder);
        activity.finish();
    }
}
