/*
 * Handles taps on the active orders list. With no connected network it shows an error toast and
 * stops. Otherwise it stores the tapped order in the activity's orderJson and opens the screen
 * that matches the order's "platform" value, passing the order id with request code 100.
 */
package ru.fensatix.income;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;

class ActiveItemClickListener implements AdapterView.OnItemClickListener {

    final Active activity;

    ActiveItemClickListener(Active activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView adapter, View view, int position, long id) {
        Class classGo;
        // Проверяем подключение к сети, показываем сообщение
        ConnectivityManager CManager =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = CManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network and is handled the same as a
        // disconnected one.
        if (!(nInfo != null && nInfo.isConnected())) {
            activity.showToast(R.string.errorInet);
            return;
        }
        // Выставляем активити для перехода по platform
        activity.orderJson = activity.orders.optJSONObject(position);
        // The numeric "platform" string indexes this array: 0 opens OrderActive, 2 and 3 open
        // OrderActiveWeb, 4 opens OrderActiveVk, and 1 maps to null.
        classGo = new Class[]{
                OrderActive.class, null, OrderActiveWeb.class,
                OrderActiveWeb.class, OrderActiveVk.class }
                [Integer.parseInt(activity.orderJson.optString("platform"))];
        activity.startActivityForResult(new Intent(activity, classGo)
                .putExtra("id_order", activity.orderJson.optString("id")), 100);
    }
}
