/*
 * Builds the home screen: an image carousel with indicator dots, a three-column menu grid, a list
 * of technology videos and a horizontal strip of expert studios, plus a header image that
 * stretches when the page is pulled down. onCreateView inflates the layout, initView wires every
 * section, and loadData then starts the requests that fill them. Encrypted requests send a fresh
 * IV with a 3DES-CBC encoded JSON payload and decode the reply the same way. Offline paths read
 * cached text on a pool thread and post the parsed result to mHandler, which changes the lists and
 * adapters. A receiver registered in onCreateView and removed in onDestroyView refreshes the
 * unread badge, and rebuilds the carousel when a downloaded recommend image arrives.
 */
package com.mivator.jiujiugk.main.fragment_2_0;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterTechnology;
import com.mivator.jiujiugk.adapter.Adapter_HomeMenu_rv;
import com.mivator.jiujiugk.adapter.Adapter_HomeStudio;
import com.mivator.jiujiugk.comm.CacheUtil;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyProgressDialog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.PageTransformer_RotateDown;
import com.mivator.jiujiugk.comm.SaveImgFileUtil;
import com.mivator.jiujiugk.comm.SqliteHomeUtil;
import com.mivator.jiujiugk.comm.ThreadHelper;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.comm.URLConnectionUtil;
import com.mivator.jiujiugk.main.ActivityQRCode;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.main.activity.ActivityConsultation;
import com.mivator.jiujiugk.main.activity.ActivityVideoCenter;
import com.mivator.jiujiugk.main.activity.Activity_AcademicMeeting;
import com.mivator.jiujiugk.main.activity.Activity_JointRegisterSystemDoctor;
import com.mivator.jiujiugk.main.activity.Activity_JointRegisterSystemExpert;
import com.mivator.jiujiugk.main.activity.Activity_MedTools;
import com.mivator.jiujiugk.main.activity.Activity_StationOperation;
import com.mivator.jiujiugk.main.activity.Activity_StudioCenter;
import com.mivator.jiujiugk.main.activity.Activity_TechnologyCenter_2;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelDataPage;
import com.mivator.jiujiugk.model.ModelExpert;
import com.mivator.jiujiugk.model.ModelHomeMenu;
import com.mivator.jiujiugk.model.ModelHomeRecommend;
import com.mivator.jiujiugk.model.ModelListTechnology;
import com.mivator.jiujiugk.model.ModelTask;
import com.mivator.jiujiugk.model.ModelTechnology;
import com.mivator.jiujiugk.view.common.FixedSpeedScroller;
import com.mivator.jiujiugk.view.common.MyScrollView;
import com.mivator.jiujiugk.view.common.PageFlipper;
import com.mivator.jiujiugk.view.common.RecyclerViewGridDecoration;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面-首页
 */

public class FragmentHome extends Fragment implements View.OnClickListener,MyScrollView.OnScrollChangedListener,View.OnTouchListener{
    /**
     * Action name registered in the receiver's filter and passed to
     * CommonMethod.saveRecommendImageToSD. When the receiver gets it, the carousel is rebuilt from
     * the stored recommend rows.
     */
    public static final String ACTION_DOWNLOAD_FILE_HOME="action_download_file_home";

    /**
     * Message codes for mHandler. START_FLIPPING must stay 0, because the flip branch reschedules
     * and cancels itself with the literal 0.
     */
    private final int START_FLIPPING=0;
    private final int STOP_FLIPPING=1;
    private final int LOAD_VIDEO=2;
    private final int LOAD_VIDEO_ERROR=3;
    private final int LOAD_RECOMMEND_IMGINFO=4;
    private final int LOAD_STUDIO=5;
    private final int LOAD_MENU=6;

    /**
     * Carousel pager. onStart and onStop switch its automatic flipping on and off through setFilp.
     */
    private PageFlipper mPF_home;
    private ListView mLV_homeVideo;
    private LinearLayout mLL_dotLayout;
    private RecyclerView mRV_studio;
    /**
     * One indicator dot per real carousel image. A dot's index is the page position that
     * onPageSelected highlights.
     */
    private ArrayList<ImageView> mDotArrayList;
    private ArrayList<ModelTechnology> mVideoList;
    private ArrayList<ModelExpert> mExpertList;
    private AdapterTechnology mVideoAdapter;
    private Adapter_HomeStudio mStudioAdapter;
    private RecyclerView mrv_menu;
    private Adapter_HomeMenu_rv mAdapter_Menu;
    //阴影部分
    private RelativeLayout mrl_img;
    //阴影
    private View mv_img_hide;
    /**
     * The header container's own layout params object. zoomImg and ZoomBackTask change its height
     * in place and then reapply it to mrl_img.
     */
    private LinearLayout.LayoutParams mImgLayoutParams;


