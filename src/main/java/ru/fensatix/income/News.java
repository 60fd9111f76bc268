/*
 * Lists news titles from the server and expands a tapped item to show its full text. onCreate
 * posts a signed request whose handler receives this activity; NewsAdapter reads the list from its
 * news field. A tap on an item collapses it if it is open. Otherwise it expands the item if the
 * item's row already carries a tag, or requests the full text by id when online. onDestroy cancels
 * this activity's requests and closes the progress dialog.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;

public class News extends Activity {
	Toast toast;
	ProgressDialog progressDialog;
	JSONArray news;
	View currentItem;

	public void onClick(View view)
	{
		switch(view.getId()){
			case R.id.header:
				finish();
				break;
			case R.id.item:
				// The clicked view is the item header; its parent is the whole row that holds the
				// text, date and arrow views.
				currentItem = (View) view.getParent();
				if(currentItem.findViewById(R.id.text).getVisibility() == View.VISIBLE){
					// Scaling the arrow's Y to 1 on collapse and to -1 on expand flips it to show
					// the item's state.
					currentItem.findViewById(R.id.arrow).animate().scaleY(1).setDuration(getResources().getInteger(R.integer.animationTime)).start();
					currentItem.findViewById(R.id.text).setVisibility(View.GONE);
					currentItem.findViewById(R.id.dateAll).setVisibility(View.GONE);
				}else{
					// Items whose full text is already loaded carry a tag and are just expanded
					if(currentItem.getTag() != null){
						currentItem.findViewById(R.id.arrow).animate().scaleY(-1).setDuration(getResources().getInteger(R.integer.animationTime)).start();
						currentItem.findViewById(R.id.text).setVisibility(View.VISIBLE);
						currentItem.findViewById(R.id.dateAll).setVisibility(View.VISIBLE);
						currentItem.findViewById(R.id.text).startAnimation(AnimationUtils.loadAnimation(News.this, R.anim.in_alpha));
						currentItem.findViewById(R.id.dateAll).startAnimation(AnimationUtils.loadAnimation(News.this, R.anim.in_alpha));
					}else{
						// Connectivity is checked only when the full text must be fetched; rows
						// that are already loaded expand offline.
						boolean connected = false;
						ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
						if (networkInfo != null && networkInfo.isConnected()) {
							connected = true;
						}
						if(!connected){
							showError(R.string.errorInet);
						}else{
							// The tag is the list position set in NewsAdapter.getView, and it
							// indexes the news array to find the id sent to news_full.php.
							int position = Integer.parseInt(view.getTag().toString());
							String id = news.optJSONObject(position).optString("id");
							HashMap map = new HashMap<>();
							map.put("id", id);
							Main.client.post(this, getString(R.string.urlServer) + "/app/news_full.php", Main.buildSignedParams(map), new NewsResponseCallback(this));
						}
					}
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		TextView textView = (TextView) findViewById(R.id.header);
		textView.setText(R.string.menuNewsFull);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Main.client.post(this, getString(R.string.urlServer) + "/app/news.php", Main.buildSignedParams(null), new NewsResponseHandler(this));
	}

	/**
	 * Any toast still on screen is cancelled first, so repeated errors replace each other instead
	 * of queueing.
	 */
	void showError(int stringId){
		if(toast != null){
			toast.cancel();
		}
		toast = Toast.makeText(this, getString(stringId), Toast.LENGTH_SHORT);
		TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		toast.show();
	}

	@Override
	protected void onDestroy()
	{
		// Passing true also interrupts requests already running for this activity.
		Main.client.cancelRequests(this, true);
		if(progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

}
