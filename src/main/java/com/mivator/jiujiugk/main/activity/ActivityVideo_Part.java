/*
 * Shows a pull-to-refresh list of videos from one of two server lists, chosen by the "part" extra,
 * and opens a tapped item's content URL in ActivityWebView. loadData fetches the first page and
 * loadMore fetches the following ones, both on a pool thread. Their callbacks only post codes to
 * mHandler, where the shared mVideoList is replaced (0) or extended (3), or an error (1) or an
 * empty result (2) is reported. mPage links the calls: loadData resets it to 1 and each loadMore
 * increments it before building its URL.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterVideos;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyProgressDialog;
import com.mivator.jiujiugk.comm.ThreadHelper;
import com.mivator.jiujiugk.comm.URLConnectionUtil;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.model.ModelListVideo;
import com.mivator.jiujiugk.model.ModelVideo;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Title text and list source both follow mPart, and all list changes happen in mHandler on the
 * main thread.
 */
public class ActivityVideo_Part extends ActivityBase {
    // [0-1]
    private int mPart = 0;
    private MyProgressDialog mProgressDialog;
    // -----视频Part-----
    private PullToRefreshListView mRLV_video;
    private ArrayList<ModelVideo> mVideoList;
    private AdapterVideos mAdapter;
    // 加载更多用到的参数
    private int mPage = 1;
    /**
     * Set once in onCreate and used by both loadData and loadMore.
     */
    private String mVideoPath;

    // 页面跳转对应的Path
    private static final String AC_VIDEO_PATH = "http://www.medapp.example/api/list_videosxs.php";
    private static final String ME_VIDEO_PATH = "http://www.medapp.example/api/list_videoshy.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPart = getIntent().getIntExtra("part", 0);
        if(mPart == 0){
            mVideoPath = AC_VIDEO_PATH;
        }else{
            mVideoPath = ME_VIDEO_PATH;
        }
        setContentView(R.layout.fragment_tech_part);
        initView();
        // 初始化进度条
        mProgressDialog = MyProgressDialog.createDialog(this, "正在加载...");// 进度条
        mProgressDialog.show();
        loadData();
    }

    @Override
    protected void initTitle() {
        if(mPart == 0){
            setTitleCenterText("学术视频");
        }else{
            setTitleCenterText("会议视频");
        }
        setTitleLeftDefaultReturn();
    }

    private void initView() {
        // 视频Part
        mRLV_video = (PullToRefreshListView) findViewById(R.id.prlv_technology);
        mVideoList = new ArrayList<>();
        mAdapter = new AdapterVideos(this, mVideoList);
        mRLV_video.setAdapter(mAdapter);
        // Pulling works only from the top; more items come from the last-item listener instead of
        // a pull from the end.
        mRLV_video.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRLV_video.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        mRLV_video.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });
        mRLV_video.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one for the header row of the refreshable list, so
                // position 1 maps to mVideoList index 0.
                ModelVideo mv = mVideoList.get(position - 1);
                Intent i = new Intent(ActivityVideo_Part.this, ActivityWebView.class);
                i.putExtra("url", mv.getNrurl());
                startActivity(i);
            }
        });
    }

    /**
     * 获取视频数据
     */
    private void loadData() {
        // Resetting here means the next loadMore asks for page 2 again, which matches the list
        // being replaced by this page.
        mPage = 1;
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; the callbacks do not touch views or mVideoList, they only
                // post to mHandler.
                URLConnectionUtil.get(mVideoPath, new URLConnectionUtil.RequestHandler() {
                    @Override
                    public void OnSuccess(int statusCode, String responseString) {
                        ModelListVideo mlv = new Gson().fromJson(responseString, ModelListVideo.class);
                        // A null or empty result is reported as code 2. The current list then stays
                        // as it is.
                        if (mlv != null && mlv.getVideo() != null && mlv.getVideo().size() > 0) {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = mlv;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(2);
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
     * 加载更多数据
     */
    private void loadMore() {
        Map<String, String> map = new HashMap<>();
        // Unlike loadData's bare path, load-more requests carry a fixed typeid and the page; for
        // example after a refresh ++mPage yields page=2.
        map.put("typeid", "22");
        map.put("page", "" + (++mPage));
        // The parameters are combined with mVideoPath by HttpUtil into the request URL.
        final String url = HttpUtil.getURL(mVideoPath, map);
        ThreadHelper.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                URLConnectionUtil.get(url, new URLConnectionUtil.RequestHandler() {
                    @Override
                    public void OnSuccess(int statusCode, String responseString) {
                        ModelListVideo mlv = new Gson().fromJson(responseString, ModelListVideo.class);
                        // Here an empty result (code 2) means there are no further pages; the
                        // items already shown stay unchanged.
                        if (mlv != null && mlv.getVideo() != null && mlv.getVideo().size() > 0) {
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = mlv;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(2);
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
     * Created together with the activity on the main thread, so handleMessage runs there and may
     * change the list and views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 完成刷新
                    ModelListVideo mlv = (ModelListVideo) msg.obj;
                    // The list is changed in place because the adapter holds this same instance,
                    // so notifyDataSetChanged is enough to redraw.
                    mVideoList.clear();
                    mVideoList.addAll(mlv.getVideo());
                    mAdapter.notifyDataSetChanged();
                    mRLV_video.onRefreshComplete();
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case 3:// 完成加载更多
                    ModelListVideo mlv3 = (ModelListVideo) msg.obj;
                    // Appends only; load-more starts neither the refresh header nor the dialog, so
                    // neither is closed here.
                    mVideoList.addAll(mlv3.getVideo());
                    mAdapter.notifyDataSetChanged();
                    break;
                case 1:// 获取数据失败
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // Also ends a pull that is in progress, so a failed refresh does not leave the
                    // header spinning.
                    mRLV_video.onRefreshComplete();
                    Toast.makeText(ActivityVideo_Part.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2:// 加载完全部内容
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(ActivityVideo_Part.this, "已加载完全部内容", Toast.LENGTH_SHORT).show();
                    mRLV_video.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };
}
