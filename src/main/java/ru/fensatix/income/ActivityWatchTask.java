package ru.fensatix.income;

import android.app.ActivityManager;
import android.content.Context;

import java.util.TimerTask;

/**
 * A timer tick for OrderActive. It stops the overlay once the home app or the system UI is in
 * front. Otherwise it counts overlayTime down and refreshes the overlay.
 */
class ActivityWatchTask extends TimerTask {

    final OrderActive activity;

    ActivityWatchTask(OrderActive activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Узнаем какое активное приложение
        String activePackage = null;
        try {
            // The foreground package is read on every version, as OrderNewTimerTask reads it. On
            // any exception it stays null and the home check is skipped.
            ActivityManager mActivityManager =
                    (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            activePackage = mActivityManager.getRunningTasks(1)
                    .get(0).topActivity.getPackageName();
        } catch (Exception ignored) {}
        // Проверяем лаутчер
        if (activePackage != null && (activePackage.equals(activity.homePackage)
                || activePackage.equals("com.android.systemui"))) {
            // Отменяем таймер и останавливаем сервис
            activity.tickTask.cancel();
            activity.tickTask = null;
            activity.stopService(activity.overlayIntent);
        } else {
            // Проверяем не достигнут ли лимит таймера
            if (activity.action.equals("find")) return;
            // The "find" action returns above without counting. Each other tick takes one from
            // overlayTime. Starting at 3, the third tick ends the timer. The "rate" action counts
            // down without showing the overlay.
            if (--activity.overlayTime <= 0) {
                activity.tickTask.cancel();
                activity.tickTask = null;
                // The overlay stops first. The status is posted only when the order's package is
                // installed and the network is up. Otherwise the timer simply ends.
                activity.stopService(activity.overlayIntent);
                // Выполняем проверку для выполнения задания
                if (activity.installedPackages.contains(activity.order.optString("package"))
                        && activity.isNetworkAvailable())
                    activity.postStatus(activity.action);
            } else if (!activity.action.equals("rate") && activity.overlayAllowed) {
                // Показываем таймер поверх всех приложений, кроме рейтинга
                activity.startService(activity.overlayIntent.putExtra("time", activity.overlayTime));
            }
        }
    }
}
