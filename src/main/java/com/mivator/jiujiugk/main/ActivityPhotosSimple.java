/*
 * Shows a single image whose URL arrives in the img_src intent extra, with a fixed title and no
 * captions.
 */
package com.mivator.jiujiugk.main;

import android.text.TextUtils;

import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.view.touchgallery.GalleryWidget.UrlPagerAdapter;

import java.util.Arrays;

public class ActivityPhotosSimple extends ActivityPhotos {
	
	/**
	 * There are no captions here, so scrolling needs no action.
	 */
	@Override
	public void onGalleryViewPagerPageScrolled(int position,
			float positionOffset, int positionOffsetPixels) {
	}
	

	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
		setTitleCenterText("图片");
	}
	
	@Override
	public void initData() {
		String src = getIntent().getStringExtra("img_src");
		// A missing or empty extra leaves the views unbuilt and nothing shown.
		if(!TextUtils.isEmpty(src)){
			initViews();
			// Builds a fixed-size one-element list.
			paths = Arrays.asList(new String[]{src});
			mAdapter = new UrlPagerAdapter(mContext, paths);
			galleryViewPager1.setAdapter(mAdapter);
			MyLog.i(paths.toString());
		}
	}
}
