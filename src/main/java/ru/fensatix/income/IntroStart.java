/*
 * Activity that pages through three intro screens in a ViewPager, driven by IntroPagesAdapter and
 * IntroPageChangeListener. The button then stores the intro flag and opens Main.
 */
package ru.fensatix.income;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Intro pages shown once after the policy. The button records "intro" and moves on to Main.
 */
public class IntroStart extends Activity {

    // одна картинка, один заголовок и один текст на страницу
    int pageCount = 3;
    /**
     * Holds pageCount drawables in page order.
     */
    int[] pageImages = {R.drawable.intro1, R.drawable.intro2, R.drawable.intro3};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new IntroPagesAdapter(this));
        pager.addOnPageChangeListener(new IntroPageChangeListener(this));
        // onPageSelected does not fire for the first page, so its indicator is set here.
        findViewById(R.id.intro0).setBackgroundResource(R.drawable.intro_active);
    }

    public void onClick(View v) {
        // commit writes synchronously, so the flag is stored before Main starts.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("intro", true).commit();
        startActivity(new Intent(this, Main.class));
        // finish removes the intro from the back stack, so Back from Main does not return here.
        finish();
    }
}
