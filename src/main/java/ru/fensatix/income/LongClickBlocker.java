/*
 * Consumes every long click by returning true, so no default long-press action runs.
 */
package ru.fensatix.income;

import android.view.View;

class LongClickBlocker implements View.OnLongClickListener {

	LongClickBlocker(OrderActiveVkResponseHandler holder){
		// пустой конструктор
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

}
