/*
 * Shows a two-tab screen, technology and open classes, each tab a Fragment_TechPart in a
 * TouchViewPager, with a recommended-image PageFlipper and a row of dot indicators above each tab.
 * At start, if the network is up, two pool-thread requests parse the JSON with Gson, store the
 * result through SqlitTechUtil and post UPDATE_IMG_VIEW to mHandler. The handler rebuilds both
 * flippers from the database on the main thread; offline, they are built from the database at
 * once. A DOWNLOAD_IMGFILE_FINISH broadcast triggers the same rebuild. onPageSelected keeps the
 * header styling and the visible recommend panel in step with the content pager.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.Adapter_FragmentViewPager;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.SqlitTechUtil;
import com.mivator.jiujiugk.comm.ThreadHelper;
import com.mivator.jiujiugk.comm.URLConnectionUtil;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.main.fragment_2_0.Fragment_TechPart;
import com.mivator.jiujiugk.main.listener.ListenerPointViewPagerChange;
import com.mivator.jiujiugk.model.ModelListOpenClass;
import com.mivator.jiujiugk.model.ModelListTechnology;
import com.mivator.jiujiugk.view.common.PageFlipper;
import com.mivator.jiujiugk.view.common.TouchViewPager;

import java.util.ArrayList;

/**
 * 技术中心
 *
 */
public class Activity_TechnologyCenter extends ActivityBase implements  ViewPager.OnPageChangeListener, View.OnClickListener{
    /**
     * Both endpoints are fetched only when CommonMethod reports a connection; the replies are
     * parsed into ModelListTechnology and ModelListOpenClass respectively.
     */
    private final String TECH_RECOMMEND = "http://www.medapp.example/api/list_gkjsbtj.php";//获取技术推荐列表
    private final String CLASS_RECOMMEND = "http://www.medapp.example/api/list_wxgkktj.php";//获取公开课推荐列表
    /**
     * These values serve both as content pager positions and as the type key given to
     * SqlitTechUtil and Fragment_TechPart, so technology must stay 0 and open class 1.
     */
    private final int TYPE_TECH = 0;//技术
    private final int TYPE_CLASS = 1;//公开课

    /**
     * 顶部技术-公开课-按钮
     */
    private LinearLayout mll_class, mll_tech;
    /**
     * 顶部技术-公开课-文字描述
     */
    private TextView mtv_class, mtv_tech;
    /**
     * 顶部技术-公开课-下划线
     */
    private View mv_class, mv_tech;

    /**
     * 技术推荐-公开课推荐-配置界面
     */
    private RelativeLayout mRL_class,mRL_tech;
    /**
     * 技术-公开课-推荐图片-翻页
     */
    private PageFlipper mVP_class_img,mVP_tech_img;


    /**
     * 技术推荐视图-点列表
     */
    private ArrayList<View> mPointList_tech;
    /**
     * 公开课推荐视图-点列表
     */
    private ArrayList<View> mPointList_class;

    /**
     * 技术-公开课-翻页控件-自定义TouchViewPager
     */
    private TouchViewPager mVP_content;

    /**
     * 从其他界面直接跳转到此界面的标记
     */
    private int mInterPage;

