/*
 * Builds Orders' list rows from its JSON orders array, showing title, price with a currency suffix
 * and an optional thumbnail. Thumbnails come from Orders' shared bitmapCache; on a miss an
 * OrdersImageTask is started and kept in Orders' tasks list, and the row is returned with its
 * loader still showing.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class OrdersAdapter extends BaseAdapter {

	final Orders orders;

	OrdersAdapter(Orders orders){
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.orders.length();
	}

	@Override
	public Object getItem(int position) {
		return orders.orders.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new row.
		View view = orders.getLayoutInflater()
			.inflate(R.layout.item_orders, parent, false);

		// This writes Orders' shared data field as a side effect of building each row.
		orders.data = orders.orders.optJSONObject(position);
		((TextView) view.findViewById(R.id.txtTitle))
			.setText(orders.data.optString("title"));
		((TextView) view.findViewById(R.id.txtPrice))
			.setText(orders.data.optString("price") + orders.getString(R.string.rub));

		if (!orders.data.optString("thumbnail").isEmpty()) {
			if (!orders.bitmapCache.containsKey(orders.data.optString("thumbnail"))) {
				// The task gets the image view, the key, the loader view and a 100 by 100 size;
				// the early return leaves the loader visible for it to replace.
				orders.tasks.add(
					new OrdersImageTask(orders)
						.execute(
							view.findViewById(R.id.thumbnail),
							orders.data.optString("thumbnail"),
							view.findViewById(R.id.loader),
							100,
							100
						)
				);

				return view;
			}

			((ImageView) view.findViewById(R.id.thumbnail))
				.setImageBitmap(
					(Bitmap) orders.bitmapCache.get(orders.data.optString("thumbnail"))
				);
		}

		// Reached with a cached bitmap or with no thumbnail at all, so the loader is hidden in
		// both cases.
		view.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
		view.findViewById(R.id.loader).setVisibility(View.GONE);
		return view;
	}

}
