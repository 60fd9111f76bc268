/*
 * Lists the user's referrals. onCreate sets the header and posts to referrals_list.php, and
 * ReferralsResponse handles the reply. tasks and bitmapCache track image tasks and decoded
 * bitmaps. onDestroy cancels every task and recycles every bitmap, then clears and nulls both
 * collections.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferralsList extends Activity {

    HashMap bitmapCache = new HashMap();
    List tasks = new ArrayList();
    ProgressDialog progressDialog;
    Toast toast;
    JSONArray referrals;
    JSONObject info;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);

        ((TextView) findViewById(R.id.header)).setText(R.string.referralsMy);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The request uses this activity as its context, so cancelRequests in onDestroy stops it
        // if it is still running.
        Main.client.post(this, getString(R.string.urlServer) + "/app/referrals_list.php", Main.buildSignedParams(null), new ReferralsResponse(this));

    }

    @Override
    protected void onDestroy() {
        Main.client.cancelRequests(this, true);
        for (int i = 0; i < tasks.size(); i++) {
            ((AsyncTask) tasks.get(i)).cancel(true);
            tasks.set(i, null);
        }
        tasks.clear();
        tasks = null;
        // The unchecked cast assumes every cached value is a Bitmap; a value of any other type
        // would throw ClassCastException.
        for (Map.Entry<String, Bitmap> entry : (Set<Map.Entry<String, Bitmap>>) bitmapCache.entrySet()) {
            entry.getValue().recycle();
        }
        bitmapCache.clear();
        // After this, both collections are null, so any code touching them after onDestroy throws
        // NullPointerException.
        bitmapCache = null;
        // The isShowing check avoids dismissing a dialog that is not showing.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }

    
    public void onClick(View v) {
        if (v.getId() == R.id.header) finish();
    }
}
