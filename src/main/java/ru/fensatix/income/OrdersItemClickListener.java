/*
 * Opens the tapped entry of the orders list. The entry's JSON is stored in orders.data,
 * connectivity is checked, and then either PartnerNew or an order screen picked by the platform
 * value is started, both with request code 100 so results return to Orders. With no connected
 * network only the errorInet toast is shown.
 */
package ru.fensatix.income;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;

class OrdersItemClickListener implements AdapterView.OnItemClickListener {

	final Orders orders;

	OrdersItemClickListener(Orders orders){
		this.orders = orders;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		orders.data = orders.orders.optJSONObject(position);

		// проверка интернет-соединения
		ConnectivityManager connectivityManager =
			(ConnectivityManager) orders.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo gives null when no network is active, which the check below treats
		// as offline.
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnected()) {
			// A partner item opens PartnerNew with its id parsed as int; otherwise platform
			// indexes the class array: 0 opens OrderNew, 2 and 3 OrderNewWeb, 4 OrderNewVk. A
			// value past the array end throws ArrayIndexOutOfBoundsException, and a non-numeric
			// one NumberFormatException.
			if (orders.data.has("partner"))
				orders.startActivityForResult(
					new Intent(orders, PartnerNew.class)
						.putExtra("partner", Integer.parseInt(orders.data.optString("partner")))
						.putExtra("title", orders.data.optString("title"))
						.putExtra("thumbnail", orders.data.optString("thumbnail"))
						.putExtra("price", orders.data.optString("price")),
					100
				);
			else
				// переход к заказу
				orders.startActivityForResult(
					new Intent(
						orders,
						(new Class[]{
							OrderNew.class,
							null,
							OrderNewWeb.class,
							OrderNewWeb.class,
							OrderNewVk.class
						})
							[Integer.parseInt(orders.data.optString("platform"))]
					).putExtra("id_order", orders.data.optString("id")),
					100
				);
		} else
			orders.showToast(R.string.errorInet);
	}

}