    private MyProgressDialog mProgressDialog;
    private MsgBroadcastReceiver mBroadcastReceiver;
    /**
     * Studio page number. This class never changes it from 1, so every online studio reply
     * replaces the list instead of appending to it.
     */
    private int mStudioPag=1;
    /**
     * Number of real carousel images: the adapter's page count minus its two extra pages.
     */
    private int mImageViewsCount;
    /**
     * Index of the dot that is currently green. onPageSelected uses it to grey the previous dot.
     */
    private int mOldPostion;
    /**
     * The header's resting height, read from the XML layout params before any zoom. Every stretch
     * and every spring-back is measured against it.
     */
    private int mOldImgHeight;
    /**
     * Finger Y position at the last touch event, so each ACTION_MOVE sees only the distance moved
     * since the previous event.
     */
    private float mLastY;//上次触摸位置
    private ArrayList<ModelHomeMenu> mMenuList;
    private ArrayList<ImageView> mImageViewArrayList;

    private boolean mIsCreated=false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsCreated=true;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog is dismissed at the end of initView. It therefore covers only view setup, not
        // the network loads started afterwards.
        mProgressDialog=MyProgressDialog.createDialog(getContext(),"正在加载...");
        mProgressDialog.show();
        // Inflated with a null parent, so the root's layout_* attributes are ignored and the root
        // uses default params.
        View view = inflater.inflate(R.layout.fragment_home,null);
        initView(view);
        // Must run after initView, because the load callbacks write into lists and adapters that
        // initView creates.
        loadData();
        // Registered on the host activity. onDestroyView unregisters it, so each view creation
        // adds exactly one registration.
        mBroadcastReceiver=new MsgBroadcastReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.mivator.jiujiugk.receive_message");
        filter.addAction(ACTION_DOWNLOAD_FILE_HOME);
        getActivity().registerReceiver(mBroadcastReceiver,filter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes automatic flipping each time the fragment becomes started. onStop pauses it.
        if (mPF_home!=null){
            mPF_home.setFilp(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge on every resume. On first display this is a second request, because
        // loadData has already called loadMsgCount.
        loadMsgCount();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPF_home!=null){
            mPF_home.setFilp(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView. Unregistering twice or before
        // registering would throw.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * The order matters. The menu list must exist before any load result arrives, since
     * showMsgPoint writes to mMenuList index 1. The header references and its resting height are
     * captured last, from the unmodified layout params.
     */
    private void initView(View view) {
        initFilpImage(view);
        initMenu(view);
        initVideoList(view);
        initStudioView(view);
        mProgressDialog.dismiss();
        MyScrollView svHome=(MyScrollView) view.findViewById(R.id.sv_home_fragment);
        svHome.setOnMyScrollChangedListener(this);
        svHome.setOnTouchListener(this);
        mrl_img=(RelativeLayout)view.findViewById(R.id.rl_home_img);
        mv_img_hide = view.findViewById(R.id.v_home_img_hide);
        // The cast requires rl_home_img to sit directly inside a LinearLayout.
        mImgLayoutParams = (LinearLayout.LayoutParams)mrl_img.getLayoutParams();
        mOldImgHeight=mImgLayoutParams.height;
    }

    /**
     * The three loads are independent. Each one fills only its own section and fails without
     * touching the others.
     */
    private void loadData() {
        loadMsgCount();
        loadTechnology();
        loadStudioData();
    }

    /**
     * 初始化首页轮播图
     */
    private void initFilpImage(View view) {
        mLL_dotLayout = (LinearLayout)view.findViewById(R.id.ll_dot_layout);
        mPF_home = (PageFlipper)view.findViewById(R.id.pf_home);
        //通过反射设置轮播切换速度
        try {
            // Swaps ViewPager's private mScroller for a FixedSpeedScroller, so each page change
            // takes 500 ms with acceleration. If reflection fails, the error is only printed and
            // the pager keeps its default scroll speed. field.set needs mPF_home to be a ViewPager
            // instance.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), new AccelerateInterpolator());
            scroller.setmDuration(500);
            field.set(mPF_home, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The true argument makes later pages draw first, which the rotate-down transformer relies
        // on when pages overlap.
        mPF_home.setPageTransformer(true, new PageTransformer_RotateDown());
        mPF_home.addOnPageChangeListener(new Listener_homeViewPageChange());
        // The first dot is the one highlighted by initDotView, so the tracking index starts there.
        mOldPostion=0;
        showRecommendImgViewPager();
    }

    /**
     * 显示推荐图广告
     */
    private void showRecommendImgViewPager() {
        //加载首页推荐图片
        mPF_home.setHomeCommendViews(SqliteHomeUtil.getHomeRecommend(getContext()));
        //适配器页数减2为实际图片数量
        mImageViewsCount=mPF_home.getAdapter().getCount()-2;
        // Called again after every download broadcast. The dots are rebuilt to match the new image
        // count.
        initDotView();
    }

    /**
     * 初始化轮播图下面的点
     */
    private void initDotView() {
        // A new list, plus removeAllViews on the layout, so repeated calls replace the dots
        // instead of adding duplicates.
        mDotArrayList = new ArrayList<ImageView>();
        mLL_dotLayout.removeAllViews();
        for (int i = 0; i < mImageViewsCount; i++) {
            ImageView dotView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 15;
            params.rightMargin = 15;
            // Size and margins are raw pixels, so dots look smaller on denser screens.
            params.height=15;
            params.width=15;
            if (i == 0) {// 默认选中第一张图片
                dotView.setBackgroundResource(R.drawable.point_green);
            } else {//其他图片都设置未选中的状态
                dotView.setBackgroundResource(R.drawable.point_gray);
            }
            mLL_dotLayout.addView(dotView, params);
            mDotArrayList.add(dotView);
        }
    }

    /**
     * Builds one entry per mMenuText string, with title_id equal to the 0-based position. Server
     * titles later use 1-based ids: server id 3 renames position 2. Clicks are routed by adapter
     * position, so the order of mMenuText is also the order of the switch cases below.
     */
    private void initMenu(View view) {
        view.findViewById(R.id.ll_med_tool).setOnClickListener(this);
        view.findViewById(R.id.ll_share_bq).setOnClickListener(this);
        mrv_menu=(RecyclerView)view.findViewById(R.id.rv_menu);
        mMenuList=new ArrayList<>();
        for (int i=0;i<mMenuText.length;i++){
            ModelHomeMenu menu=new ModelHomeMenu();
            menu.setTitle_id(i);
            menu.setTitle_name(mMenuText[i]);
            // mMenuIamge currently has as many icons as there are titles. The fallback icon covers
            // any title added without an icon.
            if (i<mMenuIamge.length){
                menu.setImg(mMenuIamge[i]);
            }else{
                menu.setImg(R.mipmap.ic_patient_menu01);
            }
            // Badge counts start at zero. Only position 1 is changed afterwards, by showMsgPoint.
            menu.setPoint_num(0);
            mMenuList.add(menu);
        }
        //把基础数据显示出来
        GridLayoutManager manager=new GridLayoutManager(getContext(),3);
        mrv_menu.setLayoutManager(manager);
        mrv_menu.addItemDecoration(new RecyclerViewGridDecoration(getContext()));
        mAdapter_Menu=new Adapter_HomeMenu_rv(getContext(),mMenuList);
        mrv_menu.setAdapter(mAdapter_Menu);
        // Keeps the grid from taking focus, which would make the surrounding scroll view jump to
        // it.
        mrv_menu.setFocusable(false);
        //创建成功后再去请求数据
        loadMenuText();
        mAdapter_Menu.setOnMenuItemClickListener(new Adapter_HomeMenu_rv.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View v, int position) {
                switch (position){
                    case 0:
                        CommonMethod.umengStatistics(getContext(),"click_station_operation",null);
                        startActivity(new Intent(getContext(), Activity_StationOperation.class));
                        break;
                    case 1:
                        CommonMethod.umengStatistics(getContext(),"click_consult",null);
                        startActivity(new Intent(getContext(), ActivityConsultation.class));
                        break;
                    case 2://人工关节登记
                        // The registry opens only when the user's is_joint value is 1. Reviewer
                        // flag 0 opens the doctor screen and 1 opens the expert screen. Any other
                        // combination does nothing on click.
                        if (CommonField.user.getIs_joint()!=0 && 1==CommonField.user.getIs_joint()){
                            if (CommonField.user.getIs_joint_reviewer()==0){
                                CommonMethod.umengStatistics(getContext(),"click_joint_register_system_doctor",null);
                                startActivity(new Intent(getContext(), Activity_JointRegisterSystemDoctor.class));
                            }else if (1==CommonField.user.getIs_joint_reviewer()){
                                CommonMethod.umengStatistics(getContext(),"click_joint_register_system_expert",null);
                                startActivity(new Intent(getContext(), Activity_JointRegisterSystemExpert.class));
                            }
                        }
                        break;
                    case 3:
                        CommonMethod.umengStatistics(getContext(),"click_video_center",null);
                        startActivity(new Intent(getContext(), ActivityVideoCenter.class));
                        break;
                    case 4:
                        CommonMethod.umengStatistics(getContext(),"click_technology_center",null);
                        startActivity(new Intent(getContext(), Activity_TechnologyCenter_2.class));
                        break;
                    case 5:
                        CommonMethod.umengStatistics(getContext(),"click_academic_meeting",null);
                        startActivity(new Intent(getContext(),Activity_AcademicMeeting.class));
                        break;
                    case 6:
                        startActivity(new Intent(getContext(), Activity_MedTools.class));
                        break;
                    case 7:
                        CommonMethod.umengStatistics(getContext(),"click_qrcode",null);
                        startActivity(new Intent(getContext(), ActivityQRCode.class));
                        break;
                    case 8:
                        // Position 8 reuses the technology center, with a type extra of 1 to pick
                        // a different view of it.
                        Intent intent=new Intent(getContext(),Activity_TechnologyCenter_2.class);
                        intent.putExtra("type",1);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * 初始化视频列表
     */
    private void initVideoList(View view) {
        view.findViewById(R.id.tv_technology_more).setOnClickListener(this);
        mLV_homeVideo = (ListView)view.findViewById(R.id.lv_home_video);
        // The same list instance is shared with the adapter. LOAD_VIDEO clears and refills it in
        // place, so the adapter sees the new rows after notifyDataSetChanged.
        mVideoList = new ArrayList();
        mVideoAdapter = new AdapterTechnology(getActivity(), mVideoList);
        mLV_homeVideo.setAdapter(mVideoAdapter);
        mLV_homeVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActivityWebView.class);
                // Looks the row up by the raw click position in mVideoList and opens its nrurl in
                // the web view.
                intent.putExtra("url", mVideoList.get(position).getNrurl());
                startActivity(intent);
            }
        });
        mLV_homeVideo.setFocusable(false);
    }

    /**
     * 初始化专家工作室
     */
    private void initStudioView(View view) {
        mRV_studio = (RecyclerView)view.findViewById(R.id.rv_home_studio);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRV_studio.setLayoutManager(manager);
        view.findViewById(R.id.tv_expert_more).setOnClickListener(this);
        // Shared with the studio adapter. Replies clear and fill this instance instead of
        // assigning a new list.
        mExpertList = new ArrayList<>();
        mStudioAdapter = new Adapter_HomeStudio(getActivity(),mExpertList);
        mStudioAdapter.setOnItemClickListener(new Adapter_HomeStudio.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent=new Intent(getContext(), ActivityWebView.class);
                intent.putExtra("url",mExpertList.get(position).getUrl());
                // Starts the activity from the context rather than the fragment, so no fragment
                // result handling is involved.
                getContext().startActivity(intent);
            }
        });
        mRV_studio.setAdapter(mStudioAdapter);
    }


    /**
     * 请求推荐图
     */
    private void loadRecommend() {
        // Each request gets a fresh IV. The user JSON is 3DES-CBC encoded under that IV, and both
        // values go in the query.
        String iv=CommonMethod.getKeyIV();
        // Here user_id is formatted as a quoted string, while loadMsgCount sends it as a bare
        // number.
        String codeJson=String.format("{\"user_id\":\"%d\"}", CommonField.user.getUser_id());
        Map<String,String> map=new HashMap<>();
        map.put("r", "home/return");
        map.put("iv",iv);
        map.put("code", ThreeDESUtil.des3EncodeCBC(iv, codeJson));
        HttpUtil.get(map,new MyTextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                JsonEncode json = CommonMethod.getJsonEncode(responseString);
                // Only error 0 is handled. Any other error code is dropped without a message.
                if (json.getError() == 0) {
                    String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                    //清除原数据，换新数据
                    ModelListHomeRecommend listHomeRecommend=new Gson().fromJson(result,ModelListHomeRecommend.class);
                    // Stored rows are cleared only when a list actually arrived, so a reply
                    // without items keeps the previous carousel data.
                    if (listHomeRecommend!=null && listHomeRecommend.getItems()!=null){
                        SqliteHomeUtil.clearHomeCommend(getContext());
                        for (ModelHomeRecommend recommend:listHomeRecommend.getItems()) {
                            // The file name comes from the image URL, so a URL already downloaded
                            // maps to an existing file and skips the download below.
                            recommend.setSavedName(SaveImgFileUtil.getSavedFileNameByUrl(recommend.getImg_url()));
                            SqliteHomeUtil.insertHomeCommend(getContext(), recommend.getType_id(), recommend.getSrc_url(), recommend.getImg_url(), recommend.getRec_id(),recommend.getSavedName());
                            String imgSavedPath=SaveImgFileUtil.getSavedFilePath(recommend.getSavedName());
                            if (!new File(imgSavedPath).exists()){
                                // Downloads only missing images. The ACTION_DOWNLOAD_FILE_HOME
                                // broadcast that follows makes the receiver rebuild the carousel
                                // with the new file.
                                CommonMethod.saveRecommendImageToSD(recommend.getImg_url(),imgSavedPath,getContext(),ACTION_DOWNLOAD_FILE_HOME);
                            }
                        }
                    }
                    // Sent even when no items arrived, so the carousel is redrawn from whatever
                    // rows SQLite now holds.
                    mHandler.sendEmptyMessage(LOAD_RECOMMEND_IMGINFO);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Log.d("test",statusCode+":"+responseString);
            }
        });
    }

    /**
     * 请求大咖技术
     */
    private void loadTechnology() {
        // Online, the request runs on a pool thread and posts LOAD_VIDEO. Offline, the cached
        // response stored under the same URL is read on the calling thread.
        boolean netConnect = CommonMethod.isNetworkConnections(getContext());
        if (netConnect) {
            ThreadHelper.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    URLConnectionUtil.get("http://www.clinic-portal.example/api/list_gkjsbtj.php", new URLConnectionUtil.RequestHandler() {
                        @Override
                        public void OnSuccess(int statusCode, String responseString) {
                            ModelListTechnology listVideo = new Gson().fromJson(responseString, ModelListTechnology.class);
                            // An empty or missing video list neither overwrites the cache nor
                            // touches the screen. The last good list stays.
                            if (listVideo != null && listVideo.getVideo() != null && listVideo.getVideo().size() > 0) {
                                //添加缓存
                                CacheUtil.saveCacheFile(getContext(), "http://www.clinic-portal.example/api/list_gkjsbtj.php", responseString);
                                //成功后的处理，通知界面更新
                                Message message = new Message();
                                message.what = LOAD_VIDEO;
                                message.obj = listVideo;
                                mHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void OnError(int statusCode, String responseString) {
                            // Posts LOAD_VIDEO_ERROR, for which handleMessage has no branch, so
                            // the current list stays as it was.
                            mHandler.sendEmptyMessage(LOAD_VIDEO_ERROR);
                        }
                    });
                }
            });
        } else {
            String cacheJson = CacheUtil.getCachedData(getContext(), "http://www.clinic-portal.example/api/list_gkjsbtj.php").trim();
            if (!TextUtils.isEmpty(cacheJson)) {
                try {
                    // Parsing through JSONObject first means cache text that is not a JSON object
                    // throws JSONException and is discarded before Gson sees it.
                    JSONObject jsonObject = new JSONObject(cacheJson);
                    ModelListTechnology listVideo = new Gson().fromJson(jsonObject.toString(), ModelListTechnology.class);
                    if (listVideo != null && listVideo.getVideo() != null && listVideo.getVideo().size() > 0) {
                        //成功后的处理，通知界面更新
                        Message message = new Message();
                        message.what = LOAD_VIDEO;
                        message.obj = listVideo;
                        mHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 载入工作室信息
     */
    private void loadStudioData() {
        String randomCode = CommonMethod.getKeyIV();
        // The payload holds the user id, an empty keyword and the page number. The page is also
        // repeated as a plain query parameter.
        String codeJson = String.format("{\"user_id\":\"%d\",\"kw\":\"%s\",\"page\":%d}", CommonField.user.getUser_id(), "",
                mStudioPag);
        Map<String, String> map = new HashMap<>();
        map.put("r", "Experter/List");
        map.put("page",mStudioPag+"");
        map.put("iv", randomCode);
        map.put("code", ThreeDESUtil.des3EncodeCBC(randomCode, codeJson));
        boolean netConnection=CommonMethod.isNetworkConnections(getContext());
        if (netConnection) {
            HttpUtil.get(map, new MyTextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    JsonEncode json = CommonMethod.getJsonEncode(responseString);
                    if (json.getError() == 0) {
                        String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                        // The decrypted JSON is cached before parsing, so the offline branch can
                        // parse the Experter_List entry directly.
                        CacheUtil.saveCacheFile(getContext(), "Experter_List", result);
                        ModelDataExpert data = new Gson().fromJson(result, ModelDataExpert.class);
                        if (data!=null) {
                            // Page 1 replaces the list and later pages append to it. With
                            // mStudioPag fixed at 1, each reply replaces the list.
                            if (mStudioPag==1){
                                mExpertList.clear();
                            }
                            mExpertList.addAll(data.items);
                            mStudioAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Error 1006 empties the list without a toast. Every other error is shown
                        // to the user as a toast.
                        if (1006==json.getError()){
                            mExpertList.clear();
                        }else{
                            CommonMethod.showToast(getContext(), json.getMsg());
                        }
                        MyLog.i(json.getMsg());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseBytes, throwable);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            // Offline, the cache is read on a pool thread. The result is handed to mHandler, whose
            // LOAD_STUDIO branch always replaces the list.
            ThreadHelper.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    //无网络，如果缓存数据存在，直接读取
                    String savedCacheContent = CacheUtil.getCachedData(getContext(), "Experter_List");
                    if (!TextUtils.isEmpty(savedCacheContent)) {
                        try {
                            JSONObject jsonObject = new JSONObject(savedCacheContent);
                            ModelDataExpert data = new Gson().fromJson(jsonObject.toString(), ModelDataExpert.class);
                            if (data!=null){
                                Message message=new Message();
                                message.what=LOAD_STUDIO;
                                message.obj=data;
                                mHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 载入未读消息
     */
    private void loadMsgCount() {
        Map<String,String> params=new HashMap<>();
        params.put("r", "task/num");
        String iv=CommonMethod.getKeyIV();
        // user_id is sent unquoted here, as a JSON number.
        String code = ThreeDESUtil.des3EncodeCBC(iv, "{\"user_id\":" + CommonField.user.getUser_id() + "}");
        params.put("iv",iv);
        params.put("code",code);
        HttpUtil.get(params, new MyTextHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                JsonEncode json=CommonMethod.getJsonEncode(responseString);
                if (json.getError()==0){
                    String result=ThreeDESUtil.des3DecodeCBC(json.getIv(),json.getCode());
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        int doctorNum=jsonObject.getInt("doctor_num");
                        int expertNum=jsonObject.getInt("expert_num");
                        //0无消息，1有消息
                        if (doctorNum!=0){
                            showMsgPoint(doctorNum);
                        }else if(expertNum==1){
                            showMsgPoint(-1);
                        }else{
                            showMsgPoint(0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply clears the badge instead of leaving a stale count.
                        showMsgPoint(0);
                    }
                }else{
                    showMsgPoint(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBytes, throwable);
                showMsgPoint(0);
            }

            // Overridden with an empty body, without calling super.
            @Override
            public void onFinish() {
            }
        });
    }

    /**
     *
     * @param l         当前式图左上角的x轴坐标
     * @param t         当前视图左上角的y轴坐标，touch向上滑动时候为正值，向下滑动到0为零
     * @param oldl
     * @param oldt
     *
     */
    @Override
    public void onScrollChange(MyScrollView scrollView,int l, int t, int oldl, int oldt) {
        //t数值为0则说明滑动到顶部
        if (mrv_menu.getY()>0){
            mrl_img.setY(t/2);//调整广告图的位置
        }
        // The shadow darkens in proportion to the scroll. For example, t = 150 over a 300 px
        // shadow gives alpha 0.5.
        mv_img_hide.setAlpha((float) t/mv_img_hide.getHeight());
    }


    /**
     *view视图，根据其中id获取是哪个视图触发的touch事件
     *用于放大首页广告图
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the home scroll view are handled. Returning false elsewhere lets the
        // scroll view keep its normal scrolling.
        if (v.getId()==R.id.sv_home_fragment){
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    mLastY=event.getY();
                    break;
                case MotionEvent.ACTION_MOVE://滑动事件
                    // mLastY is updated on every move, so moveY is the step since the last event,
                    // not since the finger went down.
                    float moveY=event.getY()-mLastY;//两次滑动距离差，大于0下拉，小于0上拉
                    mLastY=event.getY();
                    //下拉并且当前首页图片的位置为原点，否则说明下面的视频或者工作室已经拉下来，不需要处理放大广告图
                    if (mrl_img.getY()==0 && moveY>0){
                        zoomImg(moveY);
                        return true;
                    }else if (moveY<0 && mrl_img.getY()==0 && mOldImgHeight<mImgLayoutParams.height){
                        //下面视图去滑动需要把广告图恢复原位
                        zoomImg(moveY);
                        return true;
                    }else{
                        // Once the height is back at rest, any leftover horizontal stretch is
                        // reset to 1.
                        if (mOldImgHeight==mImgLayoutParams.height)
                            mPF_home.setScaleX(1);
                    }
                    break;
                default://其余事件都算手指离开屏幕
                    // Up, cancel and every other action start the spring-back with the excess
                    // height. For example, a header laid out at 260 px with a rest height of 200
                    // px animates back over 60 px.
                    if (mImgLayoutParams.height>mOldImgHeight){
                        new ZoomBackTask().execute(mrl_img.getHeight()-mOldImgHeight);
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * 缩放广告图
     * @param moveY 两次滑动的距离差
     */
    private void zoomImg(float moveY) {
        //放大，或者缩小
        mImgLayoutParams.height = (int) (mImgLayoutParams.height+moveY / 10);//控件高度增加
        mrl_img.setLayoutParams(mImgLayoutParams);//更新图片高度
        //按高度增量同步调整横向缩放比例
        mPF_home.setScaleX(mPF_home.getScaleX() + moveY / 10 / mPF_home.getWidth());
    }


    @Override
    public void onClick(View v) {
        // The med-tool and share buttons open the same screens as menu positions 6 and 7.
        switch (v.getId()){
            case R.id.ll_med_tool:
                startActivity(new Intent(getContext(), Activity_MedTools.class));
                break;
            case R.id.tv_expert_more:
                //工作室详情
                startActivity(new Intent(getContext(), Activity_StudioCenter.class));
                break;
            case R.id.tv_technology_more:
                //技术中心
                startActivity(new Intent(getContext(), Activity_TechnologyCenter_2.class));
                break;
            case R.id.ll_share_bq:
                CommonMethod.umengStatistics(getContext(),"click_qrcode",null);
                startActivity(new Intent(getContext(),ActivityQRCode.class));
                break;
        }
    }

    /**
     * 加载菜单文本
     */
    private void loadMenuText(){
        // The request sends only the route, with no encrypted payload. Online results are applied
        // directly in the callback. Offline results go through LOAD_MENU on mHandler.
        boolean connected=CommonMethod.isNetworkConnections(getContext());
        if (connected){
            Map<String,String> map=new HashMap<>();
            map.put("r","text/return");
            HttpUtil.get(map, new MyTextHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    JsonEncode json=CommonMethod.getJsonEncode(responseString);
                    if (json.getError()==0){
                        String result=ThreeDESUtil.des3DecodeCBC(json.getIv(),json.getCode());
                        Log.d("test",result);
                        //加入缓存
                        CacheUtil.saveCacheFile(getContext(),"menuText",result);
                        if (!TextUtils.isEmpty(result) && !"[]".equals(result)){
                            ModelListHomeMenu menus=new Gson().fromJson(result,ModelListHomeMenu.class);
                            if (menus!=null && menus.items!=null){
                                for (ModelHomeMenu menu:menus.items) {
                                    // Server ids are 1-based, so valid ids run from 1 to the list
                                    // size. With nine entries, id 9 renames position 8, while ids
                                    // 0 and 10 are ignored.
                                    if (menu.getTitle_id()>0 && menu.getTitle_id()<= mMenuList.size()){
                                        mMenuList.get(menu.getTitle_id()-1).setTitle_name(menu.getTitle_name());
                                        mAdapter_Menu.notifyItemChanged(menu.getTitle_id()-1);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }else{
            //载入缓存文本
            ThreadHelper.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    String cacheMenu=CacheUtil.getCachedData(getContext(),"menuText");
                    if (!TextUtils.isEmpty(cacheMenu) && !"[]".equals(cacheMenu)){
                        try {
                            JSONObject jsonObject=new JSONObject(cacheMenu);
                            ModelListHomeMenu data=new Gson().fromJson(jsonObject.toString(),ModelListHomeMenu.class);
                            if (data!=null){
                                Message message=new Message();
                                message.what=LOAD_MENU;
                                message.obj=data;
                                mHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * 显示消息小红点
     * @param num 消息数量
     */
    private void showMsgPoint(int num){
        // The badge always goes on position 1, the entry that opens ActivityConsultation.
        mMenuList.get(1).setPoint_num(num);
        mAdapter_Menu.notifyItemChanged(1);
    }

    /**
     * 接收广播
     */
    private class MsgBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are registered in onCreateView. New-message broadcasts refetch the
            // count, and finished downloads rebuild the carousel and its dots.
            switch (intent.getAction()){
                case "com.mivator.jiujiugk.receive_message":
                    loadMsgCount();
                    break;
                case ACTION_DOWNLOAD_FILE_HOME://推荐图下载完成
                    showRecommendImgViewPager();
                    break;
            }
        }
    }

    /**
     * Springs the stretched header back in 5 px steps, one every 10 ms, on a background thread.
     * Each step's remaining excess is published to the UI thread. For example, an excess of 60
     * publishes 55, 50 and so on down to 5, which takes about 110 ms.
     */
    private class ZoomBackTask extends AsyncTask<Integer,Integer,Integer>{

        @Override
        protected Integer doInBackground(Integer... params) {
            // Input is the excess height above rest, as computed in onTouch.
            int moveY=params[0];
            while ((moveY-=5)>0){
                publishProgress(moveY);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The zero is the final excess, so onPostExecute restores exactly the rest height.
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread. The height is the rest height plus the excess still
            // remaining.
            mImgLayoutParams.height=mOldImgHeight+values[0];
            mrl_img.setLayoutParams(mImgLayoutParams);//更新图片高度
            mPF_home.setScaleX((values[0]+ 2) / 2);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            mImgLayoutParams.height=mOldImgHeight+integer;
            mrl_img.setLayoutParams(mImgLayoutParams);//更新图片高度
            // The final step clears any horizontal stretch, together with the height reset above.
            mPF_home.setScaleX(1);
        }
    }

    /**
     * 轮播监听器
     */
    private class Listener_homeViewPageChange implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float percent, int offset) {

        }

        @Override
        public void onPageSelected(int position) {
            // Both indices must fall inside the dot list, and a re-selected page is skipped.
            // Positions at or past the dot count leave the dots unchanged. For example, with 3
            // dots, position 3 is ignored.
            if (mDotArrayList!=null && position>=0 && position<mDotArrayList.size() && mOldPostion>=0 && mOldPostion <mDotArrayList.size() && position!=mOldPostion) {
                mDotArrayList.get(position).setBackgroundResource(R.drawable.point_green);
                mDotArrayList.get(mOldPostion).setBackgroundResource(R.drawable.point_gray);
                mOldPostion = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /** 处理发送过来的msg */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler binds to the looper of the thread that builds the fragment, so these
            // branches change views and adapters there, including for messages posted from pool
            // threads.
            switch (msg.what) {
                case START_FLIPPING:
                    // Advances only when there are more than three real images, and wraps with the
                    // adapter count. For example, with 6 pages, item 5 goes to 0. The message is
                    // rescheduled every 3 s either way.
                    if (mImageViewsCount > 3) {
                        mPF_home.setCurrentItem((mPF_home.getCurrentItem() + 1)
                                % mPF_home.getAdapter().getCount());
                    }
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                    break;
                case STOP_FLIPPING:
                    // Cancels the pending 3 s flip tick, whose what value is 0.
                    mHandler.removeMessages(0);
                    break;
                case LOAD_VIDEO:
                    ModelListTechnology listVideo=(ModelListTechnology)msg.obj;
                    // Replaces the rows instead of appending, so repeated loads never duplicate
                    // videos.
                    mVideoList.clear();
                    mVideoList.addAll(listVideo.getVideo());
                    mVideoAdapter.notifyDataSetChanged();
                    break;
                case LOAD_RECOMMEND_IMGINFO:
                    showRecommendImgViewPager();
                    break;
                case LOAD_STUDIO:
                    ModelDataExpert dataExpert=(ModelDataExpert)msg.obj;
                    mExpertList.clear();
                    // Replaces the studio list with the cached page.
                    mExpertList.addAll(dataExpert.getItems());
                    mStudioAdapter.notifyDataSetChanged();
                    break;
                case LOAD_MENU:
                    ModelListHomeMenu listHomeMenu=(ModelListHomeMenu)msg.obj;
                    // Same 1-based id mapping as the online menu branch. Ids outside 1 to the list
                    // size are ignored.
                    for (ModelHomeMenu menu:listHomeMenu.items) {
                        if (menu.getTitle_id()>0 && menu.getTitle_id()<=mMenuList.size()){
                            mMenuList.get(menu.getTitle_id()-1).setTitle_name(menu.getTitle_name());
                            mAdapter_Menu.notifyItemChanged(menu.getTitle_id()-1);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 专家列表
     */
    private class ModelDataExpert extends ModelDataPage{
        private List<ModelExpert> items;

        public ModelDataExpert() {
        }

        public List<ModelExpert> getItems() {
            return items;
        }

        public void setItems(List<ModelExpert> items) {
            this.items = items;
        }
    }

    /**
     * 存储任务列表
     */
    private class ModelDataTask extends ModelDataPage{
        private ArrayList<ModelTask> items;
    }

    /*********************方法常量*********************************/
    private final String[] mMenuText={"预约专家手术","患者咨询会诊","人工关节登记","视频秀工场","大咖技术邦","会议架构师","骨科小工具","分享二维码","公开课"};
    /**
     * Icons paired with mMenuText by index. Missing indices fall back to a default icon in
     * initMenu.
     */
    private static final int[] mMenuIamge={R.mipmap.ic_menu00,R.mipmap.ic_menu01,R.mipmap.ic_menu02,R.mipmap.ic_menu03,R.mipmap.ic_menu04,R.mipmap.ic_menu05,R.mipmap.ic_menu06,R.mipmap.ic_menu07,R.mipmap.ic_menu08};

    /**存储首页菜单数据对象**/
    private class ModelListHomeMenu{
        private ArrayList<ModelHomeMenu> items;
    }
    /**
     * 推荐列表
     */
    private class ModelListHomeRecommend{
        private ArrayList<ModelHomeRecommend> items;

        public ModelListHomeRecommend() {
        }

        public ArrayList<ModelHomeRecommend> getItems() {
            return items;
        }

        public void setItems(ArrayList<ModelHomeRecommend> items) {
            this.items = items;
        }
    }
}
