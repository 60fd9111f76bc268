/*
 * Supplies one list row per entry of the activity's items JSON array, which it reaches through the
 * callback that created it. It keeps no list of its own, so the row count and contents follow
 * whatever array activity.items holds when the list asks. Each row is filled from that entry's
 * money, date, account and status fields, and its type picks the icon and the label.
 */
package ru.fensatix.income;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class MoneyHistoryAdapter extends BaseAdapter {
	final MoneyHistoryCallback callback;

	MoneyHistoryAdapter(MoneyHistoryCallback callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {

		// The array is read on every call; onSuccess swaps a missing array for an empty one, so a
		// response without items gives zero rows.
		return callback.activity.items.length();
	}

	@Override
	public Object getItem(int position) {
		return callback.activity.items.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, because entries carry no stable key of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new row.
		final View view = callback.activity.getLayoutInflater().inflate(R.layout.item_money, parent, false);
		// The entry goes into the activity's shared info field, and the lines below read it back
		// from there; it is overwritten for each row drawn.
		callback.activity.info = callback.activity.items.optJSONObject(position);
		// Both the icon drawable and the label string are found by "money" plus the entry's type,
		// e.g. type "2" gives money2. A type with no matching resource gives id 0: no icon, no label.
		int resId = callback.activity.getResources().getIdentifier("money" + callback.activity.info.optString("type"), "drawable", callback.activity.getPackageName());
		((ImageView) view.findViewById(R.id.img)).setImageResource(resId);
		((TextView) view.findViewById(R.id.txtMoney)).setText(callback.activity.info.optString("money") + callback.activity.getString(R.string.rub));
		((TextView) view.findViewById(R.id.txtDate)).setText(callback.activity.info.optString("date"));
		((TextView) view.findViewById(R.id.txtAccount)).setText(callback.activity.info.optString("account"));
		// The label is set only when such a string exists, so an unknown type keeps the layout's
		// own label text.
		resId = callback.activity.getResources().getIdentifier("money" + callback.activity.info.optString("type"), "string", callback.activity.getPackageName());
		if (resId != 0) ((TextView) view.findViewById(R.id.labelAccount)).setText(resId);
		((TextView) view.findViewById(R.id.txtStatus)).setText(callback.activity.info.optString("status"));
		return view;
	}
}
