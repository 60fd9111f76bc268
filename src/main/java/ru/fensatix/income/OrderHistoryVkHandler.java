/*
 * Handles the order history reply for OrderHistoryVk. On success it switches the activity to the
 * order_vk layout and fills it from the response as a history view: id, end date, title, price,
 * HTML text, thumbnail, day stages and status. All action buttons are hidden. On failure it sets
 * result 101, shows a centred server error toast and closes the activity.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import androidx.core.content.ContextCompat;

class OrderHistoryVkHandler extends JsonHttpResponseHandler {

    final OrderHistoryVk activity;

    OrderHistoryVkHandler(OrderHistoryVk activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.runOnUiThread(new OrderHistoryVkProgressShower(this));
    }

    @Override
    public void onFinish() {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

        // setContentView comes right after this and replaces the whole view tree, so every
        // findViewById below resolves inside order_vk and must run after the swap.
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();

        // Изменяем внешний вид под историю выполнения
        activity.setContentView(R.layout.order_vk);
        ((TextView)activity.findViewById(R.id.header)).setText(R.string.orderHistory);
        // The order id shown next comes from the launching intent's "id_order" extra. The other
        // fields come from the response.
        activity.findViewById(R.id.txtAlert).setVisibility(View.GONE);

        // Заполняем поля заказа из ответа
        ((TextView)activity.findViewById(R.id.txtId)).setText(
                activity.getString(R.string.orderId) + activity.getIntent().getStringExtra("id_order"));
        ((TextView)activity.findViewById(R.id.txtDate)).setText(
                activity.getString(R.string.orderDateEnd) + response.optString("date"));
        ((TextView)activity.findViewById(R.id.txtTitle)).setText(response.optString("title"));
        ((TextView)activity.findViewById(R.id.txtPrice)).setText(
                response.optString("price") + activity.getString(R.string.rub));
        ((TextView)activity.findViewById(R.id.txtText)).setText(
                Html.fromHtml(response.optString("text"))
        );
        // The order text is disabled.
        activity.findViewById(R.id.txtText).setEnabled(false);

        // Загружаем картинку
        if (!response.optString("thumbnail").isEmpty()) {
            // The cache is keyed by thumbnail URL. A miss starts a full-size download (0, 0 skips
            // scaling in OrderHistoryImageTask), tracked in tasks.
            if (!activity.bitmapCache.containsKey(response.optString("thumbnail"))) {
                activity.tasks.add(
                        new OrderHistoryImageTask(activity).execute(
                                activity.findViewById(R.id.thumbnail),
                                response.optString("thumbnail"),
                                activity.findViewById(R.id.loader), 0, 0));
            } else {
                ((ImageView) activity.findViewById(R.id.thumbnail)).setImageBitmap(
                        (Bitmap) activity.bitmapCache.get(response.optString("thumbnail")));
                activity.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.loader).setVisibility(View.GONE);
            }
        } else {
            // With no thumbnail URL the image view is still shown with the layout's own content,
            // and the loader is hidden.
            activity.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.loader).setVisibility(View.GONE);
        }

        // Видимость кнопок подтверждения
        activity.findViewById(R.id.blockDay2).setVisibility(
                response.has("day2") ? View.VISIBLE : View.GONE);
        // A day stage block is shown only when its key exists in the response, whatever its value.
        // For example, a reply with day2 and day7 shows only those two blocks and the matching
        // descriptions below.
        activity.findViewById(R.id.blockDay3).setVisibility(
                response.has("day3") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.blockDay7).setVisibility(
                response.has("day7") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.blockDay14).setVisibility(
                response.has("day14") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.blockDay21).setVisibility(
                response.has("day21") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.blockDay31).setVisibility(
                response.has("day31") ? View.VISIBLE : View.GONE);

        // Видимость описателей этих кнопок
        activity.findViewById(R.id.descrDay2).setVisibility(
                response.has("day2") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.descrDay3).setVisibility(
                response.has("day3") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.descrDay7).setVisibility(
                response.has("day7") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.descrDay14).setVisibility(
                response.has("day14") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.descrDay21).setVisibility(
                response.has("day21") ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.descrDay31).setVisibility(
                response.has("day31") ? View.VISIBLE : View.GONE);

        // Неактивность кнопок открытия
        activity.findViewById(R.id.btnOpen).setVisibility(View.GONE);
        // Every open button and the claim button are hidden, so no stage can be opened and no
        // claim sent from this view.
        activity.findViewById(R.id.btnOpenDay2).setVisibility(View.GONE);
        activity.findViewById(R.id.btnOpenDay3).setVisibility(View.GONE);
        activity.findViewById(R.id.btnOpenDay7).setVisibility(View.GONE);
        activity.findViewById(R.id.btnOpenDay14).setVisibility(View.GONE);
        activity.findViewById(R.id.btnOpenDay21).setVisibility(View.GONE);
        activity.findViewById(R.id.btnOpenDay31).setVisibility(View.GONE);
        // In the stage marks below, check_done is used only for the string "2". optString gives ""
        // for a missing key, which gets the plain check.
        activity.findViewById(R.id.btnClaim).setVisibility(View.GONE);

        // Обозначение пройденных этапов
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

        // Status "3" shows the removed text in main3 plus its description. "2" shows the died text
        // in main3. Any other value leaves txtStatus visible with the layout's own text.
        activity.findViewById(R.id.txtStatus).setVisibility(View.VISIBLE);
        if (response.optString("status").equals("3")) {
            ((TextView) activity.findViewById(R.id.txtStatus)).setText(R.string.orderStatusRemoved);
            ((TextView) activity.findViewById(R.id.txtStatus))
                    .setTextColor(ContextCompat.getColor(activity, R.color.main3));
            activity.findViewById(R.id.descrStatus).setVisibility(View.VISIBLE);
        } else if (response.optString("status").equals("2")) {
            ((TextView) activity.findViewById(R.id.txtStatus)).setText(R.string.orderStatusDied);
            ((TextView) activity.findViewById(R.id.txtStatus))
                    .setTextColor(ContextCompat.getColor(activity, R.color.main3));
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                  String responseString, Throwable throwable) {
        if (activity.progressDialog.isShowing()) activity.progressDialog.dismiss();
        // The result is set before finish so that the starting activity receives code 101.
        activity.setResult(101);
        // Any earlier toast is cancelled so that messages do not queue up.
        if (activity.toast != null) activity.toast.cancel();
        activity.toast = Toast.makeText(activity,
                activity.getString(R.string.errorServer), Toast.LENGTH_SHORT);
        ((TextView) activity.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        activity.toast.show();
        activity.finish();
    }
}
