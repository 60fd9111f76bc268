/*
 * Builds History's list rows from its JSON items array, showing title, price with a currency
 * suffix and an optional thumbnail. Thumbnails come from History's shared bitmaps map; on a miss a
 * HistoryImageLoader is started and kept in History's tasks list, and the row is returned with its
 * loader still showing.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class HistoryAdapter extends BaseAdapter {

	final History history;

	HistoryAdapter(History history){
		this.history = history;
	}

	@Override
	public int getCount() {
		return history.items.length();
	}

	@Override
	public Object getItem(int position) {
		return history.items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new row.
		View view = history.getLayoutInflater()
			.inflate(R.layout.item_orders, parent, false);

		// This writes History's shared currentItem field, which HistoryItemClickListener also
		// overwrites on a tap.
		history.currentItem = history.items.optJSONObject(position);
		((TextView) view.findViewById(R.id.txtTitle))
			.setText(history.currentItem.optString("title"));
		((TextView) view.findViewById(R.id.txtPrice))
			.setText(history.currentItem.optString("price") + history.getString(R.string.rub));

		if (!history.currentItem.optString("thumbnail").isEmpty()) {
			if (!history.bitmaps.containsKey(history.currentItem.optString("thumbnail"))) {
				// The loader gets the image view, the key, the loader view and a 100 by 100 size;
				// the early return leaves the loader visible for it to replace.
				history.tasks.add(
					new HistoryImageLoader(history)
						.execute(
							view.findViewById(R.id.thumbnail),
							history.currentItem.optString("thumbnail"),
							view.findViewById(R.id.loader),
							100,
							100
						)
				);

				return view;
			}

			((ImageView) view.findViewById(R.id.thumbnail))
				.setImageBitmap(
					(Bitmap) history.bitmaps.get(history.currentItem.optString("thumbnail"))
				);
		}

		// Reached with a cached bitmap or with no thumbnail at all, so the loader is hidden in
		// both cases.
		view.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
		view.findViewById(R.id.loader).setVisibility(View.GONE);
		return view;
	}

}
