/*
 * A started, unbound service that adds a small floating window above other apps. The first start
 * command inflates the overlay layout and adds the window at the top-left with x at the screen
 * width. The window shows either a countdown or an image, depending on whether that first intent
 * has a time extra. Every later start with time only rewrites the text, and onDestroy removes the
 * window.
 */
package ru.fensatix.income;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class Overlay extends Service {
    /**
     * Guards building the window so it happens once per service instance.
     */
    boolean attached;
    View overlayView;
    WindowManager.LayoutParams params;
    WindowManager windowManager;

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!this.attached) {
            this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            this.overlayView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.overlay, (ViewGroup) null);
            // TYPE_APPLICATION_OVERLAY is required from Android O, and older versions use
            // TYPE_PHONE. FLAG_NOT_FOCUSABLE sends key input to the window underneath.
            this.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            this.params.y = 0;
            this.params.gravity = Gravity.TOP | Gravity.LEFT;
            // x starts at the full screen width, the far right of the display.
            this.params.x = getResources().getDisplayMetrics().widthPixels;
            this.windowManager.addView(this.overlayView, this.params);
            this.overlayView.setOnTouchListener(new OverlayTouchListener(this));
            // The mode is fixed when the window is attached. A later intent without time does not
            // switch the view to the image.
            if (intent.hasExtra("time")) {
                this.overlayView.findViewById(R.id.thumbnail).setVisibility(View.GONE);
                this.overlayView.findViewById(R.id.txtFind).setVisibility(View.GONE);
            } else {
                this.overlayView.findViewById(R.id.txtTime).setVisibility(View.GONE);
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
            int totalSeconds = intent.getIntExtra("time", 0);
            String time = "";
            if (totalSeconds / 86400 >= 1) {
                days = (int) Math.floor(totalSeconds / 86400);
                time = "" + days + ":";
            }
            // secondsOfDay is what is left after whole days. For example, 90061 gives 1 day and
            // 3661, which becomes "1:01:01:01".
            int secondsOfDay = totalSeconds - (days * 86400);
            if (secondsOfDay / 3600 >= 1 || days > 0) {
                hours = (int) Math.floor(secondsOfDay / 3600);
                if (hours < 10 && days > 0) {
                    time = time + "0";
                }
                time = time + hours + ":";
            }
            int seconds = secondsOfDay - (hours * 3600);
            // Once a higher part has been written, each lower part appears and is padded to two
            // digits. An input of 0 gives "0".
            if (seconds / 60 >= 1 || !time.isEmpty()) {
                minutes = (int) Math.floor(seconds / 60);
                seconds -= minutes * 60;
                if (minutes < 10 && !time.isEmpty()) {
                    time = time + "0";
                }
                time = time + minutes + ":";
            }
            if (seconds < 10 && !time.isEmpty()) {
                time = time + "0";
            }
            ((TextView) this.overlayView.findViewById(R.id.txtTime)).setText(getString(R.string.orderTime) + (time + seconds));
        }
        // Not sticky: a restart would bring no intent to build the window from.
        return START_NOT_STICKY;
    }

    @Override // android.app.Service
    public void onDestroy() {
        // overlayView is null when no start command ran, so there is no window to remove.
        if (this.overlayView != null) {
            this.windowManager.removeView(this.overlayView);
        }
        super.onDestroy();
    }
}
