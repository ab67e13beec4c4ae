/*
 * Base for full-screen photo viewers. onCreate sets the photo layout and then calls the subclass's
 * initData. initData must call initViews before touching the pager, then fill paths and mAdapter
 * and attach the adapter. initViews builds the gallery content and forwards page scrolls to
 * onGalleryViewPagerPageScrolled, so subclasses can react per page.
 */
package com.mivator.jiujiugk.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.view.touchgallery.GalleryWidget.BasePagerAdapter;
import com.mivator.jiujiugk.view.touchgallery.GalleryWidget.GalleryViewPager;

import java.util.List;

/**
 * Activity View照片 统一界面
 */
public abstract class ActivityPhotos extends ActivityBase {
	/**
	 * Null until initViews runs.
	 */
	protected GalleryViewPager galleryViewPager1;
	protected BasePagerAdapter mAdapter;
	protected List<String> paths;
	protected TextView textView1;
	protected TextView textView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// Runs after setContentView, so lookups inside initData find the layout's views.
		initData();
	}

	/**
	 * 设置图片源
	 */
	protected abstract void initData();

	protected void initViews() {
		ViewGroup go = (ViewGroup) findViewById(R.id.linearLayout1);
		// The inflated content fills the container in both directions. The pager and captions
		// below exist only after this step.
		go.addView(
				getLayoutInflater().inflate(R.layout.content_patient_photo, null),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(R.id.linearLayout1).setBackgroundResource(R.color.black);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		galleryViewPager1 = (GalleryViewPager) findViewById(R.id.gallery1);
		galleryViewPager1
				.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						// Fires repeatedly during each swipe, not once per page change.
						onGalleryViewPagerPageScrolled(position, positionOffset,
								positionOffsetPixels);
					}

				});

	}

	public abstract void onGalleryViewPagerPageScrolled(int position,
			float positionOffset, int positionOffsetPixels);
}
