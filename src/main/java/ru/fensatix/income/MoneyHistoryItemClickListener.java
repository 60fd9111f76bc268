/*
 * onItemClick has an empty body and the constructor keeps no reference to the activity, so no row
 * tap has any effect.
 */
package ru.fensatix.income;

import android.view.View;
import android.widget.AdapterView;

/**
 * Row tap listener of MoneyHistory. A tap on a withdrawal does nothing.
 */
class MoneyHistoryItemClickListener implements AdapterView.OnItemClickListener {

	MoneyHistoryItemClickListener(MoneyHistory activity) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
