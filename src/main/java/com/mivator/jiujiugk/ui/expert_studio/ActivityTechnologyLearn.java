/*
 * Shows one expert studio's learning content in four stacked sections: technology items, meetings,
 * videos and open classes. Each section has its own list, adapter, page counter and "more" label,
 * and the section starts hidden. initView reads the room id, wires pull-to-refresh and builds the
 * four sections. It then calls refreshData, which resets every page counter to 1 and sends four
 * requests to expertstudio/roomstudy that differ only in type_id. Each response is parsed into the
 * matching model type and, on page 1, shows the section and replaces its list. Failures go to
 * handlerFail, which picks what to hide from the returned error code.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMeeting;
import com.mivator.jiujiugk.bean.ModelOpenClass;
import com.mivator.jiujiugk.bean.ModelTechnology;
import com.mivator.jiujiugk.bean.ModelVideo;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.AdapterHorizontalMeeting;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.open_class.AdapterOpenClassLinear;
import com.mivator.jiujiugk.ui.technology.adapter.TechListAdapter;
import com.mivator.jiujiugk.ui.video.AdapterVideo;
import com.mivator.jiujiugk.widget.MyWrapRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：工作室技术学习
 */
public class ActivityTechnologyLearn extends BaseActivity {
    /**
     * Passes the studio id under the "room_id" extra, the same key initView reads, so callers must
     * open this screen through here or use that key.
     */
    public static void startActivityLearn(Context context, int roomId) {
        Intent intent = new Intent(context, ActivityTechnologyLearn.class);
        intent.putExtra("room_id", roomId);
        context.startActivity(intent);
    }

    /**
     * Holds -1 when the extra was absent, matching the default in initView; it is sent as the
     * room_id parameter of every request.
     */
    private int mRoomId;

    private PullToRefreshLayout refreshLayout;
    /**
     * These values are sent as the type_id request parameter and also select the branch in the
     * success and failure callbacks, so each constant must match what the server expects for that
     * section.
     */
    private static final int TYPE_TECH = 1;
    private static final int TYPE_MEETING = 2;
    private static final int TYPE_VIDEO = 3;
    private static final int TYPE_CLASS = 4;

    private LinearLayout mllTech;
    private ArrayList<ModelTechnology> mListTech;
    private TechListAdapter mAdapterTech;
    private TextView mtvTechMore;
    /**
     * Each page counter is read twice: once in loadData to build the page parameter, and again in
     * the callback, where page 1 means replace the list and any other value means append to it.
     */
    private int mPageTech;

    private LinearLayout mllVideo;
    private ArrayList<ModelVideo> mListVideo;
    private AdapterVideo mAdapterVideo;
    private TextView mtvVideoMore;
    private int mPageVideo;

    private LinearLayout mllMeeting;
    private ArrayList<ModelMeeting> mListMeeting;
    private AdapterHorizontalMeeting mAdapterMeeting;
    private TextView mtvMeetingMore;
    private int mPageMeeting;

    private LinearLayout mllClass;
    private ArrayList<ModelOpenClass> mListClass;
    private AdapterOpenClassLinear mAdapterOpenClass;
    private TextView mtvClassMore;
    private int mPageClass;


