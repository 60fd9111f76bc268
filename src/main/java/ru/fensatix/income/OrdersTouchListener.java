/*
 * Lets Orders detect gestures on its list while the view's own handling, such as item taps for
 * OrdersItemClickListener, still gets each event.
 */
package ru.fensatix.income;

import android.view.MotionEvent;
import android.view.View;

class OrdersTouchListener implements View.OnTouchListener {

	final Orders orders;

	OrdersTouchListener(Orders orders){
		this.orders = orders;
	}

	// жесты списка; касание не поглощается
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		orders.gestureDetector.onTouchEvent(event);
		return false;
	}

}
