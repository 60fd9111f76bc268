/*
 * Downloads an image from a URL on a background thread, shrinks it to fit optional limits, and on
 * the UI thread shows it in an ImageView through the activity's bitmapCache. execute receives an
 * array in a fixed order: image view, URL, progress bar or null, maximum width, maximum height.
 * doInBackground keeps the view, URL and bar in fields, and onPostExecute reads them later on the
 * UI thread.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class ActiveThumbnailTask extends AsyncTask {
   final Active activity;
   ImageView imageView;
   ProgressBar progressBar;
   String url;

   @Override
   protected Object doInBackground(Object[] objects) {
      Bitmap bitmap = null;
      try {
         this.imageView = (ImageView)objects[0];
         this.url = String.valueOf(objects[1]);
         if (objects[2] != null) {
            this.progressBar = (ProgressBar)objects[2];
         }

         URL url = new URL(this.url);
         InputStream input = (InputStream)url.getContent();
         bitmap = BitmapFactory.decodeStream(input);
         input.close();
         if (bitmap != null) {
            // Each limit is first capped at the bitmap's own size, so the ratio is at most 1 and
            // images are only reduced. For example, 800x600 with limits 200 and 200 gives a ratio
            // of min(0.25, 0.333) = 0.25, and the result is 200x150. A limit of 0 makes its value
            // 0, which skips scaling.
            int maxWidth = Math.min(bitmap.getWidth(), Integer.parseInt(objects[3].toString()));
            int maxHeight = Math.min(bitmap.getHeight(), Integer.parseInt(objects[4].toString()));
            if (maxWidth != 0 && maxHeight != 0) {
               float ratio = Math.min((float)maxWidth / (float)bitmap.getWidth(), (float)maxHeight / (float)bitmap.getHeight());
               bitmap = Bitmap.createScaledBitmap(bitmap, Math.round((float)bitmap.getWidth() * ratio), Math.round((float)bitmap.getHeight() * ratio), true);
            }
         }
      } catch (IOException ignored) {
      }

      return bitmap;
   }

   @Override
   protected void onPostExecute(Object object) {
      Bitmap bitmap = (Bitmap)object;
      if (bitmap != null) {
         if (this.progressBar != null) {
            this.progressBar.setVisibility(8);
         }

         // If another load has already cached this URL, the cached bitmap is shown and the new
         // copy is recycled, so the cache keeps one bitmap per URL.
         if (!this.activity.bitmapCache.containsKey(this.url)) {
            this.imageView.setImageBitmap(bitmap);
            this.activity.bitmapCache.put(this.url, bitmap);
         } else {
            this.imageView.setImageBitmap((Bitmap)this.activity.bitmapCache.get(this.url));
            bitmap.recycle();
         }

         this.imageView.setVisibility(0);
         this.imageView.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.in_alpha));
      }

   }

   ActiveThumbnailTask(Active that) {
      this.activity = that;
   }
}
