/*
 * Downloads a thumbnail off the UI thread and shows it in OrderNewWeb. Parameters are positional:
 * view, URL, optional ProgressBar, max width and max height. The bitmap is scaled down to fit,
 * keeping its aspect ratio, then shown and cached by URL.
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

class WebThumbnailLoader extends AsyncTask {
    ImageView thumbnail;
    ProgressBar progress;
    String url;
    final OrderNewWeb web;

    WebThumbnailLoader(OrderNewWeb web) {
        this.web = web;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Bitmap bmp = null;

        try {
            thumbnail = (ImageView) params[0];
            url = String.valueOf(params[1]);
            // A null third parameter leaves progress unset, so onPostExecute skips hiding it.
            if (params[2] != null)
                progress = (ProgressBar) params[2];
            InputStream in = (InputStream) new URL(url).getContent();
            bmp = BitmapFactory.decodeStream(in);
            in.close();

            if (bmp != null) {
                // Limits are clamped to the bitmap size, so images never upscale, and a zero limit
                // skips scaling. Example: 800x400 with limits 200x200 gives ratio min(0.25, 0.5) =
                // 0.25, so 200x100.
                int iWidth = Math.min(bmp.getWidth(), Integer.parseInt(params[3].toString()));
                int iHeight = Math.min(bmp.getHeight(), Integer.parseInt(params[4].toString()));
                if (iWidth != 0 && iHeight != 0) {
                    float ratio = Math.min(
                            iWidth / (float) bmp.getWidth(),
                            iHeight / (float) bmp.getHeight()
                    );
                    bmp = Bitmap.createScaledBitmap(
                            bmp,
                            Math.round(bmp.getWidth() * ratio),
                            Math.round(bmp.getHeight() * ratio),
                            true
                    );
                }
            }
        } catch (IOException e) {
        }

        return bmp;
    }

    @Override
    protected void onPostExecute(Object bmp) {
        if (progress != null)
            progress.setVisibility(View.GONE);
        if (bmp != null) {
            // If another load cached this URL first, that bitmap is shown and the new one
            // recycled, so the cache keeps one copy.
            if (web.bitmapCache.containsKey(url)) {
                thumbnail.setImageBitmap((Bitmap) web.bitmapCache.get(url));
                ((Bitmap) bmp).recycle();
            } else {
                thumbnail.setImageBitmap((Bitmap) bmp);
                web.bitmapCache.put(url, (Bitmap) bmp);
            }
        }
        // On IOException bmp stays null, yet the thumbnail view is still revealed and faded in.
        thumbnail.setVisibility(View.VISIBLE);
        thumbnail.startAnimation(AnimationUtils.loadAnimation(web, R.anim.in_alpha));
    }
}
