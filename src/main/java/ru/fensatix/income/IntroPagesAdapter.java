/*
 * Supplies IntroStart's ViewPager with one inflated item_intro page per position. Each page is
 * filled from the introTitle and introText string arrays and the activity's pageImages.
 */
package ru.fensatix.income;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

class IntroPagesAdapter extends PagerAdapter {
    final IntroStart activity;

    IntroPagesAdapter(IntroStart activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a view matches a key only
        // when they are equal.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated with attachToRoot false and then added once below. position must be
        // below the lengths of introTitle, introText and pageImages.
        View itemView = activity.getLayoutInflater().inflate(R.layout.item_intro, container, false);
        ((TextView) itemView.findViewById(R.id.txtTitle)).setText(activity.getResources().getStringArray(R.array.introTitle)[position]);
        ((TextView) itemView.findViewById(R.id.txtText)).setText(activity.getResources().getStringArray(R.array.introText)[position]);
        ((ImageView) itemView.findViewById(R.id.img)).setImageResource(activity.pageImages[position]);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
