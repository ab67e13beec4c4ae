/*
 * Shows a swipeable guide of four remote images with a row of indicator dots when
 * CommonMethod.isFirstTimeRunApp returns true, and otherwise hands straight off to ActivityWelcome
 * and finishes. The handler drives the timed behaviour. START_FLIPPING advances one page and
 * reschedules itself every 4000 ms. ENTER_APP cancels flipping, shows the progress dialog and
 * opens Activity_NewMain with a fade. The page-change callbacks keep the dots in step, reveal the
 * enter button on the last page, and pause or resume auto-flipping as the user drags or lets the
 * pager settle.
 */
package com.mivator.jiujiugk.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.MyProgressDialog;

import java.util.ArrayList;

public class Activity_Welcome extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private final int ENTER_APP = 2;
    private final int START_FLIPPING = 0;
    private LinearLayout mLL_dot;
    private ViewPager mVP_welcome;
    private Button btn_enter;
    private ArrayList<View> mDotArray;
    private int mImageCount = 0;
    private MyProgressDialog mProgressDialog;
    /**
     * Index of the dot currently drawn green; onPageScrolled greys this one before greening the
     * new page's dot.
     */
    private int mOldPostion = 0;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_FLIPPING:
                    // Advances only while a later page exists and reschedules only after
                    // advancing, so with four pages the chain stops once item 3 is shown and never
                    // wraps to the start.
                    if (mVP_welcome.getCurrentItem() < mVP_welcome.getAdapter().getCount() - 1) {
                        mVP_welcome.setCurrentItem(mVP_welcome.getCurrentItem() + 1);
                        mHandler.sendEmptyMessageDelayed(START_FLIPPING, 4000);
                    }
                    break;
                case ENTER_APP:
                    // Pending flips are dropped first so a queued START_FLIPPING cannot move the
                    // pager while the activity is finishing.
                    mHandler.removeMessages(START_FLIPPING);
                    mProgressDialog.show();
                    startActivity(new Intent(Activity_Welcome.this, Activity_NewMain.class));
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mProgressDialog = MyProgressDialog.createDialog(this, "正在进入...");
        // Only this branch builds the pager, the dots and the button listeners, and
        // saveCurrentVersion runs after that setup.
        if (CommonMethod.isFirstTimeRunApp(this)) {
            initViewPagerView();
            // Must follow initViewPagerView because the dot count comes from mImageCount set
            // there; called earlier, the count is still 0 and no dots are made.
            initDotView();
            CommonMethod.saveCurrentVersion(this);
        } else {
            startActivity(new Intent(this, ActivityWelcome.class));
            finish();
        }
        // On API 19 and above the status and navigation bars are made translucent so the guide can
        // draw beneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog that ENTER_APP shows just before finish(), so it is not left attached
        // to a destroyed window.
        mProgressDialog.dismiss();
    }

    private void initViewPagerView() {
        mVP_welcome = (ViewPager) findViewById(R.id.vp_welcome);
        ArrayList<ImageView> imageViews = getImageView();
        // This size sets how many dots initDotView creates; the adapter reports the same count
        // from its own list.
        mImageCount = imageViews.size();
        mVP_welcome.setAdapter(new AdapterWelcome(imageViews));
        mVP_welcome.addOnPageChangeListener(this);
        TextView btn_skip = (TextView) findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(this);
        btn_enter = (Button) findViewById(R.id.btn_enter);
        btn_enter.setOnClickListener(this);
        ImageView iv_wel = (ImageView) findViewById(R.id.iv_welcome);
        // Loads a separate single image into iv_welcome asynchronously through the shared
        // ImageLoader.
        ImageLoader.getInstance().displayImage("http://www.app-host.example/uploads/qdy/jzy/1.png", iv_wel);
    }

    private void initDotView() {
        mDotArray = new ArrayList<>();
        mLL_dot = (LinearLayout) findViewById(R.id.ll_welcome_dot);
        LinearLayout.LayoutParams params;
        View pointView;
        for (int i = 0; i < mImageCount; i++) {
            pointView = new View(this);
            // Each dot is a plain View; the WRAP_CONTENT values passed in are overwritten below
            // with a 20x20 size and 20 px margins on each side.
            params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 20;
            params.rightMargin = 20;
            params.width = 20;
            params.height = 20;
            // The first dot starts green to match page 0, which the pager shows first.
            if (i == 0) {
                pointView.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_green));
            } else {
                pointView.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_gray));
            }
            mLL_dot.addView(pointView, params);
            mDotArray.add(pointView);
            mOldPostion = 0;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the first page currently shown, so the dots change only when that index
        // changes. Dragging from page 0 to 1 keeps dot 0 green until page 1 settles, and only the
        // old and new dots are redrawn.
        if (position != mOldPostion) {
            mDotArray.get(mOldPostion).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.point_gray));
            mDotArray.get(position).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.point_green));
            mOldPostion = position;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // With four pages this fires for position 3, where the enter button is shown with its
        // pressed-state background.
        if (position == mVP_welcome.getAdapter().getCount() - 1) {
            btn_enter.setVisibility(View.VISIBLE);
            btn_enter.setBackgroundResource(R.drawable.bg_welcome_enter_pressed);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // 0 is ViewPager.SCROLL_STATE_IDLE. Once the pager settles, a flip is queued unless
            // one is already pending, which stops the handler's own advance-and-reschedule from
            // starting a second, parallel chain.
            case 0:
                if (!mHandler.hasMessages(START_FLIPPING))
                    mHandler.sendEmptyMessageDelayed(START_FLIPPING, 4000);// 自动播放
                break;
            // 1 is SCROLL_STATE_DRAGGING, and a user drag cancels the pending flip; the settling
            // state 2 is ignored.
            case 1:
                mHandler.removeMessages(START_FLIPPING);
                break;
        }
    }

    private ArrayList<ImageView> getImageView() {
        ImageLoader loader = ImageLoader.getInstance();
        String[] imageUrls = new String[]{
                "http://www.app-host.example/uploads/qdy/guide/1.png",
                "http://www.app-host.example/uploads/qdy/guide/2.png",
                "http://www.app-host.example/uploads/qdy/guide/3.png",
                "http://www.app-host.example/uploads/qdy/guide/4.png"
        };
        ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
        for (String url :
                imageUrls) {
            ImageView imageview = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageview.setLayoutParams(params);
            imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            // Loading is asynchronous, so each view joins the list empty and is filled when its
            // image arrives; FIT_XY stretches it to the whole page.
            loader.displayImage(url, imageview);
            imageViews.add(imageview);
        }
        return imageViews;
    }

    @Override
    public void onClick(View view) {
        // Skip and enter both post the same ENTER_APP message, so both ways out of the guide share
        // one path.
        switch (view.getId()) {
            case R.id.btn_skip:
            case R.id.btn_enter:
                mHandler.sendEmptyMessage(ENTER_APP);
                break;
        }
    }

    private class AdapterWelcome extends PagerAdapter {
        public AdapterWelcome(ArrayList<ImageView> imageViews) {
            this.imageViews = imageViews;
        }

        ArrayList<ImageView> imageViews;

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return imageViews == null ? 0 : imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching the view lets instantiateItem add the same prebuilt ImageView again later,
            // since a view that still has a parent cannot be added twice.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages reuse the ImageViews built in getImageView, so the loading started there is
            // what appears in the pager.
            ImageView view = imageViews.get(position);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            container.addView(view);
            return view;
        }
    }
}
