/*
 * Loads a remote image for a PartnerNew screen off the UI thread, fits it within given bounds and
 * shows it through the activity's bitmapCache. The expected arguments are the ImageView, the URL,
 * an optional ProgressBar and the maximum width and height. doInBackground saves the view, URL and
 * progress bar in fields, and onPostExecute uses them on the UI thread.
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

class PartnerNewImageTask extends AsyncTask {
    final PartnerNew partner;
    ImageView image;
    ProgressBar progress;
    String url;

    PartnerNewImageTask(PartnerNew partner) {
        this.partner = partner;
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
                // The limits are clamped to the bitmap's dimensions, and the smaller ratio scales
                // both sides. For example, 300x300 with limits 150x600 gives scale 0.5 and a size
                // of 150x150. A zero limit leaves the bitmap unscaled.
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
            // When the URL is already in the cache, the cached bitmap is reused and the duplicate
            // is recycled.
            if(partner.bitmapCache.containsKey(url)) {
                image.setImageBitmap((Bitmap) partner.bitmapCache.get(url));
                bitmap.recycle();
            }
            else {
                image.setImageBitmap(bitmap);
                partner.bitmapCache.put(url, bitmap);
            }
        }
        // The view is shown and animated with in_alpha even if the result is null.
        image.setVisibility(View.VISIBLE);
        image.startAnimation(AnimationUtils.loadAnimation(partner, R.anim.in_alpha));
    }
}
