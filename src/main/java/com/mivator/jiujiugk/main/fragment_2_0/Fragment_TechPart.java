/*
 * Shows one pull-to-refresh list of either technology videos (type 0) or open classes (any other
 * type), both loaded as JSON from a fixed endpoint. A pull refresh calls loadData, which fetches
 * the first page and replaces the list. Reaching the last row calls loadMore, which asks for the
 * next page number and appends to it. Both run the request on the ThreadHelper pool and post a
 * Message to mHandler, which updates the list, adapter and refresh state on the handler's thread.
 * The what code tells the handler whether to replace, append or show a toast.
 */
package com.mivator.jiujiugk.main.fragment_2_0;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterOpenClasses;
import com.mivator.jiujiugk.adapter.AdapterTechnology;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.ThreadHelper;
import com.mivator.jiujiugk.comm.URLConnectionUtil;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.main.fragment.FragmentMyBase;
import com.mivator.jiujiugk.model.ModelListOpenClass;
import com.mivator.jiujiugk.model.ModelListTechnology;
import com.mivator.jiujiugk.model.ModelOpenClass;
import com.mivator.jiujiugk.model.ModelTechnology;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 技术与公开课列表
 */
public class Fragment_TechPart extends FragmentMyBase {
    /**
     * Selects which endpoint, model list and adapter are used; it is reread from the arguments in
     * onCreateView.
     */
    private int mType;
    private PullToRefreshListView mPrlv_technology;
    /**
     * Holds either AdapterTechnology or AdapterOpenClasses, matching whichever of the two lists
     * below initView creates.
     */
    private BaseAdapter mAdapter;
    /**
     * Only the list that matches mType is created, and the other stays null.
     */
    private ArrayList<ModelOpenClass> mModelOpenClasses;
    private ArrayList<ModelTechnology> mModelTechnologies;
    /**
     * Set in initView to one of the two endpoints below; loadData and loadMore both request from
     * it.
     */
    private String base_path;
    private static final String BASE_OPENCLASS_PATH = "http://www.med-portal.example/api/list_wxgkk.php";
    private static final String BASE_TECHNOLOGY_PATH =  "http://www.med-portal.example/api/list_gkjsb.php";

