/*
 * Downloads an image off the UI thread, shrinks it to fit a maximum box while keeping its aspect
 * ratio, and then shows it in its view. doInBackground stores the view, URL and optional progress
 * bar in fields, and onPostExecute reads those fields later. Bitmaps are shared through the
 * owner's bitmapCache, keyed by URL.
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

class ImageLoadTask extends AsyncTask {
	final OrderNewVk owner;
	ImageView imageView;
	String url;
	ProgressBar progressBar;

	// params: image view, url, optional progress bar, max width, max height
	@Override
	protected Object doInBackground(Object params[])
	{
		Bitmap bitmap = null;
		try{
			imageView = (ImageView) params[0];
			url = String.valueOf(params[1]);
			if(params[2] != null){
				progressBar = (ProgressBar) params[2];
			}
			URL newurl = new URL(url);
			InputStream in = (InputStream) newurl.getContent();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if(bitmap != null){
				// Each limit is capped at the bitmap's own size, so images are only shrunk, never
				// enlarged.
				int width = Math.min(bitmap.getWidth(), Integer.parseInt(params[3].toString()));
				int height = Math.min(bitmap.getHeight(), Integer.parseInt(params[4].toString()));
				// The smaller ratio is used so that both sides fit. For example, 800x600 with
				// limits 200x200 gives ratios 0.25 and 0.333, so the result is 200x150. A zero
				// limit skips scaling.
				if(width != 0 && height != 0){
					float widthRatio = (float) width / bitmap.getWidth();
					float heightRatio = (float) height / bitmap.getHeight();
					float ratio = Math.min(widthRatio, heightRatio);
					int matrixWidth = Math.round(bitmap.getWidth() * ratio);
					int matrixHeight = Math.round(bitmap.getHeight() * ratio);
					bitmap = Bitmap.createScaledBitmap(bitmap, matrixWidth, matrixHeight, true);
				}
			}
		}catch(IOException ex){

		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Object result)
	{
		Bitmap bitmap = (Bitmap) result;
		if(progressBar != null){
			progressBar.setVisibility(View.GONE);
		}
		if(bitmap != null){
			// If another task already cached this URL, the cached bitmap is shown and this copy is
			// recycled, so only one bitmap is kept per URL.
			if(owner.bitmapCache.containsKey(url)){
				imageView.setImageBitmap((Bitmap) owner.bitmapCache.get(url));
				bitmap.recycle();
			}else{
				imageView.setImageBitmap(bitmap);
				owner.bitmapCache.put(url, bitmap);
			}
		}
		// The view is shown and faded in even when decoding gave null.
		imageView.setVisibility(View.VISIBLE);
		imageView.startAnimation(AnimationUtils.loadAnimation(owner, R.anim.in_alpha));
	}

	ImageLoadTask(OrderNewVk orderNewVk)
	{
		super();
		owner = orderNewVk;
	}
}
