/*
 * Loads more orders when an upward fling starts and ends with the list at its bottom. onDown
 * records whether the list was already at the bottom when the touch began; onFling checks that
 * record again before calling loadOrders.
 */
package ru.fensatix.income;

import android.view.GestureDetector;
import android.view.MotionEvent;

class OrdersGestureListener extends GestureDetector.SimpleOnGestureListener {

	final Orders orders;

	OrdersGestureListener(Orders orders){
		this.orders = orders;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		///
		// проверка, находится ли в самом низу
		///
		orders.ready = !orders.list.canScrollVertically(1);

		return super.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A sideways drift over 200 pixels rejects the gesture.
		if (Math.abs(e1.getX() - e2.getX()) > 200)
			return false;

		///
		// свайп вверх
		///
		if ((e1.getY() - e2.getY() > 50)
			&& (Math.abs(velocityY) > 200)) {
			// Dragging from y=800 to y=700 is a 100 pixel rise, over 50; the load also needs a
			// vertical speed above 200.
			if (orders.ready && !orders.list.canScrollVertically(1))
				orders.loadOrders();
		}

		return false;
	}

}
