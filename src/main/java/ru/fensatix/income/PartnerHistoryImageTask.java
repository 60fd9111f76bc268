/*
 * Fetches an image for a PartnerHistory screen on a background thread, scales it down to fit and
 * sets it on the UI thread through the activity's bitmapCache. The parameters are, in order, the
 * target ImageView, the URL, an optional ProgressBar and the width and height limits. The first
 * three are kept in fields so that onPostExecute can use them.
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

class PartnerHistoryImageTask extends AsyncTask {
    final PartnerHistory history;
    ImageView image;
    ProgressBar progress;
    String url;

    PartnerHistoryImageTask(PartnerHistory history) {
        this.history = history;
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
                // Limits larger than the bitmap fall back to its own size, which gives scale 1.
                // With a 400x1000 bitmap and limits 100x100, the scale is min(0.25, 0.1) = 0.1,
                // giving 40x100.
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
            // A bitmap already cached for this URL wins. The fresh one is recycled so that it is
            // not kept alongside the cached one.
            if(history.bitmapCache.containsKey(url)) {
                image.setImageBitmap((Bitmap) history.bitmapCache.get(url));
                bitmap.recycle();
            }
            else {
                image.setImageBitmap(bitmap);
                history.bitmapCache.put(url, bitmap);
            }
        }
        // The fade-in runs whether or not a bitmap was set.
        image.setVisibility(View.VISIBLE);
        image.startAnimation(AnimationUtils.loadAnimation(history, R.anim.in_alpha));
    }
}
