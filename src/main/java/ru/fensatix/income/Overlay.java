package ru.fensatix.income;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Floating window showing either a countdown (when the start intent has "time") or a thumbnail
 * bitmap.
 */
public class Overlay extends Service {
    boolean attached;
    View overlayView;
    WindowManager.LayoutParams params;
    WindowManager windowManager;

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The view is added only once. Later starts only update the countdown text, and the first
        // intent decides which layout parts stay visible.
        if (!this.attached) {
            this.windowManager = (WindowManager) getSystemService("window");
            this.overlayView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.overlay, (ViewGroup) null);
            // The window wraps its content. Its type depends on whether the API level is below 26.
            this.params = new WindowManager.LayoutParams(-2, -2, Build.VERSION.SDK_INT >= 26 ? 2038 : 2002, 8, -3);
            WindowManager.LayoutParams layoutParams = this.params;
            this.params.y = 0;
            layoutParams.gravity = 51;
            // x starts at the display width and y at the top.
            this.params.x = getResources().getDisplayMetrics().widthPixels;
            this.windowManager.addView(this.overlayView, this.params);
            this.overlayView.setOnTouchListener(new OverlayTouchListener(this));
            if (intent.hasExtra("time")) {
                this.overlayView.findViewById(R.id.thumbnail).setVisibility(8);
                this.overlayView.findViewById(R.id.txtFind).setVisibility(8);
            } else {
                this.overlayView.findViewById(R.id.txtTime).setVisibility(8);
                ((ImageView) this.overlayView.findViewById(R.id.thumbnail)).setImageBitmap((Bitmap) intent.getExtras().get("bitmap"));
            }
            this.attached = true;
        }
        // Formats seconds as d:hh:mm:ss, dropping empty leading parts. For example, 3725 gives
        // "1:02:05", 3605 gives "1:00:05" and 59 gives "59".
        if (intent.hasExtra("time")) {
            int days = 0;
            int hours = 0;
            int minutes = 0;
            int seconds = intent.getIntExtra("time", 0);
            String time = "";
            if (seconds / 86400 >= 1) {
                days = (int) Math.floor(seconds / 86400);
                time = "" + days + ":";
            }
            int seconds2 = seconds - (days * 86400);
            if (seconds2 / 3600 >= 1 || days > 0) {
                hours = (int) Math.floor(seconds2 / 3600);
                if (hours < 10 && days > 0) {
                    time = time + "0";
                }
                time = time + hours + ":";
            }
            int seconds3 = seconds2 - (hours * 3600);
            if (seconds3 / 60 >= 1 || !time.isEmpty()) {
                minutes = (int) Math.floor(seconds3 / 60);
                seconds3 -= minutes * 60;
                if (minutes < 10 && !time.isEmpty()) {
                    time = time + "0";
                }
                time = time + minutes + ":";
            }
            if (seconds3 < 10 && !time.isEmpty()) {
                time = time + "0";
            }
            ((TextView) this.overlayView.findViewById(R.id.txtTime)).setText(getString(R.string.orderTime) + (time + seconds3));
        }
        // Not sticky: a restart would bring no intent to build the window from.
        return START_NOT_STICKY;
    }

    /**
     * Only a view that was actually added is removed.
     */
    @Override // android.app.Service
    public void onDestroy() {
        if (this.overlayView != null) {
            this.windowManager.removeView(this.overlayView);
        }
        super.onDestroy();
    }
}
