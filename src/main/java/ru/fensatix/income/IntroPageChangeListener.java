/*
 * Keeps the page indicator of an IntroStart ViewPager in step with the selected page.
 */
package ru.fensatix.income;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
    final IntroStart activity;

    IntroPageChangeListener(IntroStart activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        // Views are looked up by resource name, so ids intro0 through intro(pageCount - 1) must
        // exist. With pageCount 3 and position 1, intro1 gets intro_active and intro0 and intro2
        // get intro_default.
        for (int index = 0; index < activity.pageCount; index++) {
            View intro = activity.findViewById(activity.getResources().getIdentifier("intro" + index, "id", activity.getPackageName()));
            intro.setBackgroundResource(index == position ? R.drawable.intro_active : R.drawable.intro_default);
        }
    }
}
