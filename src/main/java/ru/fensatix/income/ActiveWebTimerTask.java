/*
 * Counts an order down once per tick: each run lowers owner.remainingTime and resends it to the
 * overlay service. Leaving the screen or reaching zero cancels the poll and stops the overlay.
 */
package ru.fensatix.income;

import java.util.TimerTask;

class ActiveWebTimerTask extends TimerTask {

	final OrderActiveWeb owner;

	ActiveWebTimerTask(OrderActiveWeb owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		if (!owner.resumed) {
			owner.pollTask.cancel();
			owner.pollTask = null;
			owner.stopService(owner.overlayIntent);
			return;
		}

		owner.remainingTime--;
		if (owner.remainingTime > 0) {
			if (owner.overlayStarted) {
				owner.startService(
					owner.overlayIntent
						.putExtra("time", owner.remainingTime)
				);
			}
		} else {
			owner.pollTask.cancel();
			owner.pollTask = null;
			owner.stopService(owner.overlayIntent);

			// Only the zero case checks completion; leaving the screen ends the countdown without
			// it.
			owner.checkCompletion();
		}
	}

}
