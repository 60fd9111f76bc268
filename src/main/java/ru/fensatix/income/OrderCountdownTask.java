/*
 * Ticks the OrderNewWeb countdown once per run, sharing its secondsLeft, overlayTask and overlay
 * intent. Each tick forwards the remaining seconds to the overlay service, or stops the timer and
 * the service when the screen is paused or the count is spent.
 */
package ru.fensatix.income;

import java.util.TimerTask;

class OrderCountdownTask extends TimerTask {

	final OrderNewWeb owner;

	OrderCountdownTask(OrderNewWeb owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		// A paused screen stops the countdown at once, without decrementing.
		if (!owner.isResumed) {
			owner.overlayTask.cancel();
			owner.overlayTask = null;
			owner.stopService(owner.intentOverlay);
			return;
		}

		// From 3, ticks leave 2 and 1 for the overlay; the third reaches 0 and stops.
		owner.secondsLeft--;
		if (owner.secondsLeft > 0) {
			if (owner.isOverlayStarted) {
				owner.startService(
					owner.intentOverlay
						.putExtra("time", owner.secondsLeft)
				);
			}
		} else {
			owner.overlayTask.cancel();
			owner.overlayTask = null;
			owner.stopService(owner.intentOverlay);

			// Finishing is only tried when online.
			if (owner.isOnline())
				owner.finishIfReady();
		}
	}

}