    /**
     * The type also goes into the arguments, so a fragment that the system recreates with the
     * no-arg constructor shows the same list again.
     */
    @SuppressLint("ValidFragment")
    public Fragment_TechPart(int type){
        this.mType = type;
        Bundle arguments = new Bundle();
        arguments.putInt("type", type);
        setArguments(arguments);
    }
    /**
     * Defaults to type 0, the technology list.
     */
    @SuppressLint("ValidFragment")
    public Fragment_TechPart(){
        this(0);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tech_part, null);
        // Takes the type from the arguments so that a recreated fragment uses the saved value, not
        // the field's initial 0.
        mType = getArguments().getInt("type");
        initView(view);
        loadData();
        return view;
    }
    /**
     * Number of the last page loaded; loadData resets it and loadMore increments it before each
     * request.
     */
    private int mPage = 1;
    private void initView(View view) {
        mPrlv_technology = (PullToRefreshListView) view.findViewById(R.id.prlv_technology);
        // Only pull-down refresh is enabled; further pages come from the last-item-visible
        // listener instead of a pull-up gesture.
        mPrlv_technology.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//一次只能有一个下拉方向
        mPrlv_technology.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        mPrlv_technology.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });

        // Type 0 pairs the technology endpoint with the technology list and adapter; every other
        // value uses the open-class ones.
        if (mType==0) {
            base_path = BASE_TECHNOLOGY_PATH;
            mModelTechnologies = new ArrayList<>();
            mAdapter = new AdapterTechnology(getContext(), mModelTechnologies);
        }else {
            base_path = BASE_OPENCLASS_PATH;
            mModelOpenClasses = new ArrayList<>();
            mAdapter = new AdapterOpenClasses(getContext(), mModelOpenClasses);
        }
        mPrlv_technology.setAdapter(mAdapter);

        mPrlv_technology.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), ActivityWebView.class);
                // Row positions run one ahead of list indices here, so clicking position 1 opens
                // element 0's nrurl.
                if (mType == 0)
                    intent.putExtra("url", mModelTechnologies.get(position - 1).getNrurl());
                else
                    intent.putExtra("url", mModelOpenClasses.get(position - 1).getNrurl());
                startActivity(intent);
            }
        });
    }

    /**执行网络请求*/
    private void loadData() {
        // Resets paging so that a later loadMore requests page 2 again after a refresh.
        mPage =1;
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Requests the bare base path with no page parameters; the reply is taken as
                    // the first page.
                    URLConnectionUtil.get(base_path, new URLConnectionUtil.RequestHandler() {
                        @Override
                        public void OnSuccess(int statusCode, String responseString) {
                            if (mType == 0) {
                                ModelListTechnology dataTechnologys =
                                        new Gson().fromJson(responseString, ModelListTechnology.class);
                                // An unparsable body or a missing video array is reported as a
                                // load failure (code 1), leaving the current list unchanged.
                                if (dataTechnologys == null || dataTechnologys.getVideo() == null) {
                                    mHandler.sendEmptyMessage(1);
                                    return;
                                }
                                Message msg = new Message();
                                // Code 0 tells the handler to replace the technology list; code 3
                                // does the same for open classes.
                                msg.what = 0;
                                msg.obj = dataTechnologys;
                                mHandler.sendMessage(msg);
                            } else {
                                ModelListOpenClass openClasses =
                                        new Gson().fromJson(responseString, ModelListOpenClass.class);
                                if (openClasses == null || openClasses.getWxgkk() == null) {
                                    mHandler.sendEmptyMessage(1);
                                    return;
                                }
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = openClasses;
                                mHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void OnError(int statusCode, String responseString) {
                            Log.e("test",responseString);
                            // Network errors also post code 1 so the refresh indicator is stopped.
                            mHandler.sendEmptyMessage(1);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a query with a fixed typeid per list type and the next page number, then fetches it
     * on the thread pool.
     */
    private void loadMore(){
        Map<String,String> map = new HashMap<>();
        if (mType == 0)
            map.put("typeid","56");
        else
            map.put("typeid","68");
        // Pre-increment: after a refresh mPage is 1, so this call sends page=2 and leaves mPage at
        // 2.
        map.put("page",(++mPage) + "");
        final String urlPath = HttpUtil.getURL(base_path, map);
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                URLConnectionUtil.get(urlPath, new URLConnectionUtil.RequestHandler() {
                    @Override
                    public void OnSuccess(int statusCode, String responseString) {
                        if (mType == 0) {
                            ModelListTechnology dataTechnologys =
                                    new Gson().fromJson(responseString, ModelListTechnology.class);
                            // A null or empty page means there is nothing further to load, so code
                            // 2 shows the end-of-list toast instead of appending.
                            if (dataTechnologys == null || dataTechnologys.getVideo() == null || dataTechnologys.getVideo().size() <= 0) {
                                mHandler.sendEmptyMessage(2);
                                return;
                            }
                            Message msg = new Message();
                            msg.what = 4;
                            msg.obj = dataTechnologys;
                            mHandler.sendMessage(msg);
                        } else {
                            ModelListOpenClass openClasses =
                                    new Gson().fromJson(responseString, ModelListOpenClass.class);
                            if (openClasses == null || openClasses.getWxgkk() == null || openClasses.getWxgkk().size() <= 0) {
                                mHandler.sendEmptyMessage(2);
                                return;
                            }
                            Message msg = new Message();
                            msg.what = 5;
                            msg.obj = openClasses;
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void OnError(int statusCode, String responseString) {
                        mHandler.sendEmptyMessage(1);
                    }
                });
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment; all list and adapter changes happen there, not on the pool threads.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 0 and 3 replace the list, 4 and 5 append a page, 1 reports a failure and 2
            // reports the end of the data.
            switch (msg.what) {
                case 0:
                    ModelListTechnology dataTechnologys = (ModelListTechnology) msg.obj;
                    // Clears before adding so that a refresh replaces the rows rather than
                    // duplicating them.
                    mModelTechnologies.clear();
                    mModelTechnologies.addAll(dataTechnologys.getVideo());
                    mPrlv_technology.onRefreshComplete();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    mPrlv_technology.onRefreshComplete();
                    // The context check skips the toast when the fragment is no longer attached by
                    // the time the reply arrives.
                    if (getContext() != null)
                        Toast.makeText(getContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    mPrlv_technology.onRefreshComplete();
                    if (getContext() != null)
                        Toast.makeText(getContext(), "已加载完全部内容", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    ModelListOpenClass openClasses = (ModelListOpenClass) msg.obj;
                    mModelOpenClasses.clear();
                    mModelOpenClasses.addAll(openClasses.getWxgkk());
                    mPrlv_technology.onRefreshComplete();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    ModelListTechnology Technologys_more = (ModelListTechnology) msg.obj;
                    // Appends the new page to the rows already shown; no refresh indicator is
                    // stopped here because loadMore is triggered by scrolling, not by a pull.
                    mModelTechnologies.addAll(Technologys_more.getVideo());
                    mAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    ModelListOpenClass openClasses_more = (ModelListOpenClass) msg.obj;
                    mModelOpenClasses.addAll(openClasses_more.getWxgkk());
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
