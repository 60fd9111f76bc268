/*
 * Shows a new partner order using the order_partner layout and the same thumbnail loading as the
 * history screen. It adds a non-cancelable progress dialog and a single shared toast. onClick
 * closes the screen on the header; for any other view it only checks connectivity and shows a
 * centred errorInet toast when offline. onDestroy cancels this activity's pending client requests
 * and every image task, recycles cached bitmaps, nulls both collections and dismisses the dialog
 * if it is showing.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PartnerNew extends Activity {

    HashMap bitmapCache = new HashMap();
    List tasks = new ArrayList();
    ProgressDialog progressDialog;
    Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_partner);
        progressDialog = new ProgressDialog(this);
        // Neither Back nor a touch outside can cancel the dialog, so only a dismiss call in code
        // removes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.txtTitle)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.txtPrice)).setText(getIntent().getStringExtra("price") + getString(R.string.rub));

        List list = this.tasks;
        // The positional arguments are the image view, the thumbnail URL extra, the loader view
        // and two zeros. The task is stored so onDestroy can cancel it.
        AsyncTask execute = new PartnerNewImageTask(this).execute(new Object[]{findViewById(R.id.thumbnail), getIntent().getStringExtra("thumbnail"), findViewById(R.id.loader), 0, 0});
        list.add(execute);

        getIntent().getIntExtra("partner", 0);
    }

    
    public void onClick(View v) {
        if (v.getId() == R.id.header) {
            finish();
        } else {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A missing active network and a network that is not connected are both treated as
            // offline.
            if (ni == null || !ni.isConnected()) {
                // The previous toast is cancelled first, so repeated taps replace it instead of
                // queuing more toasts.
                if (this.toast != null) {
                    this.toast.cancel();
                }
                this.toast = Toast.makeText(this, getString(R.string.errorInet), Toast.LENGTH_SHORT);
                ((TextView) this.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
                this.toast.show();
                return;
            }
            v.getId();
        }
    }

    @Override
    protected void onDestroy() {
        Intent intentFinish = getIntent();
        intentFinish.getIntExtra("partner", 0);

        // Passing true also interrupts requests already in progress that were started with this
        // activity as context.
        Main.client.cancelRequests(this, true);
        for (int i = 0; i < this.tasks.size(); i++) {
            ((AsyncTask) this.tasks.get(i)).cancel(true);
            this.tasks.set(i, (Object) null);
        }
        this.tasks.clear();
        this.tasks = null;
        // Each cached value is cast to Bitmap before recycling, so anything else in the map would
        // throw ClassCastException.
        for (Map.Entry entry : (Set<Map.Entry>) this.bitmapCache.entrySet()) {
            ((Bitmap) entry.getValue()).recycle();
        }
        this.bitmapCache.clear();
        this.bitmapCache = null;
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getIntent().getIntExtra("partner", 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getIntent().getIntExtra("partner", 0);
    }
}
