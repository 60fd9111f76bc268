/*
 * Shows a finished partner order read-only. The title, the price with the rub string appended, and
 * the thumbnail come from intent extras. The status text and the done check are shown, while the
 * alert and the partner button are hidden. A PartnerHistoryImageTask loads the thumbnail and is
 * kept in tasks. onDestroy cancels every task and recycles every bitmap in bitmapCache before it
 * clears and nulls both collections.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartnerHistory extends Activity {
    /**
     * Every value is cast to Bitmap and recycled in onDestroy, so the map must hold only Bitmap
     * values.
     */
    HashMap bitmapCache = new HashMap();
    List tasks = new ArrayList();

    @Override
    protected void onDestroy() {
        for (int i = 0; i < this.tasks.size(); i++) {
            ((AsyncTask) this.tasks.get(i)).cancel(true);
            this.tasks.set(i, null);
        }
        this.tasks.clear();
        // After this, tasks and bitmapCache are null, so any later use of them throws
        // NullPointerException.
        this.tasks = null;
        for (Map.Entry entry : (Set<Map.Entry>) this.bitmapCache.entrySet()) {
            ((Bitmap) entry.getValue()).recycle();
        }
        this.bitmapCache.clear();
        this.bitmapCache = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_partner);
        ((TextView) findViewById(R.id.header)).setText(R.string.orderHistory);
        ((TextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.txtPrice)).setText(getIntent().getStringExtra("price") + getString(R.string.rub));
        // The task receives positional arguments: the image view, the thumbnail URL extra, the
        // loader view and two zeros.
        AsyncTask imageTask = new PartnerHistoryImageTask(this).execute(new Object[]{findViewById(R.id.thumbnail), getIntent().getStringExtra("thumbnail"), findViewById(R.id.loader), 0, 0});
        this.tasks.add(imageTask);
        findViewById(R.id.txtStatus).setVisibility(View.VISIBLE);
        findViewById(R.id.txtAlert).setVisibility(View.GONE);
        findViewById(R.id.btnPartner).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.check)).setImageResource(R.drawable.check_done);
    }

    
    /**
     * Only a click on the header finishes the activity; any other view id does nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.header) {
            finish();
        }
    }
}
