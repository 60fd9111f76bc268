/*
 * Background image fetch for one History row. doInBackground opens the URL, decodes the bitmap and
 * scales it down. onPostExecute hides the row's progress bar, stores the bitmap in history.bitmaps
 * or reuses the cached copy, and fades the image in.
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
 * Downloads a History row's thumbnail, fits it to the limits and caches it by URL in
 * history.bitmaps.
 */
class HistoryImageLoader extends AsyncTask {

	final History history;
	ImageView image;
	ProgressBar progress;
	String url;

	HistoryImageLoader(History history) {
		this.history = history;
	}

	// params: image view, url, optional progress bar, max width, max height (0 keeps the size)
	@Override
	protected Object doInBackground(Object[] params) {
		// Stays null on an I/O failure, which onPostExecute treats as no image.
		Bitmap bitmap = null;
		try {
			image = (ImageView) params[0];
			url = String.valueOf(params[1]);
			if (params[2] != null) progress = (ProgressBar) params[2];
			InputStream in = (InputStream) new URL(url).getContent();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				// Each limit is capped at the bitmap's own size, so the ratio never exceeds 1.
				// Example: 800x400 with limits 200x200 gives 200 and 200, so the ratio is
				// min(0.25, 0.5) = 0.25 and the result is 200x100.
				int width = Math.min(bitmap.getWidth(), Integer.parseInt(params[3].toString()));
				int height = Math.min(bitmap.getHeight(), Integer.parseInt(params[4].toString()));
				// A zero limit makes that dimension zero, so scaling is skipped and the full image
				// is kept.
				if (width != 0 && height != 0) {
					float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
					bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(ratio * bitmap.getWidth()), Math.round(ratio * bitmap.getHeight()), true);
				}
			}
		} catch (IOException ignored) {
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap) result;
		if (progress != null) progress.setVisibility(View.GONE);
		if (bitmap != null) {
			// A URL cached by another row's task wins, and this copy is recycled.
			if (history.bitmaps.containsKey(url)) {
				image.setImageBitmap((Bitmap) history.bitmaps.get(url));
				bitmap.recycle();
			} else {
				image.setImageBitmap(bitmap);
				history.bitmaps.put(url, bitmap);
			}
		}
		// Runs even without a bitmap, so a failed load still reveals the view with whatever it
		// already held.
		image.setVisibility(View.VISIBLE);
		image.startAnimation(AnimationUtils.loadAnimation(history, R.anim.in_alpha));
	}
}