    /**技术相关的广播**/
    public static final String ACTION_DOWNLOAD_FILE = "DOWNLOAD_IMGFILE_FINISH";
    /**
     * Kept in a field so the same instance registered in onCreate can be passed to
     * unregisterReceiver in onDestroy.
     */
    private TechBroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technology_center);
        // Registration comes after initView, so the views that initRecommendImgViewPager touches
        // already exist when a broadcast arrives.
        initView();

        //注册下载结束广播
        mBroadcastReceiver = new TechBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_FILE);
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with setFilp(false) in onStop, so the flag is true only while the activity is
        // started.
        mVP_tech_img.setFilp(true);
        mVP_class_img.setFilp(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVP_tech_img.setFilp(false);
        mVP_class_img.setFilp(false);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        findView();//查找控件
        // When online, the image flippers are not filled here but later from mHandler after the
        // downloads finish; the content pager is set up in both cases.
        if(CommonMethod.isNetworkConnections(this)){
            updateDataBase();//更新数据库
        }else{
            initRecommendImgViewPager();//初始化推荐图片
        }
        initContentViewPager();//初始化内容视图翻页控件
    }

    /**
     * 查找控件
     */
    private void findView() {

        //顶部-按钮
        mll_tech = (LinearLayout) findViewById(R.id.ll_tech_tech);
        mll_class = (LinearLayout) findViewById(R.id.ll_tech_openclass);
        mll_tech.setOnClickListener(this);
        mll_class.setOnClickListener(this);

        //按钮-文字描述
        mtv_tech = (TextView) findViewById(R.id.tv_tech_tech);
        mtv_class = (TextView) findViewById(R.id.tv_tech_class);

        //按钮-下划线
        mv_tech = findViewById(R.id.v_tech_tech);
        mv_class = findViewById(R.id.v_tech_open_class);

        //技术-公开课-推荐视图配置
        mRL_tech = (RelativeLayout) findViewById(R.id.rl_tech_recommend);
        mRL_class = (RelativeLayout) findViewById(R.id.rl_class_recommend);
        //技术-公开课-推荐图片-翻页
        mVP_tech_img = (PageFlipper) findViewById(R.id.vp_tech_img);
        mVP_class_img = (PageFlipper) findViewById(R.id.vp_class_img);
        //技术推荐视图-点列表
        mPointList_tech = new ArrayList<>();
        //公开课推荐视图-点列表
        mPointList_class = new ArrayList<>();

        // initDotView clears and refills these same list objects instead of assigning new ones, so
        // the lists handed to the listeners here stay the ones holding the current dots.
        mVP_tech_img.addOnPageChangeListener(new ListenerPointViewPagerChange(0, mPointList_tech));
        mVP_class_img.addOnPageChangeListener(new ListenerPointViewPagerChange(0, mPointList_class));
    }



    /**
     * 初始化视图翻页控件
     */
    private void initRecommendImgViewPager() {
        // Called from three places: offline start, mHandler after a download, and the broadcast
        // receiver; each call rebuilds both flippers and both dot rows from whatever the database
        // holds.
        mVP_tech_img.setTechCommendViews(SqlitTechUtil.getTechRecommend(this, TYPE_TECH));
        mVP_class_img.setTechCommendViews(SqlitTechUtil.getTechRecommend(this, TYPE_CLASS));
        //适配器数量包含额外的头和尾两页,点数需要减二
        initDotView(TYPE_TECH, mVP_tech_img.getAdapter().getCount() - 2);
        initDotView(TYPE_CLASS, mVP_class_img.getAdapter().getCount() - 2);
    }

    /**
     * 动态创建点
     *
     * @param type 0:技术推荐,1:公开课推荐
     * @param viewNum 要创建视图的个数
     */
    private void initDotView(int type, int viewNum) {
        ImageView dotView;
        LinearLayout dotLayout;
        //清空点列表
        if(type == TYPE_TECH){
            // Both the list and the layout are emptied first, because this runs again on every
            // rebuild and would otherwise pile up duplicate dots.
            mPointList_tech.clear();
            dotLayout = (LinearLayout) findViewById(R.id.ll_tech_img_bto);//点视图根View
        }else{
            mPointList_class.clear();
            dotLayout = (LinearLayout) findViewById(R.id.ll_class_img_bto);//点视图根View
        }
        //删除原视图
        dotLayout.removeAllViews();

        for (int i = 0; i < viewNum; i++) {
            dotView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Size and margins are raw pixel values (15 px), not dp, so the dots look smaller on
            // denser screens.
            layoutParams.leftMargin = 15;
            layoutParams.rightMargin = 15;
            layoutParams.height = 15;
            layoutParams.width = 15;
            // Only the first dot starts green, matching the flipper's first real page; later dots
            // start gray.
            if (i == 0) {
                dotView.setBackgroundResource(R.drawable.point_green);
            } else {
                dotView.setBackgroundResource(R.drawable.point_gray);
            }
            dotLayout.addView(dotView, layoutParams);


            if(type == TYPE_TECH){
                mPointList_tech.add(dotView);
            }else{
                mPointList_class.add(dotView);
            }
        }
    }

    /**
     * 初始化底部翻页视图
     */
    private void initContentViewPager() {
        mVP_content = (TouchViewPager) findViewById(R.id.vp_tech_content);
        // List order fixes the positions: technology at 0 and open class at 1, which onClick and
        // onPageSelected rely on.
        Fragment_TechPart fragmentTech = new Fragment_TechPart(TYPE_TECH);//技术
        Fragment_TechPart fragmentClass = new Fragment_TechPart(TYPE_CLASS);//公开课
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        list.add(fragmentTech);
        list.add(fragmentClass);

        Adapter_FragmentViewPager adapter = new Adapter_FragmentViewPager(getSupportFragmentManager(), list);
        mVP_content.setAdapter(adapter);
        mVP_content.addOnPageChangeListener(this);

        //判断从其他界面刚进入这里时的初始页面要如何
        mInterPage = getIntent().getIntExtra("type", 0);
        mVP_content.setCurrentItem(mInterPage);
        // Called directly because setting the item the pager already shows, such as 0, may not
        // fire the listener, and the header and panels would then stay unstyled.
        onPageSelected(mInterPage);
    }

    /**
     * 初始化Title的样式
     */
    @Override
    protected void initTitle() {
        setTitleCenterText("技术邦");
        setTitleLeftDefaultReturn();
    }


    //内容翻页监听器start
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only position 0 means technology; every other position takes the open-class branch.
        if (position == 0) {
            mtv_tech.setTextColor(getResources().getColor(R.color.base_bg));
            mv_tech.setBackgroundColor(getResources().getColor(R.color.base_bg));
            mtv_class.setTextColor(getResources().getColor(R.color.base_text_color));
            mv_class.setBackgroundColor(getResources().getColor(R.color.white));
            mRL_tech.setVisibility(View.VISIBLE);
            mRL_class.setVisibility(View.GONE);
        } else {
            mtv_tech.setTextColor(getResources().getColor(R.color.base_text_color));
            mv_tech.setBackgroundColor(getResources().getColor(R.color.white));
            mtv_class.setTextColor(getResources().getColor(R.color.base_bg));
            mv_class.setBackgroundColor(getResources().getColor(R.color.base_bg));
            mRL_tech.setVisibility(View.GONE);
            mRL_class.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    //内容翻页监听器end


    /**
     * 单击监听器
     */
    @Override
    public void onClick(View v) {
        // Header clicks only move the pager; the styling follows through the onPageSelected
        // listener added in initContentViewPager.
        switch (v.getId()) {
            case R.id.ll_tech_tech:
                mVP_content.setCurrentItem(0);
                break;
            case R.id.ll_tech_openclass:
                mVP_content.setCurrentItem(1);
                break;

            default:
                break;
        }

    }

    private void updateDataBase(){
        // The two requests run independently on the pool, and each one reports to mHandler when it
        // finishes.
        saveTechImgViewPager();
        saveClassImgViewPager();
    }

    /**
     * 获取技术推荐视图数据,用json解析后,储存在数据库中
     */
    private void saveTechImgViewPager() {
        ThreadHelper.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                URLConnectionUtil.get(TECH_RECOMMEND, new URLConnectionUtil.RequestHandler() {

                    @Override
                    public void OnSuccess(int statusCode, String responseString) {

                        Log.d("test",responseString);
                        ModelListTechnology technologys = new Gson().fromJson(responseString,
                                ModelListTechnology.class);

                        // Gson returns null for an empty body; in that case, or when the video
                        // list is missing, nothing is stored, but the handler is still notified
                        // below so the flippers are built from existing data.
                        if (technologys != null && technologys.getVideo() != null) {
                            SqlitTechUtil.handleTechRecommendImg(mContext, technologys.getVideo(), TYPE_TECH);
                            //清理掉没有利用的图片
                            SqlitTechUtil.deleteSdCordImg(mContext);
                        }

                        //本地没有缓存第一次进入该界面时,需要初始化ViewPager
                        if(!mHandler.hasMessages(UPDATE_IMG_VIEW)) {
                            // One rebuild reads both types from the database, so a message from
                            // the other request that is still queued makes this one unnecessary.
                            mHandler.sendEmptyMessage(UPDATE_IMG_VIEW);
                        }
                    }

                    @Override
                    public void OnError(int statusCode, String responseString) {
                        // A failed request still triggers a rebuild, because the online path
                        // skipped the direct initRecommendImgViewPager call in initView and the
                        // flippers would otherwise stay empty.
                        if(!mHandler.hasMessages(UPDATE_IMG_VIEW)) {
                            mHandler.sendEmptyMessage(UPDATE_IMG_VIEW);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取公开课推荐视图出现的图片列表,用json解析后,储存在数据库中
     */
    private void saveClassImgViewPager() {

        ThreadHelper.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                URLConnectionUtil.get(CLASS_RECOMMEND, new URLConnectionUtil.RequestHandler() {

                    @Override
                    public void OnSuccess(int statusCode, String responseString) {
                        ModelListOpenClass openClasses = new Gson().fromJson(responseString,
                                ModelListOpenClass.class);

                        // Mirrors the technology path but stores the open-class list under
                        // TYPE_CLASS.
                        if (openClasses != null && openClasses.getWxgkk() != null) {
                            SqlitTechUtil.handleOpenClassRecommendImg(mContext, openClasses.getWxgkk(), TYPE_CLASS);
                            //清理掉没有利用的图片
                            SqlitTechUtil.deleteSdCordImg(mContext);
                        }

                        //本地没有缓存第一次进入该界面时,需要初始化ViewPager
                        if(!mHandler.hasMessages(UPDATE_IMG_VIEW)) {
                            mHandler.sendEmptyMessage(UPDATE_IMG_VIEW);
                        }
                    }

                    @Override
                    public void OnError(int statusCode, String responseString) {
                        if(!mHandler.hasMessages(UPDATE_IMG_VIEW)) {
                            mHandler.sendEmptyMessage(UPDATE_IMG_VIEW);
                        }
                    }
                });
            }
        });
    }


    /**
     * UI更新的what指令
     */
    private final int UPDATE_IMG_VIEW = 0;
    /**
     * 线程池UI管理者
     */
    @SuppressWarnings("HandlerLeak")
    private Handler mHandler = new Handler() {
        // mHandler is created with the activity on the main thread, so this runs there; the pool
        // threads post here instead of touching views themselves.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_IMG_VIEW:
                    initRecommendImgViewPager();
                    break;
            }
        }

    };


    /**
     * 查看图片是否下载成功的广播接收者
     */
    private class TechBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a handler runs on the main thread, so the flippers can
            // be rebuilt here directly whenever a downloaded image file is reported.
            if(ACTION_DOWNLOAD_FILE.equals(intent.getAction())){
                //刷新ViewPager
                initRecommendImgViewPager();
            }
        }
    }
}
