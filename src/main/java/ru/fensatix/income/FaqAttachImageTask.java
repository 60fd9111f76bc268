/*
 * Decodes a local image file off the UI thread, downsampled to fit the given limits. It then shows
 * the image in place of the FAQ attach button and records its path as the attachment. Bitmaps are
 * cached in faq.bitmaps by path; when a path is already cached, the new decode is recycled and the
 * cached bitmap is shown.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

class FaqAttachImageTask extends AsyncTask {

	final Faq faq;
	ImageView image;
	String path;
	ProgressBar progress;

	@Override
	protected Object doInBackground(Object[] values) {
		// определение размера с учётом масштабирования
		int width, height;
		image = (ImageView) values[0];
		path = String.valueOf(values[1]);
		if (values[2] != null)
			progress = (ProgressBar) values[2];

		// values[3] and values[4] are the width and height limits, read through toString so an
		// Integer or a String both parse; both zero decodes the file at full size.
		width = Integer.parseInt(values[3].toString());
		height = Integer.parseInt(values[4].toString());

		Bitmap bitmap;
		if (width == 0 && height == 0)
			bitmap = BitmapFactory.decodeFile(path);
		else {
			// масштабирование
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			int imgHeight = options.outHeight;
			int imgWidth = options.outWidth;
			int scale = 1;
			if (imgHeight > height || imgWidth > width) {
				int halfHeight = imgHeight / 2;
				int halfWidth = imgWidth / 2;

				// Example: a 4000x3000 image with limits 1000x1000 gives halves 2000x1500; at
				// scale 1 both exceed the limits, at scale 2 the height is 750, so the loop stops
				// and decodes at 2000x1500.
				while ((halfHeight / scale) > height && (halfWidth / scale) > width)
					scale *= 2;
			}

			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap) result;

		if (progress != null)
			progress.setVisibility(View.GONE);

		// A null decode, such as a missing or unreadable file, leaves the button and attachedPath
		// untouched.
		if (bitmap != null) {
			if (faq.bitmaps.containsKey(path)) {
				image.setImageBitmap((Bitmap) faq.bitmaps.get(path));
				bitmap.recycle();
			} else {
				image.setImageBitmap(bitmap);
				faq.bitmaps.put(path, bitmap);
			}

			image.setVisibility(View.VISIBLE);
			image.startAnimation(AnimationUtils.loadAnimation(faq, R.anim.in_alpha));
			// The image takes the attach button's height, so it fills the space the button leaves.
			image.getLayoutParams().height = faq.attachButton.getHeight();

			faq.attachButton.setVisibility(View.GONE);
			faq.attachedPath = path;
		}
	}

	FaqAttachImageTask(Faq faq){
		this.faq = faq;
	}

}
