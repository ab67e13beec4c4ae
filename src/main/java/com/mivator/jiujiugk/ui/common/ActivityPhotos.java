/*
 * Abstract base for a full-screen, swipeable photo viewer. onCreate sets the layout and then calls
 * initData, where a subclass is expected to call initViews and then attach mAdapter to
 * galleryViewPager1. initViews is the only place that inflates the pager content and looks up
 * galleryViewPager1, so using the pager before it runs hits null. Page-scroll events are forwarded
 * to an abstract hook, and tapping any photo behaves like Back.
 */
package com.mivator.jiujiugk.ui.common;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.widget.touchgallery.GalleryWidget.BasePagerAdapter;
import com.mivator.jiujiugk.widget.touchgallery.GalleryWidget.GalleryViewPager;

import java.util.List;

public abstract class ActivityPhotos extends BaseActivity {
    /**
     * Never created here; subclasses assign it together with paths inside initData.
     */
    protected BasePagerAdapter mAdapter;
    protected GalleryViewPager  galleryViewPager1;
    protected List<String>      paths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        initData();
    }

    /**
     * Adds the photo content layout into linearLayout1, filling it in both directions, and paints
     * that container black before looking up the pager inside the inflated content.
     */
    protected void initViews() {
        ((ViewGroup) findViewById(R.id.linearLayout1)).addView(
                getLayoutInflater().inflate(R.layout.content_patient_photo, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.linearLayout1).setBackgroundResource(R.color.black);

        galleryViewPager1 = (GalleryViewPager) findViewById(R.id.gallery1);
        galleryViewPager1.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only onPageScrolled is forwarded; the other page-change events are ignored.
                onGalleryViewPagerPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });

        galleryViewPager1.setOnItemClickListener(new GalleryViewPager.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // Going through onBackPressed means a subclass override, such as one that sends a
                // broadcast, also runs when a photo is tapped.
                onBackPressed();
            }
        });
    }

    public abstract void onGalleryViewPagerPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    protected abstract void initData();
}
