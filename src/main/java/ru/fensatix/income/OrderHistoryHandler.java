/*
 * Handles the JSON reply for a past order shown in an OrderHistory screen, driving that screen's
 * progress dialog, toast and layout. onStart shows the dialog on the UI thread. onFinish,
 * onFailure and onSuccess each dismiss it only if it is still showing, so whichever runs first
 * closes it and the others do nothing. A failure sets result 101, shows a centred server-error
 * toast and closes the screen. A success swaps in the order layout and fills it from the response,
 * showing or hiding each block by whether its key is present; the thumbnail comes from the
 * screen's bitmapCache or from a ThumbnailLoader kept in its tasks list.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.text.Html;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import com.loopj.android.http.JsonHttpResponseHandler;
import cz.msebera.android.httpclient.Header;
import androidx.core.content.ContextCompat;

class OrderHistoryHandler extends JsonHttpResponseHandler
{
	/**
	 * Screen whose views, dialog, toast, bitmap cache and task list every callback reads and
	 * writes.
	 */
	final OrderHistory history;


	OrderHistoryHandler(final OrderHistory history)
	{
		super();
		this.history = history;
	}

	// Request started: show the progress dialog
	@Override
	public void onStart()
	{
		// Posted with runOnUiThread so the dialog is touched on the UI thread; its content is set
		// after show, so the dialog holds only a spinner.
		history.runOnUiThread(( new Runnable()
		{

			public void run()
			{
				history.progressDialog.show();
				history.progressDialog.setContentView(new ProgressBar(history));
			}
		} ));
	}

	// Request finished
	@Override
	public void onFinish()
	{
		// Checked first because onFailure or onSuccess may already have dismissed the dialog.
		if(history.progressDialog.isShowing())
			history.progressDialog.dismiss();
	}

	// Request failed
	@Override
	public void onFailure(int i, Header headers[], String s, Throwable throwable)
	{
		if(history.progressDialog.isShowing())
			history.progressDialog.dismiss();
		// Result code 101 is handed back to the screen that started this one before finish closes
		// it.
		history.setResult(101);
		// Cancelling the previous toast keeps messages from piling up; the new one is stored in
		// history.toast so the next call can cancel it, and its text is centred.
		if(history.toast != null)
			history.toast.cancel();
		((TextView)(history.toast = Toast.makeText(history, history.getString(R.string.errorServer), 0)).getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
		history.toast.show();
		history.finish();
	}

	// Request succeeded: fill the order layout from the response
	@Override
	public void onSuccess(int i, Header headers[], JSONObject jsonobject)
	{
		if(history.progressDialog.isShowing())
			history.progressDialog.dismiss();
		// The whole content is replaced here, so every lookup below finds views in the fresh order
		// layout.
		history.setContentView(R.layout.order);
		((TextView)history.findViewById(R.id.header)).setText(R.string.orderHistory);
		// Visibility 8 is View.GONE and 0 is View.VISIBLE throughout; the alert line is always
		// hidden in this view.
		history.findViewById(R.id.txtAlert).setVisibility(8);
		((TextView)history.findViewById(R.id.txtId)).setText((new StringBuilder()).append(history.getString(R.string.orderId)).append(history.getIntent().getStringExtra("id_order")).toString());
		((TextView)history.findViewById(R.id.txtDate)).setText((new StringBuilder()).append(history.getString(R.string.orderDateEnd)).append(jsonobject.optString("date")).toString());
		((TextView)history.findViewById(R.id.txtTitle)).setText(jsonobject.optString("title"));
		((TextView)history.findViewById(R.id.txtPrice)).setText((new StringBuilder()).append(jsonobject.optString("price")).append(history.getString(R.string.rub)).toString());
		((TextView)history.findViewById(R.id.txtText)).setText(Html.fromHtml(jsonobject.optString("text")));
		// optString returns an empty string for a missing thumbnail, so that case falls to the
		// branch that only shows the image view and hides the loader.
		if(!jsonobject.optString("thumbnail").isEmpty())
		{
			// The cache is keyed by URL. On a miss the loader gets the image view, the URL and the
			// loader view, plus 0 for both size limits so the bitmap keeps its own size; the
			// running task is added to tasks.
			if(!history.bitmapCache.containsKey(jsonobject.optString("thumbnail")))
				history.tasks.add((new ThumbnailLoader(history)).execute(new Object[] {
					history.findViewById(R.id.thumbnail), jsonobject.optString("thumbnail"), history.findViewById(R.id.loader), Integer.valueOf(0), Integer.valueOf(0)
				}));
			else
			{
				((ImageView)history.findViewById(R.id.thumbnail)).setImageBitmap((Bitmap)history.bitmapCache.get(jsonobject.optString("thumbnail")));
				// On a cache hit the image appears at once and the loader spinner is hidden.
				history.findViewById(R.id.thumbnail).setVisibility(0);
				history.findViewById(R.id.loader).setVisibility(8);
			}
		} else
		{
			// With no thumbnail the image view is still made visible, holding whatever drawable
			// the layout gives it.
			history.findViewById(R.id.thumbnail).setVisibility(0);
			history.findViewById(R.id.loader).setVisibility(8);
		}
		((TextView)history.findViewById(R.id.txtFind)).setText((new StringBuilder()).append(history.getString(R.string.orderFindKey)).append(jsonobject.optString("find")).toString());
		// The find line is shown only when the key exists, although its text was set above in
		// every case.
		history.findViewById(R.id.txtFind).setVisibility(jsonobject.has("find") ? 0 : 8);
		((TextView)history.findViewById(R.id.txtRate)).setText((new StringBuilder()).append(history.getString(R.string.orderRate)).append(jsonobject.optString("rate_number")).append(jsonobject.optString("rate_type").equals("2") ? "" : history.getString(R.string.orderRate2)).append(history.getResources().getStringArray(R.array.descrRatePeriod)[jsonobject.optInt("rate_period")]).toString());
		((TextView)history.findViewById(R.id.descrRate)).setText((new StringBuilder()).append(history.getString(R.string.descrRate1)).append(history.getResources().getStringArray(R.array.descrRatePeriod)[jsonobject.optInt("rate_period")]).append(jsonobject.optString("rate_type").equals("2") ? "" : history.getString(R.string.descrRate3)).append(history.getString(R.string.descrRate2)).toString());
		((TextView)history.findViewById(R.id.txtRateWish)).setText(jsonobject.optString("rate_wish"));
		// The rate text and description set above index descrRatePeriod by rate_period, which
		// optInt gives as 0 when absent; rate_type 2 drops the orderRate2 and descrRate3 parts.
		// The wish and keyword lines are shown only when their keys exist.
		history.findViewById(R.id.txtRateWish).setVisibility(jsonobject.has("rate_wish") ? 0 : 8);
		((TextView)history.findViewById(R.id.txtRateKeyword)).setText((new StringBuilder()).append(history.getString(R.string.descrKeyword)).append(jsonobject.optString("rate_keyword")).toString());
		history.findViewById(R.id.txtRateKeyword).setVisibility(jsonobject.has("rate_keyword") ? 0 : 8);
		// Presence of find picks between the find block and the install block, so exactly one of
		// the two is visible; blockOpen2 is always hidden.
		history.findViewById(R.id.blockFind).setVisibility(jsonobject.has("find") ? 0 : 8);
		history.findViewById(R.id.blockInstall).setVisibility(jsonobject.has("find") ? 8 : 0);
		history.findViewById(R.id.blockOpen2).setVisibility(8);
		// Each step block is shown only if its key is in the response; for example, a reply with
		// rate and day7 but no day2 shows blockRate and blockDay7 and hides blockDay2.
		history.findViewById(R.id.blockRate).setVisibility(jsonobject.has("rate") ? 0 : 8);
		history.findViewById(R.id.blockDay2).setVisibility(jsonobject.has("day2") ? 0 : 8);
		history.findViewById(R.id.blockDay3).setVisibility(jsonobject.has("day3") ? 0 : 8);
		history.findViewById(R.id.blockDay7).setVisibility(jsonobject.has("day7") ? 0 : 8);
		history.findViewById(R.id.blockDay14).setVisibility(jsonobject.has("day14") ? 0 : 8);
		history.findViewById(R.id.blockDay21).setVisibility(jsonobject.has("day21") ? 0 : 8);
		history.findViewById(R.id.blockDay31).setVisibility(jsonobject.has("day31") ? 0 : 8);
		// The description rows follow the same key rules as the block rows above.
		history.findViewById(R.id.descrFind).setVisibility(jsonobject.has("find") ? 0 : 8);
		history.findViewById(R.id.descrInstall).setVisibility(jsonobject.has("find") ? 8 : 0);
		history.findViewById(R.id.descrOpen2).setVisibility(8);
		history.findViewById(R.id.descrRate).setVisibility(jsonobject.has("rate") ? 0 : 8);
		history.findViewById(R.id.descrDay2).setVisibility(jsonobject.has("day2") ? 0 : 8);
		history.findViewById(R.id.descrDay3).setVisibility(jsonobject.has("day3") ? 0 : 8);
		history.findViewById(R.id.descrDay7).setVisibility(jsonobject.has("day7") ? 0 : 8);
		history.findViewById(R.id.descrDay14).setVisibility(jsonobject.has("day14") ? 0 : 8);
		history.findViewById(R.id.descrDay21).setVisibility(jsonobject.has("day21") ? 0 : 8);
		history.findViewById(R.id.descrDay31).setVisibility(jsonobject.has("day31") ? 0 : 8);
		// Every action button is hidden in this view, whatever the response holds.
		history.findViewById(R.id.btnFind).setVisibility(8);
		history.findViewById(R.id.btnInstall).setVisibility(8);
		history.findViewById(R.id.btnOpen).setVisibility(8);
		history.findViewById(R.id.btnOpen2).setVisibility(8);
		history.findViewById(R.id.btnRate).setVisibility(8);
		history.findViewById(R.id.btnOpenDay2).setVisibility(8);
		history.findViewById(R.id.btnOpenDay3).setVisibility(8);
		history.findViewById(R.id.btnOpenDay7).setVisibility(8);
		history.findViewById(R.id.btnOpenDay14).setVisibility(8);
		history.findViewById(R.id.btnOpenDay21).setVisibility(8);
		history.findViewById(R.id.btnOpenDay31).setVisibility(8);
		history.findViewById(R.id.btnClaim).setVisibility(8);
		((ImageView)history.findViewById(jsonobject.has("find") ? R.id.checkFind : R.id.checkInstall)).setImageResource(jsonobject.optString("install").equals("2") ? R.drawable.check_done : R.drawable.check);
		((ImageView)history.findViewById(R.id.checkOpen)).setImageResource(jsonobject.optString("open").equals("2") ? R.drawable.check_done : R.drawable.check);
		((ImageView)history.findViewById(R.id.checkRate)).setImageResource(jsonobject.optString("rate").equals("2") ? R.drawable.check_done : R.drawable.check);
		((ImageView)history.findViewById(R.id.checkDay2)).setImageResource(jsonobject.optString("day2").equals("2") ? R.drawable.check_done : R.drawable.check);
		((ImageView)history.findViewById(R.id.checkDay3)).setImageResource(jsonobject.optString("day3").equals("2") ? R.drawable.check_done : R.drawable.check);
		((ImageView)history.findViewById(R.id.checkDay7)).setImageResource(jsonobject.optString("day7").equals("2") ? R.drawable.check_done : R.drawable.check);
		((ImageView)history.findViewById(R.id.checkDay14)).setImageResource(jsonobject.optString("day14").equals("2") ? R.drawable.check_done : R.drawable.check);
		((ImageView)history.findViewById(R.id.checkDay21)).setImageResource(jsonobject.optString("day21").equals("2") ? R.drawable.check_done : R.drawable.check);
		((ImageView)history.findViewById(R.id.checkDay31)).setImageResource(!jsonobject.optString("day31").equals("2") ? R.drawable.check : R.drawable.check_done);
		// The check icons above show check_done when a step's value is the string 2 and the plain
		// check otherwise, with find choosing checkFind or checkInstall for the install step. The
		// status text is then made visible: status 3 shows the removed text and descrStatus,
		// status 2 shows the died text, and any other status keeps the layout's own text.
		history.findViewById(R.id.txtStatus).setVisibility(0);
		if(jsonobject.optString("status").equals("3"))
		{
			((TextView)history.findViewById(R.id.txtStatus)).setText(R.string.orderStatusRemoved);
			((TextView)history.findViewById(R.id.txtStatus)).setTextColor(ContextCompat.getColor(history, R.color.main3));
			history.findViewById(R.id.descrStatus).setVisibility(0);
		} else
		if(jsonobject.optString("status").equals("2"))
		{
			((TextView)history.findViewById(R.id.txtStatus)).setText(R.string.orderStatusDied);
			((TextView)history.findViewById(R.id.txtStatus)).setTextColor(ContextCompat.getColor(history, R.color.main3));
		}
	}
}
