/*
 * Loads the server's order list into an Orders screen, filters it by the selected tab and then
 * refreshes the adapter. The reply's items array is first stored in orders.orders. It is then
 * replaced by a new array that holds only the entries the active tab keeps.
 */
package ru.fensatix.income;

import android.widget.ToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

class OrdersCallback extends JsonHttpResponseHandler {
    final Orders orders;

    OrdersCallback(Orders orders) {
        this.orders = orders;
    }

    @Override
    public void onStart() {
        orders.runOnUiThread(new OrdersProgressRunnable(this));
    }

    @Override
    public void onFinish() {
        if (orders.progressDialog.isShowing()) orders.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        if (orders.progressDialog.isShowing()) orders.progressDialog.dismiss();
        orders.orders = response.optJSONArray("items");
        // A reply without items becomes an empty list, so the loops below run zero times and the
        // adapter is notified about an empty array.
        if (orders.orders == null) orders.orders = new JSONArray();

        JSONArray array = new JSONArray();
        // With tabApp checked, entries whose package is contained in orders.packages are left out.
        // For example, if packages holds "a.b", an item with package "a.b" is dropped.
        if(((ToggleButton) orders.findViewById(R.id.tabApp)).isChecked()) {
            for(int index = 0; index < orders.orders.length(); index++) {
                // orders.data is overwritten for each entry and still holds the last one after the
                // loop.
                orders.data = orders.orders.optJSONObject(index);
                if(!orders.packages.contains(orders.data.optString("package"))) {
                    array.put(orders.data);
                }
            }
        }
        else {
            // When tabApp is not checked, only entries without a partner key are added to the
            // result.
            for(int index = 0; index < orders.orders.length(); index++) {
                orders.data = orders.orders.optJSONObject(index);
                if(orders.data.has("partner")) {
                    Integer.parseInt(orders.data.optString("partner"));
                }
                else {
                    array.put(orders.data);
                }
            }
        }
        orders.orders = array;

        orders.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
        if (orders.progressDialog.isShowing()) orders.progressDialog.dismiss();
        orders.showToast(R.string.errorServer);
    }
}
