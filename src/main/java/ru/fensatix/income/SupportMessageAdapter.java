/*
 * Supplies the ticket's message rows to the SupportFull list, reading its items, advisor,
 * imageCache, tasks and listView directly. The count follows owner.items, so the list is empty
 * until that array is filled. Each row's image comes from the owner's cache if present; otherwise
 * a SupportImageTask is started and recorded in owner.tasks, where the owner's onDestroy can
 * cancel it.
 */
package ru.fensatix.income;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Adapter over owner.items, the ticket's messages. Each row shows who wrote it, the text, the
 * date and, when the message has one, its image.
 */
class SupportMessageAdapter extends BaseAdapter {

    final SupportFull owner;

    SupportMessageAdapter(SupportFull owner) {
        this.owner = owner;
    }

    @Override
    public int getCount() {
        // Reads the live array on every call, so rows follow items once notifyDataSetChanged is
        // called.
        return owner.items.length();
    }

    @Override
    public Object getItem(int position) {
        return owner.items.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows are identified by position only.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call.
        convertView = owner.getLayoutInflater().inflate(R.layout.item_support_message, parent, false);
        JSONObject message = owner.items.optJSONObject(position);
        // admin "1" is the advisor, anything else the user
        ((TextView) convertView.findViewById(R.id.txtAdvisor)).setText(message.optString("admin").equals("1") ? owner.getString(R.string.supportAdvisor) + " " + owner.advisor : owner.getString(R.string.supportYou));
        ((TextView) convertView.findViewById(R.id.txtText)).setText(message.optString("text"));
        ((TextView) convertView.findViewById(R.id.txtDate)).setText(message.optString("date"));
        // optString returns "" for a missing key, so a message without an image matches neither
        // branch below and its image view keeps the layout's setting.
        String image = message.optString("image");
        // A cached bitmap is shown straight away and the view made visible, with no new task.
        if (owner.imageCache.containsKey(image)) {
            ((ImageView) convertView.findViewById(R.id.img)).setImageBitmap(owner.imageCache.get(image));
            convertView.findViewById(R.id.img).setVisibility(View.VISIBLE);
        } else if (!image.isEmpty()) {
            // The target size is the list's current width on both sides; the task is added to the
            // owner's tasks so it can be cancelled on destroy.
            owner.tasks.add(new SupportImageTask(owner).execute(convertView.findViewById(R.id.img), image, null, owner.listView.getWidth(), owner.listView.getWidth()));
        }
        return convertView;
    }
}
