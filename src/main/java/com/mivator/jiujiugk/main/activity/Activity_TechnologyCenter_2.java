/*
 * Shows two switchable feeds in one pull-to-refresh list, each with its own image banner above it:
 * a video feed (type 0) and an open-class feed (type 1). changeCurrentView sets mType and
 * base_path, then loadTechnology fetches page one on a pooled thread. When offline it reads the
 * cached response stored under the same path instead. loadMore fetches later pages. Worker threads
 * only post messages to mHandler, which alone changes mlist_tech and the adapter on the main
 * thread. The mType captured when a request starts lets late responses for a tab no longer shown
 * be dropped. Banner images are fetched into SQLite when online, and the banners are rebuilt from
 * SQLite when this activity's broadcast receiver fires.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterTech;
import com.mivator.jiujiugk.comm.CacheUtil;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.SqlitTechUtil;
import com.mivator.jiujiugk.comm.ThreadHelper;
import com.mivator.jiujiugk.comm.URLConnectionUtil;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.main.listener.ListenerPointViewPagerChange;
import com.mivator.jiujiugk.model.ModelListOpenClass;
import com.mivator.jiujiugk.model.ModelListTech;
import com.mivator.jiujiugk.model.ModelListTechnology;
import com.mivator.jiujiugk.model.ModelListWxgkk;
import com.mivator.jiujiugk.model.ModelTech;
import com.mivator.jiujiugk.view.common.PageFlipper;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：技术中心
 */
public class Activity_TechnologyCenter_2 extends ActivityBase implements AbsListView.OnScrollListener,View.OnClickListener{

    //地址
    private static final String BASE_TECHNOLOGY_PATH = "http://www.medapp.example/api/list_gkjsb.php";
    private static final String BASE_OPENCLASS_PATH = "http://www.medapp.example/api/list_wxgkk.php";
    /**
     * Endpoint of the selected tab, kept in step with mType by changeCurrentView; loadTechnology
     * and loadMore build their requests from it, and it is also the cache key for the offline
     * branch.
     */
    private String base_path;

    /**
     * Tab ids passed to SqlitTechUtil and initDotView to pick which banner's data and dots are
     * meant; they match the 0 and 1 used for mType.
     */
    private int TYPE_TECH = 0 ;
    private int TYPE_CLASS = 1;
    /**
     * Banner sources, one per tab; they are fetched once in initView when the network is up, not
     * on refresh.
     */
    private final String TECH_RECOMMEND = "http://www.medapp.example/api/list_gkjsbtj.php";
    private final String CLASS_RECOMMEND = "http://www.medapp.example/api/list_wxgkktj.php";

    //控件
    private PullToRefreshListView mplv_tech;
    private AdapterTech mada_tech;
    private ArrayList<ModelTech> mlist_tech;
    /**
     * Last page requested for the current tab; loadTechnology resets it to 1, loadMore
     * pre-increments it, and rollBackPage undoes a failed step.
     */
    private int mPage = 1;
    private LinearLayout mll_label;
    private TextView mtv_tech,mtv_class;
    private View mv_tech,mv_class;

    /**
     * Starts at -1 so the first changeCurrentView call from initView always differs and triggers
     * the first load.
     */
    private int mType = -1;// 0:技术; 1:微公开课

    private RelativeLayout mRL_tech,mRL_class;

    private PageFlipper mVP_tech_img,mVP_class_img;
    /**
     * Dot views for each banner's page indicator; these same list objects are handed to the
     * page-change listeners in initView and are refilled in place by initDotView.
     */
    private ArrayList<View> mPointList_tech,mPointList_class;

    private TechBroadcastReceiver mBroadcastReceiver;
    /**
     * Along with the "ERROR" action, this is the action registerReceiver listens for; either one
     * rebuilds both banners from SQLite.
     */
    public static final String ACTION_DOWNLOAD_FILE = "DOWNLOAD_IMGFILE_FINISH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technology_center_2);

        base_path = BASE_TECHNOLOGY_PATH;

