/*
 * Shows a pull-to-refresh video list in one of two modes, chosen by the "type" argument. For any
 * type other than 3 it loads server pages through SimpleTextRequest. mPage and mRequestId are
 * shared by refresh, load-more and the response callbacks, so only the newest response is applied;
 * type 0 also gets a banner header. For type 3 it fetches the whole Polyv list on a pool thread,
 * passes it back through mHandler, and reveals it ten items at a time. A separate switch request
 * decides whether taps pass the video's name and image along with its id.
 */
package com.mivator.jiujiugk.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPolyvVideo;
import com.mivator.jiujiugk.bean.ModelVideo;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.PolyvUtil;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.ThreadHelper;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FragmentVideo extends Fragment {


    /**
     * Default source for the type 3 list, used only when no saved URL exists.
     */
    private static final String VIDEO_OTHER_URL = "http://www.medmeeting.org/api/committee.asmx/GetVideo?key=YOUR_API_KEY";
    private Context mContext;
    private int mType;

    /**
     * Set only by checkCanShare's callback; until that response arrives, taps open video info with
     * the id alone.
     */
    private boolean misShowShare = false;

    /**
     * The type is stored in the arguments bundle rather than a field, so it is still there when
     * the system recreates the fragment.
     */
    public static FragmentVideo newInstance(int type) {
        FragmentVideo fragment = new FragmentVideo();
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // mContext and mType must be set before initView, because the adapters and the first load
        // read them.
        mContext = getContext();
        mType = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.refresh_recycler_view,null);
        initView(view);
        checkCanShare();
        return view;
    }

    private PullToRefreshLayout refreshLayout;
    private void initView(View view){
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh in paged mode restarts at page 1; in type 3 mode it refetches the
                // whole list and then shows only its first ten items again.
                if(mType != 3){
                    mPage = 1;
                    loadData();
                }else{
                    loadVideoOther();
                }
            }
            // Left empty because loading more is driven by the adapters' load-more listeners, not
            // by pulling up.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) view.findViewById(R.id.refresh_rv);

        RecyclerView.LayoutManager manager =  new  LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Only one of mAdapter or mAdapterOther is created, so methods that touch the other one
        // must not run in this mode.
        if(mType != 3) {
            initVideoView(recyclerView);
        }else{
            initOtherView(recyclerView);
        }

    }


    private AdapterVideo mAdapter;
    private ArrayList<ModelVideo> mListVideo;

    private int mPage;
    private int mRequestId;
    /**
     * Sets up paged mode: clicks read mListVideo by position, so the adapter and this fragment
     * must share the same list instance.
     */
    private void initVideoView(final MyPullableRecyclerView recyclerView){
        mListVideo =  new ArrayList<>();

        mAdapter = new AdapterVideo(mContext,recyclerView,mListVideo);
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ModelVideo modelVideo = mListVideo.get(position);
                if (misShowShare) {
                    CommonMethod.openVideoInfo(mContext, modelVideo.getId(), modelVideo.getName(), modelVideo.getSmall_img());
                }else {
                    CommonMethod.openVideoInfo(mContext, modelVideo.getId());
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // mPage is advanced before the request; loadData's failure branch steps it back so
                // the next load-more retries the same page.
                mPage++;
                loadData();
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Only type 0 gets the banner header.
        if(mType == 0) {
            initHeaderView(recyclerView);
        }

        mPage = 1;
        loadData();

    }

    private ArrayList<ModelPolyvVideo> mOtherVideoList,mOtherCurrentVideoList;
    private AdapterOtherVideo mAdapterOther;
    /**
     * mOtherVideoList holds every fetched item, while mOtherCurrentVideoList is the prefix the
     * adapter displays and grows as the user scrolls.
     */
    private void initOtherView(final MyPullableRecyclerView recyclerView){

        mOtherVideoList = new ArrayList();
        mOtherCurrentVideoList = new ArrayList<>();
        mAdapterOther = new AdapterOtherVideo(mContext,recyclerView,mOtherCurrentVideoList);
        recyclerView.setAdapter(mAdapterOther);
        mAdapterOther.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                loadMoreOther();
            }
        });
        mAdapterOther.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getContext(), ActivityPolyvInfo.class);
                // The cast requires ModelPolyvVideo to be Serializable, and the position indexes
                // the displayed sublist, not the full list.
                intent.putExtra("polyv", (Serializable) mOtherCurrentVideoList.get(position));

                // Shared-element transitions need API 21; on older versions the screen opens
                // without the animation.
                if(Build.VERSION.SDK_INT >= 21) {

                    //通过id找到需要变换的imageView
                    ImageView iv_video = (ImageView) v.findViewById(R.id.iv_video);
                    TextView tv_video_part_title = (TextView) v.findViewById(R.id.tv_video_part_title);

                    // The names "image" and "title" are the shared-element names the opened screen
                    // must give its matching views for the transition to connect.
                    Pair imagePair = new Pair<>((View) iv_video, "image");
                    Pair titlePair = new Pair<>((View) tv_video_part_title, "title");

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            imagePair, titlePair);

                    getContext().startActivity(intent,options.toBundle());

                }else{
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
        loadVideoOther();

    }

    /**
     * The banner is added as a recycler header, so it sits above the first list item and fills in
     * when getBanner's request returns.
     */
    private void initHeaderView(MyPullableRecyclerView recyclerView){
        View header = LayoutInflater.from(mContext).inflate(R.layout.header_banner,recyclerView,false);
        Banner banner = (Banner)header.findViewById(R.id.banner);

        recyclerView.addHeaderView(header);
        getBanner(banner);
    }

    /**
     * Fetches page mPage for type_id mType and either replaces the list (page 1) or appends to it.
     */
    private void loadData(){

        mAdapter.showLoading(true);
        // Each call takes a new id; for example, if a load-more holds id 5 and a refresh then
        // takes id 6, the load-more reply sees 5 != 6 and is dropped.
        final int requestId = ++mRequestId;

        HashMap<String,String> urlParams = new HashMap<>();
        urlParams.put("r","fbvideo/list");
        urlParams.put("page",""+mPage);

        HashMap<String,String> params = new HashMap<>();
        params.put("type_id",""+mType);
        new SimpleTextRequest().get(urlParams,params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result)     {
                if (requestId != mRequestId) {
                    return;
                }
                // Ends any pull-down animation whether this load came from a refresh or a
                // load-more.
                refreshLayout.refreshFinish(0);
                ModelItems<ModelVideo> modelResult = ModelItems.fromJson(result,ModelVideo.class);
                if(modelResult != null){
                    // Clearing only after a successful page 1 keeps the old rows on screen while a
                    // refresh is in flight.
                    if(mPage == 1){
                        mListVideo.clear();
                    }
                    mListVideo.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();
                }
            }
            @Override
            public void onResultFail(ModelJsonEncode jsonEncode) {
                if (requestId != mRequestId) {
                    return;
                }
                // Failure handling gets the page number; afterwards a failed page 2 drops mPage
                // back to 1 so the next load-more requests page 2 again.
                CommonMethod.autoLoadMoreHandleJsonEncode(jsonEncode,refreshLayout, mAdapter,mPage);
                if (mPage > 1) {
                    mPage--;
                }
            }
        });
    }


    /**
     * Banner images are each item's getVideost value, in list order, so a click position maps
     * straight back to the same item.
     */
    private void getBanner(final Banner banner){

        new SimpleTextRequest().execute("fbvideo/headimg", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {

                // Any exception while parsing or configuring leaves the header without images; a
                // failed request does nothing.
                try {
                    final ModelItems<ModelVideo> videos = ModelItems.fromJson(result,ModelVideo.class);
                    if (videos != null && videos.getItems() != null) {
                        List<String> imgs = new ArrayList<>();
                        for (ModelVideo v : videos.getItems()) {
                            imgs.add(v.getVideost());
                        }

                        banner.setImages(imgs).setIndicatorGravity(0)
                                .setImageLoader(GlideImageLoader.getInstance())
                                .setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                        ModelVideo v = videos.getItems().get(position);
                                        if (v != null) {
                                            CommonMethod.openVideoInfo(mContext, v.getId());
                                        }
                                    }
                                }).start();
                    }
                }catch (Exception e){

                }
            }
            @Override
            public void onResultFail(ModelJsonEncode jsonEncode) {
            }
        });
    }

    /**
     * Reads the URL on the calling thread, then runs the blocking PolyvUtil fetch on a pool thread
     * and posts the result as message 0.
     */
    private void loadVideoOther(){

        // The saved setting shared_video_other_url points the list elsewhere.
        final String url = SPUtils.getSP(mContext).getString("shared_video_other_url", VIDEO_OTHER_URL);
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                message.obj = PolyvUtil.getPolyvVideoList(url);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Created without an explicit Looper, so it handles messages on the looper of the thread that
     * constructs the fragment; this is where the type 3 lists are rebuilt.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    mOtherCurrentVideoList.clear();
                    ArrayList<ModelPolyvVideo> list = (ArrayList<ModelPolyvVideo>)msg.obj;
                    // A null result becomes an empty list so loadMoreOther can still read its
                    // size.
                    mOtherVideoList = list != null ? list : new ArrayList<ModelPolyvVideo>();
                    if(list != null) {
                        // Shows at most the first ten items; for a 25-item list the display starts
                        // with items 0 to 9.
                        for (int i = 0; i < 10 && i < list.size(); i++) {
                            mOtherCurrentVideoList.add(list.get(i));
                        }
                        mAdapterOther.notifyDataChanged();
                    }
                    if(refreshLayout != null){
                        refreshLayout.refreshFinish(0);
                    }
                    break;
            }
        }
    };

    /**
     * Appends up to ten more items from the full list after those already shown; with 25 fetched
     * and 10 shown it adds 10 to 19, then 20 to 24, then nothing.
     */
    private void loadMoreOther(){

        int lastListSize = mOtherCurrentVideoList.size();
        for(int i=0;i<10;i++){
            if((lastListSize + i) < mOtherVideoList.size()) {
                mOtherCurrentVideoList.add(mOtherVideoList.get(lastListSize + i));
                mAdapterOther.notifyDataChanged();

            }
        }
    }

    /**
     * Asks the function switch for type_id 8: only a "switch" value of 0 turns on the fuller video
     * info; any other value, a missing key or a parse error leaves it off.
     */
    private void checkCanShare() {
        HashMap<String,String> params = new HashMap<>();
        params.put("type_id","8");
        new SimpleTextRequest().execute("functionswitch/switch", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    int isShow = jsonObject.getInt("switch");
                    if(isShow == 0) {
                        misShowShare = true;
                    }
                } catch (Exception e) {
                }
            }
        });
    }
}
