/*
 * Downloads an order thumbnail for OrderHistoryWeb on a background thread and shows it on the UI
 * thread, sharing the activity's bitmapCache. execute receives the image view, the URL, a progress
 * bar or null, then maximum width and height. doInBackground stores the first three in fields for
 * onPostExecute. An IOException leaves the result null.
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

class OrderHistoryThumbnailTask extends AsyncTask
{
   OrderHistoryThumbnailTask(OrderHistoryWeb activity) {
      this.activity = activity;
   }

   @Override
   protected Object doInBackground(Object[] objects) {
      Bitmap bitmap = null;
      try {
         this.imageView = (ImageView)objects[0];
         this.url = String.valueOf(objects[1]);
         if (objects[2] != null) {
             this.progressBar = (ProgressBar)objects[2];
         }
         InputStream is = (InputStream)new URL(this.url).getContent();
         bitmap = BitmapFactory.decodeStream(is);
         is.close();
         if (bitmap != null) {
            // Each limit is capped at the bitmap's size, so the image is only reduced. For
            // example, 1000x500 with limits 300 and 300 gives a ratio of min(0.3, 0.6) = 0.3, and
            // the result is 300x150. The history handler passes 0 and 0, which skips scaling.
            int width = Math.min(bitmap.getWidth(), Integer.parseInt(objects[3].toString()));
            int height = Math.min(bitmap.getHeight(), Integer.parseInt(objects[4].toString()));
            if (width != 0 && height != 0) {
               float ratio = Math.min((float)width / (float)bitmap.getWidth(), (float)height / (float)bitmap.getHeight());
               width = Math.round(bitmap.getWidth() * ratio);
               height = Math.round(bitmap.getHeight() * ratio);
               bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
         }
      } catch (IOException ignored) {
      }
      return bitmap;
   }

   @Override
   protected void onPostExecute(Object object) {
      Bitmap bitmap = (Bitmap)object;
      // The loader is hidden and the view shown with a fade-in even when no bitmap arrived.
      if (this.progressBar != null) {
          this.progressBar.setVisibility(View.GONE);
      }
      if (bitmap != null) {
         // If the URL is already cached, the cached bitmap is shown and the fresh one recycled, so
         // only one copy per URL stays in memory.
         if (!this.activity.bitmapCache.containsKey(this.url)) {
            this.imageView.setImageBitmap(bitmap);
            this.activity.bitmapCache.put(this.url, bitmap);
         } else {
            this.imageView.setImageBitmap((Bitmap)this.activity.bitmapCache.get(this.url));
            bitmap.recycle();
         }
      }
      this.imageView.setVisibility(View.VISIBLE);
      this.imageView.startAnimation(AnimationUtils.loadAnimation(this.activity, R.anim.in_alpha));
   }

   final OrderHistoryWeb activity;
   ImageView imageView;
   ProgressBar progressBar;
   String url;
}
