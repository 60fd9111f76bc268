/*
 * Downloads an image off the UI thread, scales it down to fit given bounds and shows it in an
 * ImageView of Main, caching it by URL in Main's bitmapCache. Parameters are positional:
 * ImageView, URL, an optional ProgressBar (null is allowed), maximum width and maximum height.
 * onPostExecute hides the progress bar. It then prefers a bitmap already cached for the same URL
 * and recycles the new one, so concurrent loads keep one copy. A successful load sets
 * Main.avatarLoaded.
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

class AvatarLoadTask extends AsyncTask {

    final Main main;

    AvatarLoadTask(Main main) {
        this.main = main;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Bitmap original = null;
        try {
            this.imageView = (ImageView) objects[0];
            this.url = String.valueOf(objects[1]);
            if (objects[2] != null) {
                this.progressBar = (ProgressBar) objects[2];
            }
            // An IOException leaves the result null, so the view and cache stay unchanged.
            InputStream in = (InputStream) new URL(this.url).getContent();
            original = BitmapFactory.decodeStream(in);
            in.close();
            if (original != null) {
                // The bounds cap the size but never enlarge it. For a 400x200 image with 100x100
                // bounds, width and height are both 100 and ratio = min(100/400, 100/200) = 0.25,
                // giving 100x50.
                int width = Math.min(original.getWidth(), Integer.parseInt(objects[3].toString()));
                int height = Math.min(original.getHeight(), Integer.parseInt(objects[4].toString()));
                // A zero bound, such as a view that has not been measured yet and reports a width
                // of 0, skips scaling and keeps the original size.
                if (!(width == 0 || height == 0)) {
                    float ratio = Math.min(((float) width) / ((float) original.getWidth()), ((float) height) / ((float) original.getHeight()));
                    original = Bitmap.createScaledBitmap(original, Math.round(((float) original.getWidth()) * ratio), Math.round(((float) original.getHeight()) * ratio), true);
                }
            }
        } catch (IOException e) {
        }
        return original;
    }

    @Override
    protected void onPostExecute(Object result) {
        Bitmap avatar = (Bitmap) result;
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (avatar != null) {
            if (this.main.bitmapCache.containsKey(this.url)) {
                this.imageView.setImageBitmap((Bitmap) this.main.bitmapCache.get(this.url));
                avatar.recycle();
            } else {
                this.imageView.setImageBitmap(avatar);
                this.main.bitmapCache.put(this.url, avatar);
            }
            this.imageView.startAnimation(AnimationUtils.loadAnimation(this.main, R.anim.in_alpha));
            this.main.avatarLoaded = true;
        }
    }

    /**
     * Set in doInBackground and read in onPostExecute, an order that AsyncTask guarantees.
     */
    ImageView imageView;
    ProgressBar progressBar;
    String url;
}
