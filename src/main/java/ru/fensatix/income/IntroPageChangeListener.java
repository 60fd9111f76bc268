package ru.fensatix.income;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
    final IntroStart pages;

    IntroPageChangeListener(IntroStart pages) {
        this.pages = pages;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        // Indicator ids must run from intro0 to intro(pageCount-1); a missing one resolves to id 0
        // and a null view. Only the selected page's indicator gets intro_active.
        for (int index = 0; index < pages.pageCount; index++) {
            View intro = pages.findViewById(pages.getResources().getIdentifier("intro" + index, "id", pages.getPackageName()));
            intro.setBackgroundResource(index == position ? R.drawable.intro_active : R.drawable.intro_default);
        }
    }
}
