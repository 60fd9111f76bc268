/*
 * Backs a list with the activity's orders JSON array, which supplies the count, the items and the
 * ids, where each id is the position. Each row shows the title, the price with the currency
 * string, and a thumbnail. The thumbnail comes from the activity's bitmapCache, or an
 * ActiveThumbnailTask is started to load it and is recorded in asyncTasks. getView also overwrites
 * activity.orderJson with the row's order, the same field that the click listener sets on a tap.
 */
package ru.fensatix.income;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class ActiveOrdersAdapter extends BaseAdapter {

    final Active activity;

    ActiveOrdersAdapter(Active activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.orders.length();
    }

    @Override
    public Object getItem(int i) {
        return activity.orders.optJSONObject(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, whatever convertView holds.
        convertView = activity.getLayoutInflater()
                .inflate(R.layout.item_orders, parent, false);

        activity.orderJson = activity.orders.optJSONObject(position);

        // Выставляем поля
        ((TextView) convertView.findViewById(R.id.txtTitle)).setText(activity.orderJson.optString("title"));
        ((TextView) convertView.findViewById(R.id.txtPrice)).setText(
                activity.orderJson.optString("price") + activity.getString(R.string.rub)
        );
        // An empty thumbnail URL shows the thumbnail view as laid out, hides the loader and starts
        // no download.
        if (activity.orderJson.optString("thumbnail").isEmpty()) {
            convertView.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.loader).setVisibility(View.GONE);
        } else {
            if (!activity.bitmapCache.containsKey(activity.orderJson.optString("thumbnail"))) {
                // On a cache miss the loader stays visible until the task finishes. The task
                // receives the image view, the URL, the loader and a 100 by 100 size limit.
                activity.asyncTasks.add(new ActiveThumbnailTask(activity).execute(
                        convertView.findViewById(R.id.thumbnail),
                        activity.orderJson.optString("thumbnail"),
                        convertView.findViewById(R.id.loader), 100, 100));
            } else {
                ((ImageView) convertView.findViewById(R.id.thumbnail)).setImageBitmap((Bitmap)
                        activity.bitmapCache.get(activity.orderJson.optString("thumbnail")));
                convertView.findViewById(R.id.thumbnail).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.loader).setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
