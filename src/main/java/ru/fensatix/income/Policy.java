/*
 * Shows the policy text rendered from HTML. On a click handled by onClick, it stores policy=true
 * in the default shared preferences, opens IntroStart and finishes.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class Policy extends Activity {

    SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        ((TextView) findViewById(R.id.txtPolicy)).setText(Html.fromHtml(getString(R.string.policyText)));
    }

    public void onClick(View v) {
        // commit writes synchronously, so the flag is stored before IntroStart is started.
        prefs.edit().putBoolean("policy", true).commit();
        startActivity(new Intent(this, IntroStart.class));
        finish();
    }
}
