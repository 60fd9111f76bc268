/*
 * Downloads a referral image in the background, scales it down to fit a maximum box with its
 * proportions kept, and shows it in its view. doInBackground saves the view, URL and optional
 * progress bar in fields for onPostExecute to use. Results are shared through the ReferralsList
 * bitmapCache, one bitmap per URL.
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

class ReferralImageLoadTask extends AsyncTask {
	final ReferralsList owner;
	ImageView imageView;
	String url;
	ProgressBar progressBar;

	ReferralImageLoadTask(ReferralsList referralsList)
	{
		super();
		owner = referralsList;
	}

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
				// Capping each limit at the bitmap's own size means a small image is kept at its
				// size, not stretched.
				int width = Math.min(bitmap.getWidth(), Integer.parseInt(params[3].toString()));
				int height = Math.min(bitmap.getHeight(), Integer.parseInt(params[4].toString()));
				// Taking the smaller ratio makes both sides fit. For example, 600x900 into a
				// 300x300 box gives ratios 0.5 and 0.333, so the result is 200x300. A zero limit
				// leaves the bitmap unscaled.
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
			// When the URL is already cached, the cached bitmap is shown and the new copy is
			// recycled to avoid holding two.
			if(owner.bitmapCache.containsKey(url)){
				imageView.setImageBitmap((Bitmap) owner.bitmapCache.get(url));
				bitmap.recycle();
			}else{
				imageView.setImageBitmap(bitmap);
				owner.bitmapCache.put(url, bitmap);
			}
		}
		// The view is made visible and faded in even when no bitmap was decoded.
		imageView.setVisibility(View.VISIBLE);
		imageView.startAnimation(AnimationUtils.loadAnimation(owner, R.anim.in_alpha));
	}
}