    @Override
    protected void initTitle() {
        setTitleCenterText("技术学习");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technology_learn);
        initView();
    }

    private void initView() {
        // -1 is the default only when no "room_id" extra exists, so the check below catches
        // screens opened without startActivityLearn.
        mRoomId = getIntent().getIntExtra("room_id", -1);
        if (mRoomId == -1) {
            CommonMethod.showTransferParameterError(this, "获取工作室信息失败，请返回重试");
        }
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrl_tech_learn);
        // A pull-down refresh reloads all four sections at once through refreshData.
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        // The sections must be built before refreshData, because the request callbacks write into
        // these lists, adapters and views.
        initTechView();
        initVideoView();
        initMeetingView();
        initClassView();
        refreshData();
    }

    /**
     * The counters are reset before any request goes out, because loadData reads them to build
     * each request and the callbacks read them again to choose between clearing and appending.
     */
    private void refreshData() {
        mPageTech = 1;
        mPageVideo = 1;
        mPageMeeting = 1;
        mPageClass = 1;
        // Each callback only touches the views of its own type, so the four responses may come
        // back in any order.
        loadData(TYPE_TECH);
        loadData(TYPE_MEETING);
        loadData(TYPE_VIDEO);
        loadData(TYPE_CLASS);
    }

    private void initTechView() {
        mllTech = (LinearLayout) findViewById(R.id.ll_tech);
        // The section stays hidden until a first page of data arrives; the success callback makes
        // it visible.
        mllTech.setVisibility(View.GONE);
        MyWrapRecyclerView recyclerView = (MyWrapRecyclerView) findViewById(R.id.rv_tech);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mtvTechMore = (TextView) findViewById(R.id.tv_more_tech);
        mListTech = new ArrayList<>();
        // The adapter is given the same list object that the callback later clears and fills, so
        // notifyDataChanged is enough to show new data.
        mAdapterTech = new TechListAdapter(mContext, recyclerView, mListTech, 0);
        mAdapterTech.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mListTech directly, so the adapter's positions must line up
                // with this list.
                ModelTechnology model = mListTech.get(position);
                if (model != null) {
                    CommonMethod.openTechnologyInfo(mContext, model.getId());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(mAdapterTech);
    }

    private void initVideoView() {
        mllVideo = (LinearLayout) findViewById(R.id.ll_shipin);
        mllVideo.setVisibility(View.GONE);
        MyWrapRecyclerView recyclerView = (MyWrapRecyclerView) findViewById(R.id.rv_shipin);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mtvVideoMore = (TextView) findViewById(R.id.tv_more_shipin);
        mListVideo = new ArrayList<>();
        mAdapterVideo = new AdapterVideo(mContext, recyclerView, mListVideo);
        mAdapterVideo.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ModelVideo model = mListVideo.get(position);
                CommonMethod.openVideoInfo(mContext, model.getId());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(mAdapterVideo);
    }

    private void initMeetingView() {
        mllMeeting = (LinearLayout) findViewById(R.id.ll_meeting);
        mllMeeting.setVisibility(View.GONE);
        MyWrapRecyclerView recyclerView = (MyWrapRecyclerView) findViewById(R.id.rv_meeting);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mtvMeetingMore = (TextView) findViewById(R.id.tv_more_meeting);
        mListMeeting = new ArrayList<>();
        mAdapterMeeting = new AdapterHorizontalMeeting(mContext, recyclerView, mListMeeting);
        mAdapterMeeting.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ModelMeeting model = mListMeeting.get(position);
                if (model != null) {
                    CommonMethod.openMeetingInfo(mContext, model.getId());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(mAdapterMeeting);
    }

    private void initClassView() {
        mllClass = (LinearLayout) findViewById(R.id.ll_class);
        mllClass.setVisibility(View.GONE);
        MyWrapRecyclerView recyclerView = (MyWrapRecyclerView) findViewById(R.id.rv_class);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mtvClassMore = (TextView) findViewById(R.id.tv_more_class);
        mListClass = new ArrayList<>();
        // Unlike the other three adapters, this one takes no recycler view and uses its own click
        // interface whose callback receives only the position. Its refresh call in the success
        // callback is notifyDataSetChanged rather than notifyDataChanged.
        mAdapterOpenClass = new AdapterOpenClassLinear(mContext, mListClass);
        mAdapterOpenClass.setOnItemClickListener(new AdapterOpenClassLinear.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ModelOpenClass model = mListClass.get(position);
                if (model != null) {
                    CommonMethod.openOpenClassInfo(mContext, model.getId());
                }
            }
        });
        recyclerView.setAdapter(mAdapterOpenClass);
    }

    /**
     * 加载工作室学习模块数据
     *
     * @param type 学习类型技术/学习会/视频/公开课
     */
    private void loadData(final int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("room_id", "" + mRoomId);
        // An unknown type falls through to the default of 1. For example, loadData(TYPE_VIDEO)
        // with mPageVideo at 1 sends room_id, page "1" and type_id "3".
        int page = 1;
        switch (type) {
            case TYPE_TECH:
                page = mPageTech;
                break;
            case TYPE_CLASS:
                page = mPageClass;
                break;
            case TYPE_MEETING:
                page = mPageMeeting;
                break;
            case TYPE_VIDEO:
                page = mPageVideo;
                break;
            default:
                break;
        }
        map.put("page", "" + page);
        map.put("type_id", "" + type);
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("expertstudio/roomstudy", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // All four responses call refreshFinish, so the first response to return finishes
                // the pull-to-refresh state for the whole screen.
                refreshLayout.refreshFinish(0);
                switch (type) {
                    case TYPE_TECH:
                        // A null parse result is treated as "no data": it hides the whole section
                        // on page 1, or only the "more" label on a later page.
                        ModelItems<ModelTechnology> modelResult = ModelItems.fromJson(result, ModelTechnology.class);
                        if (modelResult != null) {
                            if (mPageTech == 1) {
                                mllTech.setVisibility(View.VISIBLE);
                                // Clearing happens only on page 1, so a refresh replaces the list
                                // while a later page is appended after the existing items.
                                mListTech.clear();
                            }
                            mListTech.addAll(modelResult.getItems());
                            mAdapterTech.notifyDataChanged();
                        } else {
                            if (mPageTech == 1) {
                                mllTech.setVisibility(View.GONE);
                            } else {
                                mtvTechMore.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case TYPE_VIDEO:
                        ModelItems<ModelVideo> modelVideoResult = ModelItems.fromJson(result, ModelVideo.class);
                        if (modelVideoResult != null) {
                            if (mPageVideo == 1) {
                                mllVideo.setVisibility(View.VISIBLE);
                                mListVideo.clear();
                            }
                            mListVideo.addAll(modelVideoResult.getItems());
                            mAdapterVideo.notifyDataChanged();
                        } else {
                            if (mPageVideo == 1) {
                                mllVideo.setVisibility(View.GONE);
                            } else {
                                mtvVideoMore.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case TYPE_MEETING:
                        ModelItems<ModelMeeting> modelMeetingResult = ModelItems.fromJson(result, ModelMeeting.class);
                        if (modelMeetingResult != null) {
                            if (mPageMeeting == 1) {
                                mllMeeting.setVisibility(View.VISIBLE);
                                mListMeeting.clear();
                            }
                            mListMeeting.addAll(modelMeetingResult.getItems());
                            mAdapterMeeting.notifyDataChanged();
                        } else {
                            if (mPageMeeting == 1) {
                                mllMeeting.setVisibility(View.GONE);
                            } else {
                                mtvMeetingMore.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case TYPE_CLASS:
                        ModelItems<ModelOpenClass> modelClassResult = ModelItems.fromJson(result, ModelOpenClass.class);
                        if (modelClassResult != null) {
                            if (mPageClass == 1) {
                                mllClass.setVisibility(View.VISIBLE);
                                mListClass.clear();
                            }
                            mListClass.addAll(modelClassResult.getItems());
                            // AdapterOpenClassLinear is refreshed with notifyDataSetChanged,
                            // unlike the three BaseAutoLoadMoreAdapter sections above.
                            mAdapterOpenClass.notifyDataSetChanged();
                        } else {
                            if (mPageClass == 1) {
                                mllClass.setVisibility(View.GONE);
                            } else {
                                mtvClassMore.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onResultFail(ModelJsonEncode encode) {
                handlerFail(type, encode);
            }
        });
    }

    /**
     * When encode is null the pull state is finished with 1 and a toast is shown. Otherwise it is
     * finished with 0, and the error code decides what to hide.
     */
    private void handlerFail(int type, ModelJsonEncode encode) {
        if (encode == null) {
            refreshLayout.refreshFinish(1);
            CommonMethod.showToast(mContext, "加载失败");
        } else {
            refreshLayout.refreshFinish(0);
            // Code 2001 hides the whole section of the failed type, while 2000 below hides only
            // that section's "more" label. Any other code leaves the views as they are.
            if (encode.getError() == 2001) {
                switch (type) {
                    case TYPE_TECH:
                        mllTech.setVisibility(View.GONE);
                        break;
                    case TYPE_MEETING:
                        mllMeeting.setVisibility(View.GONE);
                        break;
                    case TYPE_VIDEO:
                        mllVideo.setVisibility(View.GONE);
                        break;
                    case TYPE_CLASS:
                        mllClass.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } else if (encode.getError() == 2000) {
                switch (type) {
                    case TYPE_TECH:
                        mtvTechMore.setVisibility(View.GONE);
                        break;
                    case TYPE_MEETING:
                        mtvMeetingMore.setVisibility(View.GONE);
                        break;
                    case TYPE_VIDEO:
                        mtvVideoMore.setVisibility(View.GONE);
                        break;
                    case TYPE_CLASS:
                        mtvClassMore.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
