/*
 * Fetches one image on the AsyncTask background thread and applies it in onPostExecute on the UI
 * thread. doInBackground keeps the view, URL and loader in fields so onPostExecute can use them,
 * since only the bitmap is returned. Bitmaps are shared through activity.bitmapCache keyed by URL,
 * so later screens can reuse them without downloading again.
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
 * Downloads an order image by URL for OrderActiveWeb into bitmapCache. Params are the view, the
 * URL, an optional loader, a max width and a max height. A 0 limit means no scaling.
 */
class OrderImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

    final OrderActiveWeb activity;
    ImageView image; String url; ProgressBar progress;

    OrderImageLoadTask(OrderActiveWeb activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap bitmap = null;
        try {
            // params[0] must be an ImageView or a ClassCastException ends the task; a null URL
            // becomes the string "null", which new URL rejects with a MalformedURLException, an
            // IOException, so the result is null.
            image = (ImageView)params[0]; url = String.valueOf(params[1]);
            // A null loader leaves progress unset, and onPostExecute then skips hiding it.
            if (params[2] != null) progress = (ProgressBar)params[2];
            InputStream in = (InputStream) new URL(url).getContent();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                // Limits above the bitmap size are clamped to it; e.g. a 800×600 bitmap with
                // limits 400 and 400 gives 400 and 400, then scale = min(0.5, 0.667) = 0.5 and the
                // result is 400×300.
                int maxWidth = Math.min(bitmap.getWidth(), Integer.parseInt(params[3].toString()));
                // A limit that is not a number throws NumberFormatException, which the IOException
                // catch does not take.
                int maxHeight = Math.min(bitmap.getHeight(), Integer.parseInt(params[4].toString()));
                if (maxWidth != 0 && maxHeight != 0) {
                    // Taking the smaller ratio keeps the aspect ratio while fitting both limits;
                    // limits larger than the bitmap give scale 1 and keep its size.
                    float scale = Math.min(((float) maxWidth / bitmap.getWidth()),
                            ((float) maxHeight / bitmap.getHeight()));
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                            Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true);
                }
            }
        } catch (IOException ignored) {}
        // After an IOException, such as a failed connection or unreadable URL, bitmap stays null.
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // The loader is hidden on every outcome, including a failed download.
        if (progress != null) progress.setVisibility(View.GONE);
        if (result != null) {
            // A parallel task may have cached this URL. The cached bitmap is used and the
            // duplicate recycled.
            if (activity.bitmapCache.containsKey(url)) {
                image.setImageBitmap((Bitmap) activity.bitmapCache.get(url));
                result.recycle();
            } else {
                image.setImageBitmap(result);
                activity.bitmapCache.put(url, result);
            }
        }
        // The view is made visible and faded in even when result is null, so it keeps whatever
        // image it already had.
        image.setVisibility(View.VISIBLE);
        image.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.in_alpha));
    }
}
