/*
 * Serves a fixed set of prebuilt views to a ViewPager. instantiateItem attaches the view at a
 * position and returns that same view as the page key, so isViewFromObject only has to compare the
 * two. destroyItem detaches the view again but keeps it in the Vector for later.
 */
package com.melsato.client.clientpaymentpoint.CustomClass;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Vector;

/**
 * Pages of a ViewPager, one view each, in the order given.
 */
public class CustomPagerAdapter extends PagerAdapter {
    private Vector<View> pages;

    public CustomPagerAdapter(Context context, Vector<View> pages) {
        this.pages = pages;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        // The count is read from the Vector on each call, so it always matches the pages held at
        // that moment.
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
