/*
 * Supplies one list row per entry of the activity's referrals JSON array, reached through the
 * ReferralsResponse that created it. Each row shows the referral's name, money with the currency
 * string and order count. The avatar comes from the activity's bitmapCache when its URL is cached;
 * otherwise a ReferralImageLoadTask is started and recorded in the activity's tasks list.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class ReferralsAdapter extends BaseAdapter {
	final ReferralsResponse holder;

	ReferralsAdapter(ReferralsResponse holder) {
		this.holder = holder;
	}

	@Override
	public int getCount() {

		return holder.activity.referrals.length();
	}

	@Override
	public Object getItem(int position) {
		return holder.activity.referrals.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view = holder.activity.getLayoutInflater().inflate(R.layout.item_referral, parent, false);
		// The entry goes into the activity's shared info field, which is overwritten each time a
		// row is drawn.
		holder.activity.info = holder.activity.referrals.optJSONObject(position);
			((TextView) view.findViewById(R.id.txtName)).setText(holder.activity.info.optString("name"));
			((TextView) view.findViewById(R.id.txtMoney)).setText(holder.activity.info.optString("money") + holder.activity.getString(R.string.rub));
			((TextView) view.findViewById(R.id.txtOrders)).setText(holder.activity.info.optString("orders"));
			// With an empty or missing avatar URL, the image view is shown as laid out and the
			// loader is hidden.
			if (!holder.activity.info.optString("avatar").isEmpty()) {
				if (!holder.activity.bitmapCache.containsKey(holder.activity.info.optString("avatar"))) {
					// The task gets this row's own avatar and loader views and a 100 by 100 size,
					// and the row is returned before the image arrives.
					holder.activity.tasks.add((ReferralImageLoadTask) new ReferralImageLoadTask(holder.activity).execute(view.findViewById(R.id.avatar), holder.activity.info.optString("avatar"), view.findViewById(R.id.loader), 100, 100));
				} else {
					((ImageView) view.findViewById(R.id.avatar)).setImageBitmap((Bitmap) holder.activity.bitmapCache.get(holder.activity.info.optString("avatar")));
					view.findViewById(R.id.avatar).setVisibility(View.VISIBLE);
					view.findViewById(R.id.loader).setVisibility(View.GONE);
				}
			} else {
				view.findViewById(R.id.avatar).setVisibility(View.VISIBLE);
				view.findViewById(R.id.loader).setVisibility(View.GONE);
			}
		return view;
	}
}
