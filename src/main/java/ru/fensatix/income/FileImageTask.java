/*
 * Decodes a local image file off the UI thread for SupportFull and shows it in place of the attach
 * button. Params are the ImageView, the path, an optional ProgressBar, and the requested width and
 * height, where 0 and 0 mean full size. Otherwise the file is read twice, first for its bounds and
 * then downsampled. The bitmap is stored in owner.imageCache under the path, and
 * owner.currentImage remembers the path.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

class FileImageTask extends AsyncTask<Object, Void, Bitmap> {

    final SupportFull owner;
    ImageView image; String path; ProgressBar progress;

    FileImageTask(SupportFull owner) {
        this.owner = owner;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap bitmap;
        image = (ImageView)params[0]; path = String.valueOf(params[1]);
        if (params[2] != null) progress = (ProgressBar)params[2];
        // Получаем изображение и делаем в нужных размерах
        int reqWidth = Integer.parseInt(params[3].toString());
        int reqHeight = Integer.parseInt(params[4].toString());
        if (reqWidth == 0 && reqHeight == 0) {
            bitmap = BitmapFactory.decodeFile(path);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight, with no pixel memory allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Вычисляем масштаб для загрузки
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            // Example for a 4000 by 3000 file and a 100 by 100 request: the halves are 2000 and
            // 1500. inSampleSize doubles through 2, 4 and 8 to 16, because 1500/8 is 187 and still
            // above 100. At 16, 1500/16 is 93, so the loop stops. The decode is then about 250 by
            // 187, with neither side below the request.
            if (height > reqHeight || width > reqWidth) {

                int halfHeight = height / 2;
                int halfWidth = width / 2;

                // Рассчитываем максимальное значение inSampleSize, которое является степенью двойки
                // и оставляет габариты большие чем запрошенные
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }
            options.inSampleSize = inSampleSize;
            // Декодируем изображение с измененными размерами
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Убираем индикатор загрузки
        if (progress != null) progress.setVisibility(View.GONE);
        // Делаем видимой картинку и анимируем появление
        if (result != null) {
            // If another task already cached this path, the cached bitmap is shown and the new one
            // is recycled, so one bitmap per path stays in memory.
            if (owner.imageCache.containsKey(path)) {
                image.setImageBitmap(owner.imageCache.get(path));
                result.recycle();
            } else {
                image.setImageBitmap(result);
                owner.imageCache.put(path, result);
            }
            image.setVisibility(View.VISIBLE);
            image.startAnimation(AnimationUtils.loadAnimation(owner, R.anim.in_alpha));
            // Выставляем высоту картинки вровень с кнопной
            image.getLayoutParams().height = owner.findViewById(R.id.btnAttach).getHeight();
            // Скрываем кнопку и запоминаем путь
            owner.findViewById(R.id.btnAttach).setVisibility(View.GONE);
            // The path is recorded only after a successful decode. A null result leaves the attach
            // button and currentImage unchanged.
            owner.currentImage = path;
        }
    }
}
