package com.mivator.jiujiugk.view.pullrefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 下拉，上拉刷新后界面效果
 */
public interface ILoadingLayout {

	/**
	 * 拉刷新标识
	 */
	public abstract void setPullLabel(CharSequence pullLabel);

	/**
	 * 正在刷新标识
	 */
	public abstract void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 释放刷新标识
	 */
	public abstract void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 加载时间标识
	 */
	public abstract void setLastUpdatedLabel(CharSequence label);

	/**
	 * 加载时加载图片
	 */
	public abstract void setLoadingDrawable(Drawable drawable);

	/**
	 * 设置text的字体
	 * @param typeface
	 */
	public abstract void setTextTypeface(Typeface typeface);
}
