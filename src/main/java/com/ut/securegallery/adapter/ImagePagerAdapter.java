/*
 * Pages through photos for a ViewPager, one image per page. instantiateItem inflates a page,
 * starts Glide loading the photo path into it and adds it to the container. The page view itself
 * is returned as the key, which is why isViewFromObject compares identity and destroyItem removes
 * that same view.
 */
package com.ut.securegallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import com.ut.securegallery.R;
import com.ut.securegallery.model.Photo;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<Photo> items;

    public ImagePagerAdapter(Context context, ArrayList<Photo> items, int pos) {
        this.context = context;
        this.items = items;

    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View mItemView = LayoutInflater.from(context).inflate(R.layout.item_cover, null);
        try {
            Photo photo = items.get(position);
            LinearLayout mainLayout = mItemView.findViewById(R.id.linMain);
            ImageView imageview = mItemView.findViewById(R.id.imageCover);

            // The page index is stored on the layout as its tag.
            mainLayout.setTag(position);
            Glide.with(context).load(photo.getPath()).into(imageview);

            container.addView(mItemView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mItemView;
    }

}
