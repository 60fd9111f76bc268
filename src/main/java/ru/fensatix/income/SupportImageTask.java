/*
 * Downloads an image from a URL off the UI thread for SupportFull and shrinks it to fit the given
 * bounds. Params are the ImageView, the URL, an optional ProgressBar, the maximum width and the
 * maximum height. The result is stored in owner.imageCache under the URL unless already present,
 * then revealed with a fade-in.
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

class SupportImageTask extends AsyncTask<Object, Void, Bitmap> {

    final SupportFull owner;
    ImageView image; String url; ProgressBar progress;

    SupportImageTask(SupportFull owner) {
        this.owner = owner;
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
                // Caps never exceed the bitmap's size, so images are only shrunk. For 1000 by 500
                // with limits 300 and 300, scale is min(0.3, 0.6), which is 0.3, giving 300 by
                // 150. A 0 limit keeps the original.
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
        // An IOException yields null.
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Убираем индикатор загрузки
        if (progress != null) progress.setVisibility(View.GONE);
        // Делаем видимой картинку и анимируем появление
        if (result != null) {
            // When another task cached this URL first, its bitmap is shown and this one is
            // recycled.
            if (owner.imageCache.containsKey(url)) {
                image.setImageBitmap(owner.imageCache.get(url));
                result.recycle();
            } else {
                image.setImageBitmap(result);
                owner.imageCache.put(url, result);
            }
            // Visibility and the animation apply only to a real bitmap, so a failed download
            // leaves the image hidden with its loader gone.
            image.setVisibility(View.VISIBLE);
            image.startAnimation(AnimationUtils.loadAnimation(owner, R.anim.in_alpha));
        }
    }
}
