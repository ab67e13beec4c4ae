/*
 * Shows a swipeable guide of four full-screen images loaded from the server, then opens the main
 * screen. getImageView builds one ImageView per image up front, and AdapterGuide hands those same
 * views to the ViewPager. A page listener swaps the page indicator for the enter button on the
 * last page. Both the enter and skip buttons call finishGuide, which starts MainActivity and
 * closes the guide.
 */
package com.mivator.jiujiugk.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.home.MainActivity;
import com.mivator.jiujiugk.widget.CirclePageIndicator;

import java.util.ArrayList;

public class ActivityGuidePage extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;

    private TextView mtvEnter;
    private ArrayList<ImageView> views;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);
        mContext = this;
        initView();
    }

    private void initView() {
        // A translucent status bar is only available from API 19, so older versions keep the
        // normal one.
        if(Build.VERSION.SDK_INT >= 19){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        ViewPager mvpGuide = (ViewPager) findViewById(R.id.vp_guide);
        mtvEnter = (TextView)findViewById(R.id.btn_enter);
        mtvEnter.setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);

        // The views list is kept in a field because the page listener compares positions against
        // its size.
        views = getImageView();
        AdapterGuide adapter = new AdapterGuide(views);
        mvpGuide.setAdapter(adapter);

        final CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.vpi_guide);
        // The indicator starts on page 0 to match the pager's first page.
        indicator.setViewPager(mvpGuide,0);

        mvpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With four images the last index is 3; landing there hides the dots and shows
                // enter, and swiping back to 0 to 2 reverses it.
                if (position == views.size() - 1) {
                    indicator.setVisibility(View.GONE);
                    mtvEnter.setVisibility(View.VISIBLE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                    mtvEnter.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Enter and skip fall through to the same case, so both leave the guide the same way.
        switch (v.getId()) {
            case R.id.btn_enter:
            case R.id.btn_skip:
                finishGuide();
                break;
        }
    }

    private void finishGuide() {
        // 跳转到主页
        startActivity(new Intent(ActivityGuidePage.this, MainActivity.class));
        finish();
    }

    /**
     * Each URL is built from the current CommonField.BaseDomainName, so the images follow whatever
     * domain is set at the time this runs.
     */
    private ArrayList<ImageView> getImageView() {
        String[]  urls = {
                CommonField.BaseDomainName + "/static/images/qdy/1.png",
                CommonField.BaseDomainName + "/static/images/qdy/2.png",
                CommonField.BaseDomainName + "/static/images/qdy/3.png",
                CommonField.BaseDomainName + "/static/images/qdy/4.png"
        };
        ArrayList<ImageView> views = new ArrayList<>();
        for (String url : urls) {
            ImageView view = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setFitsSystemWindows(true);
            // Images load asynchronously into views that already exist, so the pager can show
            // pages before their images arrive.
            GlideImageLoader.getInstance().displayImageWithoutPlaceHolder(mContext, url, view);
            views.add(view);
        }
        return views;
    }

    /**
     * Serves a fixed list of prebuilt views instead of creating pages, so a page removed by
     * destroyItem can be added again later from the same list.
     */
    private class AdapterGuide extends PagerAdapter {
        ArrayList<ImageView> imageViews;

        public AdapterGuide(ArrayList<ImageView> imageViews) {
            this.imageViews = imageViews;
        }

        @Override
        public int getCount() {
            return imageViews == null ? 0 : imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough to match them.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView instance is reused on every visit; destroyItem must have removed
            // it from the container first, since a view cannot be added to a parent twice.
            ImageView view = imageViews.get(position);
            container.addView(view);
            return view;
        }
    }
}
