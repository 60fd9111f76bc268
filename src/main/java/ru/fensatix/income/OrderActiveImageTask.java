/*
 * Downloads an image from a URL off the UI thread for OrderActive, shrinks it to fit the given
 * bounds and fades it in. Params are the ImageView, the URL, an optional ProgressBar, the maximum
 * width and the maximum height. The bitmap is stored in thumbnailCache under the URL unless an
 * entry already exists.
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

class OrderActiveImageTask extends AsyncTask<Object, Void, Bitmap> {

    final OrderActive activity;
    ImageView image; String url; ProgressBar progress;

    OrderActiveImageTask(OrderActive activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap bitmap = null;
        try {
            image = (ImageView)params[0]; url = String.valueOf(params[1]);
            if (params[2] != null) progress = (ProgressBar)params[2];
            InputStream in = (InputStream) new URL(url).getContent();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // Получаем изображение и делаем в нужных размерах
            if (bitmap != null) {
                // Limits are capped at the bitmap's own size, so the scale never exceeds 1. For an
                // 800 by 600 image with limits 200 and 200, scale is min(0.25, 0.333), which is
                // 0.25, giving 200 by 150. A 0 limit skips scaling and keeps the full size.
                int maxWidth = Math.min(bitmap.getWidth(), Integer.parseInt(params[3].toString()));
                int maxHeight = Math.min(bitmap.getHeight(), Integer.parseInt(params[4].toString()));
                if (maxWidth != 0 && maxHeight != 0) {
                    // Пропорционально вычисляем масштаб по меньшей стороне
                    float scale = Math.min(((float) maxWidth / bitmap.getWidth()),
                            ((float) maxHeight / bitmap.getHeight()));
                    bitmap = Bitmap.createScaledBitmap(bitmap,
                            Math.round(bitmap.getWidth() * scale),
                            Math.round(bitmap.getHeight() * scale), true);
                }
            }
        } catch (IOException ignored) {}
        // After an IOException the bitmap stays null and is returned as such.
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Убираем индикатор загрузки
        if (progress != null) progress.setVisibility(View.GONE);
        // Делаем видимой картинку и анимируем появление
        if (result != null) {
            // A bitmap already cached by another task wins, and this result is recycled.
            if (activity.thumbnailCache.containsKey(url)) {
                image.setImageBitmap((Bitmap) activity.thumbnailCache.get(url));
                result.recycle();
            } else {
                image.setImageBitmap(result);
                activity.thumbnailCache.put(url, result);
            }
        }
        // The image view is shown and animated even when the result is null.
        image.setVisibility(View.VISIBLE);
        image.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.in_alpha));
    }
}
