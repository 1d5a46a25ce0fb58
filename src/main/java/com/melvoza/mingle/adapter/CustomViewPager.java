/*
 * Supplies the pages of Picture's pager, one full-size image view per url. Each page's view is
 * created when the pager asks for it and removed when the pager drops the page. The view is also
 * the key object the pager tracks for that page.
 */
package com.melvoza.mingle.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvoza.mingle.R;
import com.melvoza.mingle.util.RoundedCornersGaganImageView;

import java.util.ArrayList;

/**
 * The pages of Picture: one image a page, loaded from its url.
 */
public class CustomViewPager extends PagerAdapter {

    Context context;
    ArrayList<String> urls;

    public CustomViewPager(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so comparing identities is enough to
        // match a page to its view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RoundedCornersGaganImageView imageView = new RoundedCornersGaganImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The url is trimmed first, so spaces around it do not reach the loader; loading_image
        // shows until the picture arrives.
        imageView.setImageUrl(context, urls.get(position).trim(), R.drawable.loading_image);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
