/*
 * AsyncTask that downloads an image off the UI thread, optionally scales it down, and shows it in
 * an image view of an OrderHistory screen. doInBackground stores the view, URL and progress bar in
 * fields that onPostExecute later reads, so each instance serves one load. onPostExecute hides the
 * progress bar, prefers a bitmap already cached under the URL, and otherwise caches the new one.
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

class ThumbnailLoader extends AsyncTask
{
	final OrderHistory history;

	ImageView image;
	ProgressBar progress;
	String url;


	@Override
	protected void onPostExecute(Object obj)
	{
		Bitmap bitmap = (Bitmap)obj;
		if(progress != null)
			progress.setVisibility(8);
		if(bitmap != null)
			if(history.bitmapCache.containsKey(url))
			{
				image.setImageBitmap((Bitmap)history.bitmapCache.get(url));
				bitmap.recycle();
			} else
			{
				image.setImageBitmap(bitmap);
				history.bitmapCache.put(url, bitmap);
			}
		// The view is shown with a fade-in even when no bitmap arrived.
		image.setVisibility(0);
		image.startAnimation(AnimationUtils.loadAnimation(history, R.anim.in_alpha));
	}

	// params: target view, image url, optional progress bar, max width, max height (0 keeps the original size)
	@Override
	protected Object doInBackground(Object params[])
	{
		Bitmap bitmap = null;
		try
		{
			Bitmap bitmap1;
			int w;
			int h;
			float ratio;
			image = (ImageView)params[0];
			url = String.valueOf(params[1]);
			if(params[2] != null)
				progress = (ProgressBar)params[2];
			InputStream in = (InputStream) (new URL(url)).getContent();
			bitmap1 = BitmapFactory.decodeStream(in);
			in.close();
			if(bitmap1 != null)
			{
				// Each limit caps one side, and a 0 limit returns the decoded bitmap unscaled. For
				// example, an 800x600 source with limits 200 and 200 gives w=200, h=200 and
				// ratio=min(0.25, 0.333)=0.25, so the result is 200x150.
				w = Math.min(bitmap1.getWidth(), Integer.parseInt(params[3].toString()));
				h = Math.min(bitmap1.getHeight(), Integer.parseInt(params[4].toString()));
				if(w == 0 || h == 0)
					return bitmap1;
				ratio = Math.min((float)w / bitmap1.getWidth(), (float)h / bitmap1.getHeight());
				bitmap = Bitmap.createScaledBitmap(bitmap1, Math.round(ratio * (float)bitmap1.getWidth()), Math.round(ratio * (float)bitmap1.getHeight()), true);
				return bitmap;
			}
		}
		catch(IOException ioexception) { }
		// Reached on an IOException or when decoding yields null; the null result makes
		// onPostExecute skip setting an image.
		return bitmap;
	}

	ThumbnailLoader(OrderHistory orderhistory)
	{
		super();
		history = orderhistory;
	}
}
