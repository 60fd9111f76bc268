package ru.fensatix.income;

import java.util.TimerTask;

class OrderCountdownTask extends TimerTask {

	final OrderNewWeb owner;

	OrderCountdownTask(OrderNewWeb owner){
		this.owner = owner;
	}

	@Override
	public void run() {
		if (!owner.running) {
			owner.timer.cancel();
			owner.timer = null;
			owner.stopService(owner.serviceIntent);
			return;
		}

		owner.secondsLeft--;
		if (owner.secondsLeft > 0) {
			if (owner.notifyTime) {
				owner.startService(
					owner.serviceIntent
						.putExtra("time", owner.secondsLeft)
				);
			}
		} else {
			owner.timer.cancel();
			owner.timer = null;
			owner.stopService(owner.serviceIntent);

			if (owner.isExpired())
				owner.finishOrder();
		}
	}

}
