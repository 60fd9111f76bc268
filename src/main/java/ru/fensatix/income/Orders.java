/*
 * Lists orders of one kind, chosen by three toggle tabs. loadOrders reads the checked tab, posts
 * its type to orders.php and leaves the reply to OrdersCallback. onCreate wires the list with
 * OrdersAdapter, an item click listener and a touch listener, and builds a GestureDetector with
 * OrdersGestureListener. The installed package names kept in packages are refreshed at creation
 * and when a result with request code 100 asks for it.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Orders extends Activity {
    BaseAdapter adapter;
    JSONObject data;
    ListView list;
    ProgressDialog progressDialog;
    boolean ready;
    Toast toast;
    HashMap bitmapCache = new HashMap();
    List tasks = new ArrayList();
    /**
     * Starts as an empty array, so the adapter has something to read before the first reply
     * arrives.
     */
    JSONArray orders = new JSONArray();
    /**
     * Package names of the apps installed on the device, refilled by loadInstalledPackages.
     */
    List packages = new ArrayList();
    AdapterView.OnItemClickListener itemClickListener = new OrdersItemClickListener(this);
    GestureDetector gestureDetector;

    @Override // android.app.Activity
    protected void onDestroy() {
        Main.client.cancelRequests(this, true);
        for (int i = 0; i < this.tasks.size(); i++) {
            ((AsyncTask) this.tasks.get(i)).cancel(true);
            this.tasks.set(i, null);
        }
        this.tasks.clear();
        this.tasks = null;
        for (Map.Entry entry : (Set<Map.Entry>) this.bitmapCache.entrySet()) {
            ((Bitmap) entry.getValue()).recycle();
        }
        this.bitmapCache.clear();
        this.bitmapCache = null;
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        if (this.toast != null) {
            this.toast.cancel();
        }
        super.onDestroy();
    }

    void loadOrders() {
        HashMap params = new HashMap();
        // Type 0 is tabApp and 1 is tabWeb. Otherwise the type is 2, which covers tabSocial and
        // also the case where no tab is checked.
        int type = 2;
        if (((ToggleButton) findViewById(R.id.tabApp)).isChecked()) {
            type = 0;
        } else if (((ToggleButton) findViewById(R.id.tabWeb)).isChecked()) {
            type = 1;
        }
        params.put("type", Integer.valueOf(type));
        Main.client.post(this, getString(R.string.urlServer) + "/app/orders.php", Main.buildSignedParams(params), new OrdersCallback(this));
    }

    void showToast(int msg) {
        if (this.toast != null) {
            this.toast.cancel();
        }
        this.toast = Toast.makeText(this, getString(msg), Toast.LENGTH_SHORT);
        ((TextView) this.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        this.toast.show();
    }

    void loadInstalledPackages() {
        List<PackageInfo> packageList = getPackageManager().getInstalledPackages(0);
        // The list is cleared first so repeated calls do not add duplicate names.
        this.packages.clear();
        for (int i = 0; i < packageList.size(); i++) {
            this.packages.add(packageList.get(i).packageName);
        }
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // Result 101 reloads the list, and 102 closes this screen as well.
                if (resultCode == 101) {
                    loadOrders();
                    return;
                }
                if (resultCode == 102) {
                    finish();
                    return;
                } else if (resultCode == 103) {
                    // Result 103 refreshes the package list before reloading, so packages is
                    // current when the new orders arrive.
                    loadInstalledPackages();
                    loadOrders();
                    return;
                } else {
                    // Any other code, including a cancelled result, leaves the screen as it is.
                    return;
                }
            default:
                return;
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.header) {
            // Each tab acts like a radio button. A ToggleButton tapped again would uncheck itself,
            // so it is set back to checked, the other two are cleared, and the list reloads.
            finish();
        } else if (v.getId() == R.id.tabApp) {
            ((ToggleButton) v).setChecked(true);
            ((ToggleButton) findViewById(R.id.tabWeb)).setChecked(false);
            ((ToggleButton) findViewById(R.id.tabSocial)).setChecked(false);
            loadOrders();
        } else if (v.getId() == R.id.tabWeb) {
            ((ToggleButton) v).setChecked(true);
            ((ToggleButton) findViewById(R.id.tabApp)).setChecked(false);
            ((ToggleButton) findViewById(R.id.tabSocial)).setChecked(false);
            loadOrders();
        } else if (v.getId() == R.id.tabSocial) {
            ((ToggleButton) v).setChecked(true);
            ((ToggleButton) findViewById(R.id.tabApp)).setChecked(false);
            ((ToggleButton) findViewById(R.id.tabWeb)).setChecked(false);
            loadOrders();
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders);
        ((TextView) findViewById(R.id.header)).setText(R.string.menuOrdersFull);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        // Packages are collected before the adapter and the first request are created.
        loadInstalledPackages();
        this.adapter = new OrdersAdapter(this);
        this.gestureDetector = new GestureDetector(this, new OrdersGestureListener(this));
        this.list = (ListView) findViewById(R.id.list);
        this.list.setAdapter(this.adapter);
        this.list.setOnItemClickListener(this.itemClickListener);
        this.list.setOnTouchListener(new OrdersTouchListener(this));
        loadOrders();
    }
}