        // The receiver is registered before initView so a broadcast sent by the banner downloads
        // started there is not missed; it stays registered until onDestroy.
        mBroadcastReceiver = new TechBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DOWNLOAD_FILE);
        filter.addAction("ERROR");
        registerReceiver(mBroadcastReceiver,filter);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Banner flipping runs only while the activity is visible, turned on here and off in
        // onStop.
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
     * 初始化控件
     */
    private void initView() {

        // Chooses the starting tab: 0 or an absent extra opens the video feed, and any other value
        // opens the open-class feed.
        int openType = getIntent().getIntExtra("type", 0);

        mll_label = (LinearLayout)findViewById(R.id.ll_tech_label);
        mplv_tech = (PullToRefreshListView)findViewById(R.id.plv_tech);

        View view_header_listview = LayoutInflater.from(mContext).inflate(R.layout.view_technology_center_header, null);
        View view_header_technology = LayoutInflater.from(mContext).inflate(R.layout.view_technology_center_label,null);

        // Two header rows go above the feed, the banner header first and the tab label header
        // second, so list positions include header rows.
        ListView mlv_tech = mplv_tech.getRefreshableView();
        mlv_tech.addHeaderView(view_header_listview);
        mlv_tech.addHeaderView(view_header_technology);

        mtv_tech = (TextView)view_header_technology.findViewById(R.id.tv_techview_label_tech);
        mtv_class = (TextView)view_header_technology.findViewById(R.id.tv_techview_label_openClass);

        mv_tech = (View)view_header_technology.findViewById(R.id.v_techview_label_tech);
        mv_class = (View)view_header_technology.findViewById(R.id.v_techview_label_openClass);

        mlist_tech = new ArrayList<ModelTech>();
        mada_tech = new AdapterTech(mContext,mlist_tech);
        mlv_tech.setAdapter(mada_tech);
        // The scroll listener drives the floating copy of the tab labels in onScroll.
        mplv_tech.setOnScrollListener(this);

        // Reaching the last row asks for the next page, and pulling to refresh reloads page one of
        // the current tab.
        mplv_tech.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });

        mplv_tech.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTechnology();
            }
        });

        mplv_tech.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ActivityWebView.class);
                // Positions count header rows, so 3 is subtracted to index mlist_tech; for example
                // a click at position 3 opens the first item's getNrurl page. Both tabs read the
                // same field.
                if(mType == 0){
                    intent.putExtra("url", mlist_tech.get(position-3).getNrurl());
                }else{
                    intent.putExtra("url", mlist_tech.get(position-3).getNrurl());
                }
                startActivity(intent);
            }
        });

        //技术大咖汇 & 微公开课
        view_header_technology.findViewById(R.id.ll_techview_label_tech).setOnClickListener(this);
        view_header_technology.findViewById(R.id.ll_techview_label_openClass).setOnClickListener(this);

        // The floating label bar has its own pair of tab buttons; both pairs reach
        // changeCurrentView through onClick.
        findViewById(R.id.ll_tech_label_tech).setOnClickListener(this);
        findViewById(R.id.ll_tech_label_openClass).setOnClickListener(this);

        //初始化图片viewpager
        mRL_tech = (RelativeLayout)view_header_listview.findViewById(R.id.rl_tech_recommend);
        mRL_class = (RelativeLayout)view_header_listview.findViewById(R.id.rl_class_recommend);

        mVP_tech_img = (PageFlipper) view_header_listview.findViewById(R.id.vp_tech_img);
        mVP_class_img = (PageFlipper) view_header_listview.findViewById(R.id.vp_class_img);

        mPointList_tech = new ArrayList<View>();
        mPointList_class = new ArrayList<View>();

        // Each listener holds the dot list for its banner, so the dot views it updates are
        // whichever ones initDotView last put in that list.
        mVP_tech_img.addOnPageChangeListener(new ListenerPointViewPagerChange(0,mPointList_tech));
        mVP_class_img.addOnPageChangeListener(new ListenerPointViewPagerChange(0,mPointList_class));

        // Online, both banner sources are fetched and stored, and in this class the banners are
        // only filled later by the broadcast receiver. Offline, they are built at once from what
        // SQLite already holds.
        if(CommonMethod.isNetworkConnections(this)){
            saveTechImgViewPager();
            saveClassImgViewPager();
        }else {
            initRecommendImgViewPager();
        }

        // Selecting the tab last means the label headers and banner views above already exist when
        // changeCurrentView recolors and shows them.
        if (openType == 0) {
            changeCurrentView(0);
        }else {
            changeCurrentView(1);
        }

    }

    /**
     * 初始化推荐图片轮播
     */
    private void initRecommendImgViewPager(){
        // Loads the stored recommendation views for each tab into its banner, then sizes each dot
        // row from the adapter count.
        mVP_tech_img.setTechCommendViews(SqlitTechUtil.getTechRecommend(this,TYPE_TECH));
        mVP_class_img.setTechCommendViews(SqlitTechUtil.getTechRecommend(this, TYPE_CLASS));

        // The dot count is the adapter count minus two; for example an adapter count of 5 yields 3
        // dots.
        initDotView(TYPE_TECH, mVP_tech_img.getAdapter().getCount()-2);
        initDotView(TYPE_CLASS,mVP_class_img.getAdapter().getCount()-2);
    }

    /**
     *初始化底部的圆点指示器
     * @param type
     * @param viewNum
     */
    private void initDotView(int type, int viewNum){

        LinearLayout ll_point;
        // Clearing the shared list and the layout first keeps the dots in step with the current
        // banner when this runs again after a broadcast.
        if(type == TYPE_TECH){
            mPointList_tech.clear();
            ll_point = (LinearLayout) findViewById(R.id.ll_tech_img_bto);
        }else {
            mPointList_class.clear();
            ll_point = (LinearLayout) findViewById(R.id.ll_class_img_bto);
        }

        ll_point.removeAllViews();
        for (int i = 0; i < viewNum; i++) {
            ImageView view_point = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 15;// 定义原点的间距
            params.rightMargin = 15;
            params.height = 15;// 定义原点的大小
            params.width = 15;
            // The first dot starts green and the rest gray, each 15 pixels square with 15-pixel
            // side margins; with viewNum 0 the row is left empty.
            if (i == 0) {
                view_point.setBackgroundResource(R.drawable.point_green);
            } else {
                view_point.setBackgroundResource(R.drawable.point_gray);
            }
            ll_point.addView(view_point, params);// 添加到当前视图中

            if(type == TYPE_TECH){
                mPointList_tech.add(view_point);
            }else {
                mPointList_class.add(view_point);
            }
        }

    }

    /**
     * 加载列表内容
     */
    private void loadTechnology() {

        // A refresh always starts again from page one, which also makes any pending rollBackPage
        // for an older page a no-op.
        mPage = 1;

        if (CommonMethod.isNetworkConnections(mContext)) {
            // Tab and path are captured now so the response is cached and parsed for the tab that
            // asked, even if mType changes before it returns.
            final int type = mType;
            final String path = base_path;
            ThreadHelper.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        URLConnectionUtil.get(path, new URLConnectionUtil.RequestHandler() {
                            @Override
                            public void OnSuccess(int statusCode, String responseString) {

                                // The raw response is cached under the path it was requested from
                                // before parsing, so the offline branch below reads the same text for the same tab.
                                CacheUtil.saveCacheFile(mContext, path, responseString);
                                // Another tab was chosen meanwhile; its own request fills the list.
                                if (type != mType) {
                                    return;
                                }

                                // A parsed video list becomes message 0 and an open-class list
                                // message 3, and the handler replaces the list with it; a missing
                                // list becomes message 1, the error toast.
                                if(type == 0 ){
                                    ModelListTech dataTechnologys = new Gson().fromJson(responseString, ModelListTech.class);
                                    if (dataTechnologys != null && dataTechnologys.getVideo() != null) {

                                        Message msg = new Message();
                                        msg.what = 0;
                                        msg.obj = dataTechnologys;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        mHandler.sendEmptyMessage(1);
                                    }
                                }else{
                                    ModelListWxgkk openClasses  = new Gson().fromJson(responseString,ModelListWxgkk.class);
                                    if (openClasses != null && openClasses.getWxgkk() != null) {
                                        Message msg = new Message();
                                        msg.what = 3;
                                        msg.obj = openClasses;
                                        mHandler.sendMessage(msg);
                                    } else {
                                        mHandler.sendEmptyMessage(1);
                                    }
                                }
                            }

                            @Override
                            public void OnError(int statusCode, String responseString) {
                                Log.e("test", responseString);
                                // Network errors and parse failures alike end in message 1, which
                                // also stops the refresh spinner.
                                mHandler.sendEmptyMessage(1);
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {

            ThreadHelper.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {

                    // The offline branch reads mType and base_path when the task runs, not when it
                    // was queued, and looks up the cache under the same path the online branch
                    // saved to.
                    String cacheData = CacheUtil.getCachedData(mContext, base_path);

                    // With no cached text, or unreadable cache that throws JSONException, message 1
                    // is posted.
                    if (!TextUtils.isEmpty(cacheData)) {

                        try {

                            // The text goes through JSONObject first so malformed cache is
                            // rejected with a JSONException, then Gson parses the re-serialised
                            // text.
                            JSONObject jsonObject = new JSONObject(cacheData);
                            if(mType == 0){
                                ModelListTech dataTechnologys = new Gson().fromJson(jsonObject.toString(), ModelListTech.class);
                                if (dataTechnologys != null && dataTechnologys.getVideo() != null) {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj  = dataTechnologys;
                                    mHandler.sendMessage(msg);
                                } else {
                                    mHandler.sendEmptyMessage(1);
                                }
                            }else{
                                ModelListWxgkk openClasses  = new Gson().fromJson(jsonObject.toString(),ModelListWxgkk.class);
                                if (openClasses != null && openClasses.getWxgkk() != null) {
                                    Message msg = new Message();
                                    msg.what = 3;
                                    msg.obj = openClasses;
                                    mHandler.sendMessage(msg);
                                } else {
                                    mHandler.sendEmptyMessage(1);
                                }
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            mHandler.sendEmptyMessage(1);
                        }
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            });
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        Map<String, String> map = new HashMap<String, String>();

        // Only paged requests carry the typeid and page parameters; the two typeid values pick the
        // category for each tab.
        if (mType == 0) {
            map.put("typeid", "56");
        } else {
            map.put("typeid", "68");
        }

        // mPage moves forward before the request so repeated last-item triggers ask for distinct
        // pages; for example from page 1 two quick calls request pages 2 and 3.
        final int page = ++mPage;
        final int type = mType;
        map.put("page", "" + page);

        // HttpUtil.getURL adds the map of parameters to the current tab's path.
        final String urlPath = HttpUtil.getURL(base_path, map);
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                URLConnectionUtil.get(urlPath, new URLConnectionUtil.RequestHandler() {
                    @Override
                    public void OnSuccess(int statusCode, String responseString) {
                        // Another tab was chosen meanwhile; drop this tab's page.
                        if (type != mType) {
                            // No rollback is needed here, because switching tabs runs
                            // loadTechnology, which has already reset mPage to 1.
                            return;
                        }
                        if (type == 0) {
                            ModelListTech dataTechnologys = new Gson().fromJson(responseString, ModelListTech.class);
                            // A non-empty page becomes message 4 or 5 and is appended; an empty or
                            // missing page undoes the page step and shows the load-complete toast
                            // through message 2.
                            if (dataTechnologys != null && dataTechnologys.getVideo() != null && dataTechnologys.getVideo().size() > 0) {
                                Message msg = new Message();
                                msg.what = 4;
                                msg.obj = dataTechnologys;
                                mHandler.sendMessage(msg);
                            } else {
                                rollBackPage(page);
                                mHandler.sendEmptyMessage(2);
                            }
                        } else {
                            ModelListWxgkk openClasses_more = new Gson().fromJson(responseString, ModelListWxgkk.class);
                            if (openClasses_more != null && openClasses_more.getWxgkk() != null && openClasses_more.getWxgkk().size() > 0) {
                                Message msg = new Message();
                                msg.what = 5;
                                msg.obj = openClasses_more;
                                mHandler.sendMessage(msg);
                            } else {
                                rollBackPage(page);
                                mHandler.sendEmptyMessage(2);
                            }
                        }
                    }

                    @Override
                    public void OnError(int statusCode, String responseString) {
                        // A failed request undoes the page step too, so the next last-item trigger
                        // asks for the same page again.
                        rollBackPage(page);
                        mHandler.sendEmptyMessage(1);
                    }
                });
            }
        });

    }

    /**
     * Moves mPage back on the main thread when the given page was not loaded.
     */
    private void rollBackPage(final int page) {
        // The change runs on the main thread, where loadMore and loadTechnology also change mPage.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // It steps back only if nothing has moved mPage since; for example if page 3 fails
                // while mPage is 3, it becomes 2, but after a refresh has set it to 1 it stays 1.
                if (mPage == page) {
                    mPage = page - 1;
                }
            }
        });
    }

    /**
     * 初始化标题
     */
    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("大咖技术邦");
        // The right title button opens Activity_SendVideo with type extra 1.
        setTitleRightText("发布", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, Activity_SendVideo.class);
                i.putExtra("type", 1);
                startActivity(i);
            }
        });

    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Once the first visible row is index 2 or beyond, the two header rows, banner and in-list
        // labels, are partly scrolled off, so the floating label bar is shown in their place.
        if (firstVisibleItem >= 2) {
            mll_label.setVisibility(View.VISIBLE);
        } else {
            mll_label.setVisibility(View.GONE);
        }
    }


    /**
     * 接收处理消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case runs on the main thread, so mlist_tech changes only here while the adapter
            // reads it.
            switch (msg.what) {

                // Message 0 replaces the whole list with a video page and ends the refresh; a
                // message with no object changes nothing.
                case 0: {
                    ModelListTech datas = (ModelListTech) msg.obj;
                    if (datas != null) {
                        mlist_tech.clear();
                        mlist_tech.addAll(datas.getVideo());
                        mplv_tech.onRefreshComplete();
                        mada_tech.notifyDataSetChanged();
                    }
                }
                break;

                // Message 1 is the shared failure path for refresh and load-more; the toast is
                // skipped when mContext is null.
                case 1:
                    mplv_tech.onRefreshComplete();
                    if (mContext != null) {
                        CommonMethod.showToast(mContext, getString(R.string.load_data_error));
                    }
                    break;

                // Message 2 means load-more got an empty page and shows the load-complete text.
                case 2:
                    mplv_tech.onRefreshComplete();
                    if (mContext != null) {
                        CommonMethod.showToast(mContext, getString(R.string.load_data_complete));
                    }
                    break;
                // Message 3 is the open-class form of message 0 and replaces the list.
                case 3: {
                    ModelListWxgkk datas = (ModelListWxgkk)msg.obj;
                    if (datas != null) {
                        mlist_tech.clear();
                        mlist_tech.addAll(datas.getWxgkk());
                        mplv_tech.onRefreshComplete();
                        mada_tech.notifyDataSetChanged();
                    }
                }
                break;
                // Messages 4 and 5 append a further page for their tab without clearing the list
                // and without touching the refresh state.
                case 4: {
                    ModelListTech datas = (ModelListTech) msg.obj;
                    if (datas != null) {
                        mlist_tech.addAll(datas.getVideo());
                        mada_tech.notifyDataSetChanged();
                    }
                }
                break;
                case 5: {
                    ModelListWxgkk datas = (ModelListWxgkk)msg.obj;
                    if (datas != null) {
                        mlist_tech.addAll(datas.getWxgkk());
                        mada_tech.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        // Both the in-list and the floating tab buttons map to the same two tab ids.
        switch (v.getId()) {
            case R.id.ll_techview_label_tech:
            case R.id.ll_tech_label_tech:

                changeCurrentView(0);

                break;
            case R.id.ll_techview_label_openClass:
            case R.id.ll_tech_label_openClass:
                changeCurrentView(1);
                break;
        }
    }


    private void changeCurrentView(int type){
        // Choosing the tab already shown does nothing, so tapping it again does not reload.
        if (mType != type) {

            changeLabelType(type);
            //加载列表内容
            mType = type;
            // mType and base_path must both be set before loadTechnology, which reads them to pick
            // the endpoint, parser and cache key.
            base_path = mType == 0 ? BASE_TECHNOLOGY_PATH : BASE_OPENCLASS_PATH;
            loadTechnology();
            // Only the banner of the selected tab stays visible in the banner header.
            if(type == 0){
                mRL_tech.setVisibility(View.VISIBLE);
                mRL_class.setVisibility(View.GONE);
            }else {
                mRL_tech.setVisibility(View.GONE);
                mRL_class.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Colors both label sets, the floating bar found in the activity layout and the in-list header
     * held in fields, so they always show the same selected tab.
     */
    private void changeLabelType(int type){
        //展示头部更换过后的样式
        TextView tv_tech = (TextView) findViewById(R.id.tv_tech_label_tech);
        TextView tv_class = (TextView) findViewById(R.id.tv_tech_label_class);

        View v_tech = findViewById(R.id.v_tech_label_tech);
        View v_class = findViewById(R.id.v_tech_label_class);
        // The selected tab gets base_bg for text and underline; the other gets black text and a
        // white underline.
        if (type == 0) {

            tv_tech.setTextColor(getResources().getColor(R.color.base_bg));
            v_tech.setBackgroundColor(getResources().getColor(R.color.base_bg));
            tv_class.setTextColor(getResources().getColor(R.color.black));
            v_class.setBackgroundColor(getResources().getColor(R.color.white));

            mtv_tech.setTextColor(getResources().getColor(R.color.base_bg));
            mv_tech.setBackgroundColor(getResources().getColor(R.color.base_bg));
            mtv_class.setTextColor(getResources().getColor(R.color.black));
            mv_class.setBackgroundColor(getResources().getColor(R.color.white));
        } else {

            tv_tech.setTextColor(getResources().getColor(R.color.black));
            v_tech.setBackgroundColor(getResources().getColor(R.color.white));
            tv_class.setTextColor(getResources().getColor(R.color.base_bg));
            v_class.setBackgroundColor(getResources().getColor(R.color.base_bg));

            mtv_tech.setTextColor(getResources().getColor(R.color.black));
            mv_tech.setBackgroundColor(getResources().getColor(R.color.white));
            mtv_class.setTextColor(getResources().getColor(R.color.base_bg));
            mv_class.setBackgroundColor(getResources().getColor(R.color.base_bg));
        }
    }

    /**
     * Fetches the video banner list on a pooled thread and stores it in SQLite under TYPE_TECH;
     * failures are ignored, so the banner keeps whatever SQLite already held.
     */
    private void saveTechImgViewPager(){

        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                URLConnectionUtil.get(TECH_RECOMMEND, new URLConnectionUtil.RequestHandler() {
                    @Override
                    public void OnSuccess(int statusCode, String responseString) {

                    Log.d("test",responseString);
                    // A response without a video list skips the store step but still posts message
                    // 0.
                    ModelListTechnology datas = new Gson().fromJson(responseString, ModelListTechnology.class);
                    if (datas != null && datas.getVideo() != null) {

                        // Stored images are handled first, then deleteSdCordImg is called with the
                        // same context.
                        SqlitTechUtil.handleTechRecommendImg(mContext,datas.getVideo(),TYPE_TECH);
                        SqlitTechUtil.deleteSdCordImg(mContext);
                    }

                    // Message 0 is posted only when one is not already queued, so the two banner
                    // fetches finishing close together post it at most once.
                    if(!mHandler.hasMessages(0)){
                        mHandler.sendEmptyMessage(0);
                    }

                    }

                    @Override
                    public void OnError(int statusCode, String responseString) {

                    }
                });
            }
        });

    }

    /**
     * Does the same as saveTechImgViewPager for the open-class banner, using CLASS_RECOMMEND, the
     * wxgkk list and TYPE_CLASS.
     */
    private void saveClassImgViewPager(){

        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                URLConnectionUtil.get(CLASS_RECOMMEND, new URLConnectionUtil.RequestHandler() {
                    @Override
                    public void OnSuccess(int statusCode, String responseString) {

                        ModelListOpenClass datas = new Gson().fromJson(responseString, ModelListOpenClass.class);
                        if (datas != null && datas.getWxgkk() != null) {
                            SqlitTechUtil.handleOpenClassRecommendImg(mContext, datas.getWxgkk(), TYPE_CLASS);
                            SqlitTechUtil.deleteSdCordImg(mContext);
                        }

                        if(!mHandler.hasMessages(0)){
                            mHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void OnError(int statusCode, String responseString) {

                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread for each broadcast matched by the filter from onCreate, so it can
     * touch the banner views directly.
     */
    private class TechBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both banners and both dot rows are rebuilt from SQLite, whichever banner the
            // broadcast concerned.
            initRecommendImgViewPager();
        }
    }

}
