/*
 * OrderNew's counterpart to the order image task: doInBackground downloads and scales a bitmap,
 * onPostExecute applies it on the UI thread. The view, URL and loader are kept in fields because
 * only the bitmap travels from one step to the other. Bitmaps land in order.bitmapCache keyed by
 * URL, which also settles races between two loads of the same URL.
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
 * OrderNew's thumbnail: downloads it off the UI thread, shrinks it to fit, fades it in and caches it
 * by URL.
 */
class OrderNewImageLoader extends AsyncTask {
    final OrderNew order;
    ImageView image;
    ProgressBar progress;
    String url;

    OrderNewImageLoader(OrderNew order) {
        this.order = order;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // Expected objects: ImageView, URL, an optional ProgressBar (may be null), max width,
            // max height. The last two are parsed from toString.
            image = (ImageView) objects[0];
            // String.valueOf turns a null URL into "null", which new URL rejects with an
            // IOException, ending in a null result.
            url = String.valueOf(objects[1]);
            if(objects[2] != null) progress = (ProgressBar) objects[2];
            InputStream in = (InputStream) new URL(url).getContent();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if(bitmap != null) {
                // Each limit is clamped to the bitmap size; e.g. a 1200×900 bitmap with limits 300
                // and 300 gives width 300 and height 300.
                int width = Math.min(bitmap.getWidth(), Integer.parseInt(objects[3].toString())), height = Math.min(bitmap.getHeight(), Integer.parseInt(objects[4].toString()));
                // A 0 limit makes width or height 0 and skips scaling, leaving the full-size
                // bitmap.
                if(width != 0 && height != 0) {
                    // Continuing the example: scale = min(300/1200, 300/900) = 0.25, so the scaled
                    // bitmap is 300×225 and keeps its aspect ratio.
                    float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(scale * bitmap.getWidth()), Math.round(scale * bitmap.getHeight()), true);
                }
            }
            return bitmap;
        }
        catch (final IOException ignored) {

        }
        // Reached after any IOException, including a failed connection or a malformed URL.
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if(progress != null) progress.setVisibility(View.GONE);
        if(bitmap != null) {
            // Another loader may have cached this URL first; the cached bitmap is shown and this
            // copy recycled to free its memory.
            if(order.bitmapCache.containsKey(url)) {
                image.setImageBitmap((Bitmap) order.bitmapCache.get(url));
                bitmap.recycle();
            }
            else {
                image.setImageBitmap(bitmap);
                order.bitmapCache.put(url, bitmap);
            }
        }
        // Shown and faded in even after a failure, so the view keeps whatever image it had.
        image.setVisibility(View.VISIBLE);
        image.startAnimation(AnimationUtils.loadAnimation(order, R.anim.in_alpha));
    }
}
