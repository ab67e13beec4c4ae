/*
 * Lists all hot topics page by page from the server and opens a topic's own screen when a row is
 * tapped. Pull-to-refresh resets the page counter mPage to 1 and the adapter's load-more callback
 * increments it; both then call loadData. Each loadData call stamps a new mRequestId, and its
 * callbacks act only if that stamp is still the latest, so a response overtaken by a newer request
 * is dropped. A failed later page rolls mPage back so the next load-more asks for it again.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelHotDisPart;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;
import com.mivator.jiujiugk.widget.RecyclerViewDecoration;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityCaseDiscussHotDiscussCenter extends BaseActivity {
    private ArrayList<ModelHotDisPart> mHotDisParts;
    private AdapterHotDiscussPart mAdapter;
    private PullToRefreshLayout refreshLayout;
    private int mPage;
    /**
     * Raised by each loadData call; a callback whose captured id no longer equals it belongs to a
     * superseded request and returns early.
     */
    private int mRequestId;


    @Override
    protected void initTitle() {
        setTitleCenterText("热议");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_recycler_view);
        initView();
    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mHotDisParts = new ArrayList<>();
        mAdapter = new AdapterHotDiscussPart(mContext, recyclerView, mHotDisParts);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // Advanced before loading; onResultFail steps it back if this page fails.
                mPage++;
                loadData();
            }
        });
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mHotDisParts directly, the same list the adapter was built
                // on.
                ModelHotDisPart part = mHotDisParts.get(position);
                ActivityCaseDiscussHotDiscussPart.
                        startActivityHotDiscussPart(mContext, part.getId(), part.getHot_name());
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new RecyclerViewDecoration(1,
                CommonMethod.getColor(mContext, R.color.color_line)));
        mPage = 1;
        loadData();
    }

    private void loadData() {
        mAdapter.showLoading(true);
        // Pre-increment gives each request a fresh id, e.g. the third call gets 3; a refresh
        // started while page 2 is loading gets a larger id, so the page-2 callbacks then return
        // without touching the list or mPage.
        final int requestId = ++mRequestId;
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "expertstudio/hotlist");
        // Captured so the callbacks know which page was sent, independent of later changes to
        // mPage.
        final int requestPage = mPage;
        urlParams.put("page", requestPage + "");

        new SimpleTextRequest()
                .get(urlParams, null, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode modelJsonEncode) {
                        if (requestId != mRequestId) {
                            return;
                        }

                        // mPage is passed before the rollback below; since every change to mPage
                        // is followed by a loadData call, for the latest request it still equals
                        // requestPage here.
                        CommonMethod.autoLoadMoreHandleJsonEncode(modelJsonEncode,refreshLayout, mAdapter, mPage);
                        // Only pages after the first are rolled back, e.g. page 4 fails and mPage
                        // returns to 3; a failed page 1 leaves it at 1.
                        if (requestPage > 1) {
                            mPage--;
                        }
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        if (requestId != mRequestId) {
                            return;
                        }
                        // The refresh indicator is ended before parsing, so it stops even when the
                        // body yields no items.
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        ModelItems<ModelHotDisPart> modelResult = ModelItems.fromJson(result, ModelHotDisPart.class);
                        if (modelResult != null && modelResult.getItems() != null) {
                            // The page is the one sent; only page 1 clears the list,
                            // and a null result or null items leaves it unchanged.
                            if (requestPage == 1) {
                                mHotDisParts.clear();
                            }
                            mHotDisParts.addAll(modelResult.getItems());
                            mAdapter.notifyDataChanged();
                        }
                    }
                });
    }


    /**
     * Load-more adapter for the full topic list; each row shows the topic image, name,
     * description, read count and discussion count.
     */
    private class AdapterHotDiscussPart extends BaseAutoLoadMoreAdapter<ModelHotDisPart> {
        public AdapterHotDiscussPart(Context context, WrapRecyclerView recyclerView, ArrayList<ModelHotDisPart> data) {
            super(context, recyclerView, data);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            return new HotDisPartViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.item_hot_discuss_part, parent, false));
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            return 0;
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
            HotDisPartViewHolder holder = (HotDisPartViewHolder) baseHolder;
            // Rows are bound straight from mData by position with no null check on the entry.
            final ModelHotDisPart part = mData.get(position);
            GlideImageLoader.getInstance()
                    .displayImageWithoutPlaceHolder(mContext, part.getImg(), holder.imageView);
            holder.tvTitle.setText(part.getHot_name());
            holder.tvDec.setText(part.getDescribe());
            // Both counts are appended to fixed labels by string concatenation, so they show in
            // their plain string form.
            holder.tvReadCount.setText("阅读: " + part.getCount_du());
            holder.tvDisCount.setText("讨论: " + part.getCount_tie());
        }


        private class HotDisPartViewHolder extends BaseViewHolder {
            ImageView imageView;
            TextView tvTitle, tvDec, tvReadCount, tvDisCount;
            public HotDisPartViewHolder(View v) {
                super(v);
                imageView = (ImageView) v.findViewById(R.id.image);
                tvTitle = (TextView) v.findViewById(R.id.tv_title);
                tvDec = (TextView) v.findViewById(R.id.tv_dec);
                tvReadCount = (TextView) v.findViewById(R.id.tv_read_count);
                tvDisCount = (TextView) v.findViewById(R.id.tv_dis_count);
            }
        }
    }
}
