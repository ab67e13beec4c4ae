/*
 * Lets the user pick a meeting poster from a two-column grid of images loaded by the
 * "newmeeting/imgtemplate" request, and returns the choice to the caller. onCreate inflates the
 * pull-to-refresh layout. initView wires the grid, adapter and listeners and starts the first
 * load, and each pull-down reruns loadData. A successful load refills mList, which the adapter
 * shares, so the list and the adapter must stay bound to the same instance. Tapping a cell sets
 * RESULT_OK with the poster's id and image and finishes the activity.
 */
package com.mivator.jiujiugk.ui.meeting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;

public class ActivitySelectPoster extends BaseActivity {

    private PullToRefreshLayout refreshLayout;
    private AdapterPoster mAdapter;
    /**
     * Backing list handed to the adapter in initView; loadData clears and refills it in place, so
     * the adapter sees new items without being rebuilt.
     */
    private ArrayList<ModelPoster> mList;

    /**
     * Starts the picker so the result reaches the caller's onActivityResult with requestCode;
     * context must be an Activity, otherwise the cast throws ClassCastException.
     */
    public static void startSelectPoster(Context context, int requestCode) {
        Intent intent = new Intent(context, ActivitySelectPoster.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("选择会议海报");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.refresh_recycler_view);
        initView();
    }

    private void initView() {
        this.refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        refreshLayout.setBackgroundColor(Color.WHITE);
        // Pull-down reruns the same single request that filled the grid.
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        // Two columns, so positions 0 and 1 share the first row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));

        mList = new ArrayList<>();
        mAdapter = new AdapterPoster(mContext, recyclerView, mList);
        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mList directly, which matches the adapter because the
                // adapter was built over this same list.
                ModelPoster poster = mList.get(position);
                Intent intent = new Intent();
                // Callers read the selection from the "poster_id" (int) and "poster_img" (String)
                // extras.
                intent.putExtra("poster_id", poster.id);
                intent.putExtra("poster_img", poster.img);
                setResult(Activity.RESULT_OK, intent);

                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        recyclerView.setAdapter(mAdapter);

        loadData();
    }

    private void loadData() {
        // Shows the adapter's loading state until one of the callbacks below reports the outcome.
        mAdapter.showLoading(true);

        new SimpleTextRequest().execute("newmeeting/imgtemplate", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode model) {
                // 1 = refresh failed, 0 = refresh succeeded
                refreshLayout.refreshFinish(model == null ? 1 : 0);
                if (model != null)
                {
                    // Error 2001 shows the adapter's empty state and 2000 marks the end of the
                    // list; any other error code shows the server's message as a toast.
                    if (model.getError() == 2001)
                    {
                        mAdapter.onNothing();
                    }
                    else if (model.getError() == 2000)
                    {
                        mAdapter.noMore();
                    }
                    else {
                        CommonMethod.showToast(mContext, model.getMsg());
                    }
                } else {
                    CommonMethod.showToast(mContext, getString(R.string.get_data_error));
                }
            }

            @Override
            public void onResultSuccess(String data) {
                refreshLayout.refreshFinish(0);
                // A null parse result leaves the previous posters on screen; otherwise the list is
                // replaced rather than appended, so repeated refreshes do not duplicate posters.
                ModelItems<ModelPoster> modelResult = ModelItems.fromJson(data, ModelPoster.class);
                if (modelResult != null) {
                    mList.clear();
                    mList.addAll(modelResult.getItems());

                    mAdapter.notifyDataChanged();
                    // The request carries no paging parameters, so the list is marked complete
                    // right after each load.
                    mAdapter.noMore();
                }
            }
        });
    }

    /**
     * Item type passed to ModelItems.fromJson; its id and img are the values sent back as the
     * result extras.
     */
    private class ModelPoster {
        int id;
        String img;
    }

    private class AdapterPoster extends BaseAutoLoadMoreAdapter<ModelPoster> {
        public AdapterPoster(Context context, WrapRecyclerView recyclerView, ArrayList<ModelPoster> data) {
            super(context, recyclerView, data);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            return new PosterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_meeting_poster, parent, false));
        }

        /**
         * Measures the cell with zero, unspecified measure specs, so the height is the cell's
         * natural height and not one constrained by the grid.
         */
        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            holder.itemView.measure(0, 0);
            return holder.itemView.getMeasuredHeight();
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
            PosterViewHolder holder = (PosterViewHolder) baseHolder;
            ModelPoster poster = mData.get(position);
            // Loads the poster image from its img value into the cell through the shared Glide
            // loader.
            GlideImageLoader.getInstance().displayImage(mContext, poster.img, holder.imageView);
        }

        private class PosterViewHolder extends BaseViewHolder {
            ImageView imageView;

            PosterViewHolder(View v) {
                super(v);
                imageView = (ImageView) v.findViewById(R.id.iv_meeting_poster);
            }
        }
    }
}
