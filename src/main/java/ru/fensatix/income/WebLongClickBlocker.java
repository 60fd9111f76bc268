package ru.fensatix.income;

import android.view.View;

// Consumes every long click on the web view
class WebLongClickBlocker implements View.OnLongClickListener {
	WebLongClickBlocker(OrderStatusCallback callback) {
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true marks the long click as handled, so no default long-press action follows.
		return true;
	}
}
