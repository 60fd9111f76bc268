/*
 * List adapter over the Faq activity's faqItems JSON array, reached through the load callback. It
 * shows one row per array element with that element's "title". Each row is inflated fresh rather
 * than reusing convertView, and its item view is tagged with its list position.
 */
package ru.fensatix.income;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class FaqAdapter extends BaseAdapter {
    final FaqLoadCallback callback;

    FaqAdapter(FaqLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return callback.faq.faqItems.length();
    }

    @Override
    public Object getItem(int position) {
        return callback.faq.faqItems.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = this.callback.faq.getLayoutInflater().inflate(R.layout.item_faq, parent, false);
        ((TextView) item.findViewById(R.id.title)).setText(this.callback.faq.faqItems.optJSONObject(position).optString("title"));
        item.findViewById(R.id.item).setTag(position);

        return item;
    }
}
