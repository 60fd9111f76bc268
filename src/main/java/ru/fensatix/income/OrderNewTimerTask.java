/*
 * Runs on the Timer's own thread, not the UI thread, each time OrderNew's poll fires. It looks up
 * the package of the top running task and, when it matches, tears down the poll and the overlay
 * service; a failed lookup leaves everything running until the next tick.
 */
package ru.fensatix.income;

import android.app.ActivityManager;
import android.content.Context;

import java.util.TimerTask;

/**
 * A timer tick for OrderNew's "find" overlay. It stops the overlay once the home app or the
 * system UI is in front.
 */
class OrderNewTimerTask extends TimerTask {

    final OrderNew activity;

    OrderNewTimerTask(OrderNew activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Узнаем какое активное приложение
        String activePackage = null;
        try {
            ActivityManager activityManager =
                    (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Any exception from the lookup, such as an empty task list, leaves activePackage
            // null, and nothing is stopped on this tick.
            activePackage = activityManager.getRunningTasks(1)
                    .get(0).topActivity.getPackageName();
        } catch (Exception ignored) {}
        // Проверяем лаутчер
        if (activePackage != null && (activePackage.equals(activity.homePackage)
                || activePackage.equals("com.android.systemui"))) {
            // Отменяем таймер и останавливаем сервис
            activity.pollTask.cancel();
            // Clearing the field marks that no poll is running, for code that tests pollTask
            // against null.
            activity.pollTask = null;
            activity.stopService(activity.overlayIntent);
        }
    }
}
