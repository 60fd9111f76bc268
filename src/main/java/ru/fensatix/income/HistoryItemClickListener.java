/*
 * Opens the detail screen for a tapped History row, for a result with request code 100, and shows
 * a toast when there is no active connection. Rows with a "partner" key go to PartnerHistory with
 * their partner id, title, thumbnail and price. Other rows pick their screen class from a table
 * indexed by the row's "platform" value and pass only the order "id".
 */
package ru.fensatix.income;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;

class HistoryItemClickListener implements AdapterView.OnItemClickListener {

	final History history;

	HistoryItemClickListener(History history){
		this.history = history;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		history.currentItem = history.items.optJSONObject(position);

		// проверка интернет-соединения
		ConnectivityManager cm =
			(ConnectivityManager) history.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getActiveNetworkInfo returns null when no network is active, hence the null check below.
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnected()) {
			// "partner" is parsed to an int here, so a non-numeric value throws. In the else
			// branch "platform" is the table index: 0 opens OrderHistory, 2 and 3 open
			// OrderHistoryWeb, 4 opens OrderHistoryVk.
			if (history.currentItem.has("partner"))
				history.startActivityForResult(
					new Intent(history, PartnerHistory.class)
						.putExtra(
							"partner",
							Integer.parseInt(history.currentItem.optString("partner"))
						)
						.putExtra("title", history.currentItem.optString("title"))
						.putExtra(
							"thumbnail",
							history.currentItem.optString("thumbnail")
						)
						.putExtra("price", history.currentItem.optString("price")
				),
				100
			);
			else
				// переход к заказу
				history.startActivityForResult(
					new Intent(
						history,
						(new Class[]{
							OrderHistory.class,
							null,
							OrderHistoryWeb.class,
							OrderHistoryWeb.class,
							OrderHistoryVk.class
						})
							[Integer.parseInt(history.currentItem.optString("platform"))]
					).putExtra("id_order", history.currentItem.optString("id")),
					100
				);
		} else
			history.showToast(R.string.errorInet);
	}

}
