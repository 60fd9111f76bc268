/*
 * Fetches one image URL off the UI thread for OrderActiveVk. doInBackground stores the target
 * view, URL and optional progress bar in fields and returns the decoded, downscaled bitmap or
 * null. onPostExecute reads those fields to hide the bar, show the cached or fresh bitmap and fade
 * the view in. A new task is created for each image, so the fields belong to a single run.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image for an active order in the background, fits it to the limits without enlarging
 * and caches it in orderVk.
 */
class OrderActiveVkImageTask extends AsyncTask {
    final OrderActiveVk orderVk;
    ImageView image;
    ProgressBar progress;
    String url;

    OrderActiveVkImageTask(OrderActiveVk orderVk) {
        this.orderVk = orderVk;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // These fields are written on the background thread and read in onPostExecute, which
            // AsyncTask runs only after doInBackground returns.
            image = (ImageView) objects[0];
            url = String.valueOf(objects[1]);
            // Slot 2 may be null. Slots 3 and 4 hold the width and height limits, parsed from
            // toString.
            if(objects[2] != null) progress = (ProgressBar) objects[2];
            InputStream in = (InputStream) new URL(url).getContent();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if(bitmap != null) {
                // Capping each limit at the bitmap's own size keeps the scale at most 1, so small
                // images are never enlarged.
                int width = Math.min(bitmap.getWidth(), Integer.parseInt(objects[3].toString())), height = Math.min(bitmap.getHeight(), Integer.parseInt(objects[4].toString()));
                if(width != 0 && height != 0) {
                    // Example: 600x600 with limits 300x200 gives scale min(0.5, 0.33) = 0.33, so
                    // 200x200. A zero limit skips scaling.
                    float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(scale * bitmap.getWidth()), Math.round(scale * bitmap.getHeight()), true);
                }
            }
            return bitmap;
        }
        catch (final IOException ignored) {

        }
        // Any IOException, whether from opening, reading or closing, yields null, which leaves the
        // view's image as it was.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if(progress != null) progress.setVisibility(View.GONE);
        if(bitmap != null) {
            // A bitmap already cached for this URL takes precedence, and the fresh copy is
            // recycled to free its memory.
            if(orderVk.bitmapCache.containsKey(url)) {
                image.setImageBitmap((Bitmap) orderVk.bitmapCache.get(url));
                bitmap.recycle();
            }
            else {
                image.setImageBitmap(bitmap);
                // From here the cache holds the bitmap, and later tasks for this URL show this
                // one.
                orderVk.bitmapCache.put(url, bitmap);
            }
        }
        // Reached on failure too, so the view becomes visible with whatever it already showed.
        image.setVisibility(View.VISIBLE);
        image.startAnimation(AnimationUtils.loadAnimation(orderVk, R.anim.in_alpha));
    }
}
