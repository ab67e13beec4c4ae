/*
 * Shows a looping carousel of images on a ViewPager that advances by itself. Each setter builds
 * views with one extra page at each end, a copy of the last image first and of the first image
 * last, and then selects page 1; the adapter serves views straight from that list. When a scroll
 * comes to rest on either copy, the internal page listener jumps without animation to the real
 * page with the same image. It also forwards events to the single outside listener, with positions
 * converted to real-image indices. A Handler message repeats every 3.5 s to advance one page;
 * dragging, going GONE and setFilp(false) remove the pending message, while reaching idle or
 * becoming visible schedules it again.
 */
package com.mivator.jiujiugk.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.SaveImgFileUtil;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.main.listener.ListenerScrollImageOnClick;
import com.mivator.jiujiugk.model.ModelHomeRecommend;
import com.mivator.jiujiugk.model.ModelTechnologyRecommend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PageFlipper extends ViewPager {
	private String TAG = PageFlipper.class.getSimpleName();

	/**
	 * Pages in display order, including the two wrap-around copies; every index used by the
	 * adapter, the converter and the handler refers to this list.
	 */
	private List<View> views;
	private Context mContext;

	public PageFlipper(Context context) {
		super(context);
		init(context);
	}

	public PageFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Called from both constructors after the adapter, listener and handler field initializers
	 * have run, so they can be wired here. The first auto-advance message is only delivered
	 * through the looper after this method returns, by which time views exists.
	 */
	private void init(Context context) {
		mContext = context;
		// 左右各预加载1个页面
		this.setOffscreenPageLimit(1);
		// 注入适配器
		this.setAdapter(adapter);
		// 设置监听器
		super.addOnPageChangeListener(listener);
		// 发送消息开始滚动
		handler.sendEmptyMessageDelayed(START_FLIPPING, mDurationTime);
		views = new ArrayList<View>();
	}

	/**
	 * 设置轮播图片
	 * 
	 * @param ids
	 */
	public void setViews(int[] ids) {
		// 首尾各多一个,用于循环滚动
		views.clear();
		for (int i = 0; i < ids.length + 2; i++) {
			ImageView iv = new ImageView(getContext());
			iv.setImageResource(ids[i == 0 ? ids.length - 1 : (i > ids.length ? 0 : i - 1)]);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(iv);
		}
		// Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
		// every page, so replaced views are shown.
		adapter.notifyDataSetChanged();
		this.setCurrentItem(1);
	}

	// 是否继续翻转
	public void setFilp(Boolean flip) {
		if (flip) {
			if (!handler.hasMessages(START_FLIPPING)) {
				handler.sendEmptyMessageDelayed(START_FLIPPING, mDurationTime);
			}
		} else {
			if (handler.hasMessages(START_FLIPPING)) {
				handler.removeMessages(START_FLIPPING);
			}
		}
	}

	/** 这里的OnPageChangeListener是自己实现的,所以只支持设置一个OnPageChangeListener */
	private OnPageChangeListener listener2;

	/**
	 * Stores the listener instead of adding it to the pager, so the internal listener registered
	 * in init through super stays the pager's only listener and keeps doing the loop jumps.
	 */
	@Override
	public void addOnPageChangeListener(OnPageChangeListener listener) {
		this.listener2 = listener;
	}

	/**
	 * Serves pages directly from views: instantiateItem attaches the list's view at that position
	 * and destroyItem detaches it again.
	 */
	private PagerAdapter adapter = new PagerAdapter() {

		// 销毁位置为position的界面
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 创建位置为position的界面
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		// 获取界面的数目
		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		// 判断是否来自同一个对象
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	};

	private final int mDurationTime = 3500;
	private OnPageChangeListener listener = new OnPageChangeListener() {
		// Maps a pager position to a real-image index. With pages C A B C A (size 5), position 0
		// gives 5-2-1 = 2 (C), position 4 is above 3 and gives 0 (A), and position 2 gives 1 (B).
		public int convert(int position) {
			return (position == 0) ? PageFlipper.this.views.size() - 2 - 1 : ((position > (PageFlipper.this.views
					.size() - 2)) ? 0 : position - 1);
		}

		public void onPageSelected(int position) {
			if (listener2 != null) {
				listener2.onPageSelected(convert(position));
			}
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (listener2 != null) {
				listener2.onPageScrolled(convert(position), positionOffset, positionOffsetPixels);
			}
			if (views != null && views.size() > 0) {
				// A zero offset means the scroll rests exactly on position; resting on a copy
				// jumps without animation to the real page with the same image. With size 5,
				// resting on 0 jumps to (5-2)%5 = 3, the real C, and resting on 4 jumps to 1, the
				// real A.
				if (positionOffset == 0) {
					if (position == 0) {
						PageFlipper.this.setCurrentItem(
								(PageFlipper.this.views.size() - 2) % PageFlipper.this.views.size(), false);
					} else if (position == PageFlipper.this.views.size() - 1) {
						PageFlipper.this.setCurrentItem(1, false);
					}
				}
			}
		}

		public void onPageScrollStateChanged(int state) {
			if (listener2 != null) {
				listener2.onPageScrollStateChanged(state);
			}
			// Dragging pauses auto-advance so the timer does not move the page under the finger;
			// reaching idle resumes it.
			switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING: // 开始拖动的时候(拖动的时候播放线程暂停，拖动结束的时候开始播放)
					setFilp(false); // 暂停
					break;
				case ViewPager.SCROLL_STATE_IDLE: // 拖动结束
					setFilp(true);
					break;
				case ViewPager.SCROLL_STATE_SETTLING:

					break;

				default:
					break;
			}
		}
	};

	// 广播消息类型
	private final int START_FLIPPING = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case START_FLIPPING:
					// 判断是否处于显示状态,如果处于显示状态,就滚到下一个界面
					if (PageFlipper.this.getVisibility() == View.VISIBLE) {
						// More than three pages means at least two real images, so a single image
						// (pages A A A) is never moved. Advancing from the last real page onto the
						// trailing copy is then corrected by the jump in onPageScrolled.
						if (PageFlipper.this.views.size() > 3) {
							// 显示下一个界面
							PageFlipper.this.setCurrentItem((PageFlipper.this.getCurrentItem() + 1)
									% PageFlipper.this.views.size());
						}
						// 稍后继续发送消息
						handler.sendEmptyMessageDelayed(START_FLIPPING, mDurationTime);
						if (handler.hasMessages(START_FLIPPING)) {
							handler.removeMessages(START_FLIPPING);
						}
					}
			}
		}
	};

	/**
	 * Pauses on GONE and resumes on VISIBLE; on INVISIBLE the pending message stays, and the
	 * handler drops it when it arrives because the view is not VISIBLE.
	 */
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.GONE) {
			setFilp(false);
		} else if (visibility == View.VISIBLE) {
			setFilp(true);
		}
	}

	/** 设置首页滚动图片 */
	public void setHomeCommendViews(ArrayList<ModelHomeRecommend> list) {
		if (list.size() > 0) {
			views.clear();
			for (int i = 0; i < list.size() + 2; i++) {
				final ModelHomeRecommend recommend = list.get(i == 0 ? list.size() - 1 : (i > list.size() ? 0 : i - 1));
				// 将下载好的图片填充到容器,从尾部开始,并且用于点击事件取数据
				String savedName = recommend.getSavedName();
				if (new File(SaveImgFileUtil.getSavedFilePath(savedName)).exists()) {
					ImageView iv = new ImageView(getContext());
					String imgPath = ImageDownloader.Scheme.FILE.wrap(SaveImgFileUtil.getSavedFilePath(savedName));
					ImageLoader.getInstance().displayImage(imgPath, iv);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setOnClickListener(new ListenerScrollImageOnClick(getContext(), recommend));
					views.add(iv);
				} else {
					ImageView iv = new ImageView(getContext());
					// When offline and no saved file exists, the bundled image stands in, so views
					// always holds list.size() + 2 pages.
					if (CommonMethod.isNetworkConnections(PageFlipper.this.mContext)) {
						ImageLoader.getInstance().displayImage(recommend.getImg_url(), iv);
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
						iv.setOnClickListener(new ListenerScrollImageOnClick(getContext(), recommend));
						views.add(iv);
					} else {
						iv.setImageResource(R.mipmap.main_img1);
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
						views.add(iv);
					}
				}
			}
			if (views.size() == 0) {
				setViews(new int[] { R.mipmap.main_img1 });
			}
			adapter.notifyDataSetChanged();
			this.setCurrentItem(1);
		} else {
			setViews(new int[] { R.mipmap.main_img1 });
		}
	}

	/** 技术课堂首页滚动图片 */
	public void setTechCommendViews(ArrayList<ModelTechnologyRecommend> list) {
		if (list.size() > 0) {
			views.clear();
			for (int i = 0; i < list.size() + 2; i++) {
				final ModelTechnologyRecommend recommend = list.get(i == 0 ? list.size() - 1 : (i > list.size() ? 0
						: i - 1));
				// 将下载好的图片填充到容器,从尾部开始,并且用于点击事件取数据
				String savedName = recommend.getSavedName();
				if (new File(SaveImgFileUtil.getSavedFilePath(savedName)).exists()) {
					ImageView iv = new ImageView(getContext());
					String imgPath = ImageDownloader.Scheme.FILE.wrap(SaveImgFileUtil.getSavedFilePath(savedName));
					ImageLoader.getInstance().displayImage(imgPath, iv);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), ActivityWebView.class);
							intent.putExtra("url", recommend.getVideourl());
							getContext().startActivity(intent);
						}
					});
					views.add(iv);
				} else if (CommonMethod.isNetworkConnections(mContext)) {
					ImageView iv = new ImageView(getContext());
					ImageLoader.getInstance().displayImage(recommend.getLitpic(), iv);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), ActivityWebView.class);
							intent.putExtra("url", recommend.getVideourl());
							getContext().startActivity(intent);
						}
					});
					views.add(iv);
				} else {
					ImageView iv = new ImageView(getContext());
					iv.setImageResource(R.mipmap.main_img1);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					views.add(iv);
				}
			}
			if (views.size() == 0) {
				setViews(new int[] { R.mipmap.main_img1 });
			}
			adapter.notifyDataSetChanged();
			this.setCurrentItem(1);
		} else {
			setViews(new int[] { R.mipmap.main_img1 });
		}
	}
}
