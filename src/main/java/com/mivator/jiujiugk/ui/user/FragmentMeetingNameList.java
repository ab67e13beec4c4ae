/*
 * Lists the people who applied to one meeting, loaded page by page from the newmy/applymeeting
 * route and shown with avatar, name, contact, hospital and status labels. newInstance packs the
 * list type and meeting id into arguments, and initView reads them back before building the
 * adapter and starting the first load. mPage and mRequestId drive paging in the same way for both
 * pull refresh and load-more: each request captures a fresh id, and only the newest response may
 * clear or extend mList. The adapter reads mList directly and colours each row's payment and
 * sign-in labels from the item's status text.
 */
package com.mivator.jiujiugk.ui.user;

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
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseFragment;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentMeetingNameList extends BaseFragment {
    private PullToRefreshLayout refreshLayout;

    private ArrayList<ModelUser> mList;
    private AdapterNameList mAdapter;

    // 0 shows payment and sign-in state, other values only payment state
    private int mType;

    private int mPage;
    private int mRequestId;

    private int mMeetingId;

    /**
     * Row data produced by ModelItems.fromJson in loadData. order_status and is_come are shown as
     * text and also decide the label colours.
     */
    private class ModelUser {
        String avatar, realname, zhicheng, hospital, mobile, order_status;
        String is_come;
    }

    /**
     * Use this rather than the constructor, because initView reads the type and meeting id only
     * from these arguments.
     */
    public static FragmentMeetingNameList newInstance(int type, int meetingID) {
        FragmentMeetingNameList fragment = new FragmentMeetingNameList();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("meeting_id", meetingID);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_recycler_view, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Without arguments both fields stay 0, so the list loads with meeting id 0 and shows both
        // status labels.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("type");
            mMeetingId = bundle.getInt("meeting_id");
        }

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pull_refresh_layout);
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
        MyPullableRecyclerView recyclerView = (MyPullableRecyclerView) view.findViewById(R.id.refresh_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mList = new ArrayList<>();
        mAdapter = new AdapterNameList(getContext(), recyclerView, mList, mType);
        // The load-more listener is attached before setAdapter, so it is in place when the
        // recycler first binds.
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                mPage++;
                loadData();
            }
        });
        recyclerView.setAdapter(mAdapter);

        mPage = 1;
        loadData();
    }

    private void loadData() {
        mAdapter.showLoading(true);
        // Capturing the incremented id lets both callbacks detect that a newer load, such as a
        // refresh, has replaced this one.
        final int requestId = ++mRequestId;
        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", "newmy/applymeeting");
        urlParams.put("page", "" + mPage);

        HashMap<String, String> params = new HashMap<>();
        // Unlike the history list, the list type is sent unchanged as type_id.
        params.put("type_id", "" + mType);
        params.put("title", "");
        params.put("meeting_id", "" + mMeetingId);

        SimpleTextRequest request = new SimpleTextRequest();
        request.get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                if (requestId != mRequestId) {
                    return;
                }
                CommonMethod.autoLoadMoreHandleJsonEncode(modelJsonEncode, refreshLayout, mAdapter, mPage);
                // Failed pages are retried. If page 4 fails, mPage returns to 3, so the next
                // load-more requests 4 again. Page 1 is never decremented.
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (requestId != mRequestId) {
                    return;
                }
                // The pull state is finished before parsing, so a null parse result still ends the
                // refresh.
                refreshLayout.refreshFinish(0);
                ModelItems<ModelUser> modelResul = ModelItems.fromJson(result, ModelUser.class);
                if (modelResul == null) {
                    return;
                }
                // A first-page response replaces the old rows, and any later page is appended
                // after them.
                if (mPage == 1) {
                    mList.clear();
                }
                mList.addAll(modelResul.getItems());
                mAdapter.notifyDataChanged();
            }
        });
    }

    /**
     * Binds ModelUser rows from the shared mList (exposed by the base class as mData) into
     * item_name_list views.
     */
    private class AdapterNameList extends BaseAutoLoadMoreAdapter<ModelUser> {
        private int type;

        /**
         * The type passed here is stored, but binding reads the fragment's mType; both hold the
         * same value set in initView.
         */
        public AdapterNameList(Context context, WrapRecyclerView recyclerView, ArrayList<ModelUser> data, int type) {
            super(context, recyclerView, data);
            this.type = type;
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            NameViewHolder holder = new NameViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_name_list, parent, false));
            return holder;
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            // Reports the measured height of the bound row view to the base adapter.
            return holder.itemView.getMeasuredHeight();
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
            NameViewHolder holder = (NameViewHolder) baseViewHolder;
            ModelUser mu = mData.get(position);

            GlideImageLoader.getInstance().displayCircleImage(mContext, mu.avatar, holder.ivAvatar);
            holder.tvName.setText(mu.realname);
            holder.tvMobile.setText(mu.mobile);
            holder.tvHospital.setText(mu.hospital);
            holder.tvZhicheng.setText(mu.zhicheng);

            holder.tvStatePay.setText(mu.order_status);
            holder.tvStateSignin.setText(mu.is_come);

            // Type 0 shows both labels. Any other type hides the sign-in label with GONE, so it
            // takes no space.
            if (mType == 0) {
                holder.tvStatePay.setVisibility(View.VISIBLE);
                holder.tvStateSignin.setVisibility(View.VISIBLE);
            } else {
                holder.tvStatePay.setVisibility(View.VISIBLE);
                holder.tvStateSignin.setVisibility(View.GONE);
            }

            // The colour is chosen by exact match against a fixed status literal. A null or
            // differing order_status falls to the else branch, because equals is called on the
            // literal.
            if ("已缴费".equals(mu.order_status)) {
                holder.tvStatePay.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
            } else {
                holder.tvStatePay.setTextColor(CommonMethod.getColor(mContext, R.color.color_weijiaofei));
            }

            // The same exact-match rule applies to is_come. The colour is set even when the label
            // is hidden.
            if ("已签到".equals(mu.is_come)) {
                holder.tvStateSignin.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
            } else {
                holder.tvStateSignin.setTextColor(CommonMethod.getColor(mContext, R.color.color_weijiaofei));
            }
        }

        /**
         * Caches the row's views once per holder so binding avoids repeated findViewById lookups.
         */
        class NameViewHolder extends BaseAutoLoadMoreAdapter.BaseViewHolder {
            TextView tvName, tvMobile, tvHospital, tvZhicheng, tvStatePay, tvStateSignin;

            ImageView ivAvatar;

            public NameViewHolder(View itemView) {
                super(itemView);
                ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvMobile = (TextView) itemView.findViewById(R.id.tv_mobile);
                tvHospital = (TextView) itemView.findViewById(R.id.tv_yiyuan);
                tvZhicheng = (TextView) itemView.findViewById(R.id.tv_zhicheng);

                tvStatePay = (TextView) itemView.findViewById(R.id.tv_state_pay);
                tvStateSignin = (TextView) itemView.findViewById(R.id.tv_state_sign_in);
            }
        }
    }

}
