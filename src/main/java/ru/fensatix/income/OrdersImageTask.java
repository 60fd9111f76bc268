/*
 * Downloads an image for an Orders screen in the background, shrinks it to fit given bounds and
 * shows it on the UI thread through the activity's bitmapCache. The arguments are the ImageView,
 * the URL, a ProgressBar or null, and the maximum width and height. doInBackground stores the
 * first three in fields that onPostExecute reads later.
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

class OrdersImageTask extends AsyncTask {
    final Orders orders;
    ImageView image;
    ProgressBar progress;
    String url;

    OrdersImageTask(Orders orders) {
        this.orders = orders;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            image = (ImageView) objects[0];
            url = String.valueOf(objects[1]);
            if(objects[2] != null) progress = (ProgressBar) objects[2];
            InputStream in = (InputStream) new URL(url).getContent();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if(bitmap != null) {
                // Each limit is capped at the bitmap's own size, and the smaller ratio keeps the
                // aspect. For example, 800x600 with limits 200x200 gives scale 0.25 and a size of
                // 200x150. A limit of 0 skips scaling.
                int width = Math.min(bitmap.getWidth(), Integer.parseInt(objects[3].toString())), height = Math.min(bitmap.getHeight(), Integer.parseInt(objects[4].toString()));
                if(width != 0 && height != 0) {
                    float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(scale * bitmap.getWidth()), Math.round(scale * bitmap.getHeight()), true);
                }
            }
            return bitmap;
        }
        catch (final IOException ignored) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        Bitmap bitmap = (Bitmap) result;
        if(progress != null) progress.setVisibility(View.GONE);
        if(bitmap != null) {
            // If the URL is already cached, the cached bitmap is shown and the new copy is
            // recycled, so the cache keeps one bitmap per URL.
            if(orders.bitmapCache.containsKey(url)) {
                image.setImageBitmap((Bitmap) orders.bitmapCache.get(url));
                bitmap.recycle();
            }
            else {
                image.setImageBitmap(bitmap);
                orders.bitmapCache.put(url, bitmap);
            }
        }
        // The image is made visible and faded in even when the download failed and the result is
        // null.
        image.setVisibility(View.VISIBLE);
        image.startAnimation(AnimationUtils.loadAnimation(orders, R.anim.in_alpha));
    }
}
