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
		return orders.items.length();
	}

	@Override
	public Object getItem(int position) {
		return orders.items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = orders.getLayoutInflater()
			.inflate(R.layout.item_orders, parent, false);

		orders.currentItem = orders.items.optJSONObject(position);
		((TextView) view.findViewById(R.id.txtTitle))
			.setText(orders.currentItem.optString("title"));
		((TextView) view.findViewById(R.id.txtPrice))
			.setText(orders.currentItem.optString("price") + orders.getString(R.string.rub));

		if (!orders.currentItem.optString("thumbnail").isEmpty()) {
			if (!orders.bitmaps.containsKey(orders.currentItem.optString("thumbnail"))) {
				orders.tasks.add(
					new OrdersImageTask(orders)
						.execute(
							view.findViewById(R.id.thumbnail),
							orders.currentItem.optString("thumbnail"),
							view.findViewById(R.id.loader),
							100,
							100
						)
				);

				return view;
			}

			((ImageView) view.findViewById(R.id.thumbnail))
				.setImageBitmap(
					(Bitmap) orders.bitmaps.get(orders.currentItem.optString("thumbnail"))
				);
		}

		view.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
		view.findViewById(R.id.loader).setVisibility(View.GONE);
		return view;
	}

}
