/*
 * Social links screen. The header closes it, and any other click first checks for a connected
 * network. When online, only btnVk does anything: it opens the group page through an ACTION_VIEW
 * intent. Other ids simply return.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class Social extends Activity {

    Toast toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social);
    }

    
    public void onClick(View v) {
        if (v.getId() == R.id.header) {
            finish();
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A missing active network counts as offline, the same as a network that is not connected.
        if (ni != null && ni.isConnected()) {

            switch (v.getId()) {
                case R.id.btnVk:
                    // ACTION_VIEW lets the system choose a browser or app for the https link. If
                    // none can handle it, startActivity throws ActivityNotFoundException.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/example_group")));
                    break;
            }
            return;
        }
        // Offline: any previous toast is replaced with a centred errorInet toast.
        if (this.toast != null) {
            this.toast.cancel();
        }
        this.toast = Toast.makeText(this, getString(R.string.errorInet), Toast.LENGTH_SHORT);
        ((TextView) this.toast.getView().findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
        this.toast.show();
    }
}
