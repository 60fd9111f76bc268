package ru.fensatix.income;

import android.view.MotionEvent;
import android.view.View;

/**
 * Lets the user drag the overlay window. Events are never consumed, so they still reach the view.
 */
class OverlayTouchListener implements View.OnTouchListener {
    final Overlay overlay;
    float touchX, touchY;
    long createdTime;
    int startX, startY;

    OverlayTouchListener(Overlay overlay) {
        this.overlay = overlay;
        createdTime = System.currentTimeMillis();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches are ignored for the first 300 ms after the listener is created
        if(System.currentTimeMillis() - createdTime <= 300) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Clamps the start position so the right and bottom edges stay on screen. Example:
                // screen 1080 px wide, view 200 px, x 1000 becomes 880. The clamp takes effect at
                // the first move.
                overlay.params.x = startX = Math.min(overlay.params.x, overlay.getResources().getDisplayMetrics().widthPixels - overlay.overlayView.getWidth());
                overlay.params.y = startY = Math.min(overlay.params.y, overlay.getResources().getDisplayMetrics().heightPixels - overlay.overlayView.getHeight());

                // Raw screen coordinates are used because view-relative ones shift as the view
                // moves under the finger.
                touchX = event.getRawX();
                touchY = event.getRawY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                overlay.params.x = startX + (int) (event.getRawX() - touchX);
                overlay.params.y = startY + (int) (event.getRawY() - touchY);

                overlay.windowManager.updateViewLayout(overlay.overlayView, overlay.params);
            }
            break;
        }
        return false;
    }
}
