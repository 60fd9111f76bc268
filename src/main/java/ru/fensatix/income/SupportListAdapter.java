/*
 * Adapts the support items JSON array to rows that each show one title. The array is read through
 * the response handler's support activity on every call, so the count and the rows follow its
 * current contents.
 */
package ru.fensatix.income;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class SupportListAdapter extends BaseAdapter {

    final SupportResponseHandler owner;

    SupportListAdapter(SupportResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public int getCount() {
        return owner.support.items.length();
    }

    @Override
    public Object getItem(int i) {
        return owner.support.items.optJSONObject(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position also serves as its id.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call instead of reusing convertView, so each row is built
        // from the current item.
        convertView = owner.support.getLayoutInflater().inflate(R.layout.item_support, viewGroup, false);
        ((TextView) convertView.findViewById(R.id.title)).setText(owner.support.items.optJSONObject(i).optString("title"));
        return convertView;
    }
}
