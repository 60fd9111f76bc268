/*
 * Shows the active-orders list in a ListView. onCreate sets the header, a progress dialog the user
 * cannot dismiss and an adapter, then posts to the server's active.php, with ActiveResponseHandler
 * handling the reply. Helper classes share package-private fields with this activity: the orders
 * array, the current toast, the progress dialog, a bitmap cache and a list of running async tasks.
 * onDestroy tears these down in turn: pending requests, then tasks, then cached bitmaps, then the
 * dialog. A result with request code 100 and result 101 reloads the list; result 102 closes this
 * screen as well.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Active extends Activity {
    @Override
    protected void onDestroy() {
        // Requests posted with this activity as context are cancelled first, with interruption
        // allowed, before the fields below are cleared.
        Main.client.cancelRequests(this, true);
        for (int i = 0; i < asyncTasks.size(); i++) {
            ((AsyncTask) asyncTasks.get(i)).cancel(true);
            asyncTasks.set(i, null);
        }
        asyncTasks.clear();
        asyncTasks = null;
        // Every cached bitmap is recycled to free its pixels; the casts are needed because the map
        // is a raw type.
        for (Map.Entry entry : (Set<Map.Entry>) bitmapCache.entrySet()) {
            ((Bitmap) entry.getValue()).recycle();
        }
        bitmapCache.clear();
        bitmapCache = null;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    void loadActiveOrders() {
        // The URL is the server base from resources plus /app/active.php, and the body is
        // Main.buildSignedParams(null).
        Main.client.post(this, getString(R.string.urlServer) + "/app/active.php", Main.buildSignedParams(null), new ActiveResponseHandler(this));
    }

    void showToast(int messageId) {
        // The previous toast is cancelled so messages replace each other instead of queuing, and
        // the new text is centred.
        Toast toast = this.toast;
        if (toast != null) {
            toast.cancel();
        }
        this.toast = Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT);
        ((TextView) this.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        this.toast.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result code is ignored.
        if (requestCode == 100) {
            if (resultCode == 101) {
                loadActiveOrders();
            } else {
                if (resultCode == 102) {
                    finish();
                    return;
                }
                return;
            }
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.header) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.list);
        ((TextView) findViewById(R.id.header)).setText(R.string.menuActiveFull);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        adapter = new ActiveOrdersAdapter(this);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        ((ListView) findViewById(R.id.list)).setOnItemClickListener(this.itemClickListener);
        // The list is fetched on every creation, since nothing is restored from the bundle.
        loadActiveOrders();
    }

    /**
     * These are created when the activity is constructed, so they already exist when onCreate
     * wires the list.
     */
    AdapterView.OnItemClickListener itemClickListener = new ActiveItemClickListener(this);
    JSONArray orders = new JSONArray();
    JSONObject orderJson;
    BaseAdapter adapter;
    Toast toast;
    ProgressDialog progressDialog;
    HashMap bitmapCache = new HashMap();
    List asyncTasks = new ArrayList();
}
