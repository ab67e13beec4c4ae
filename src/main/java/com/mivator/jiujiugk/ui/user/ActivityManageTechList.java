/*
 * Shows a paged list of people registered for one training class, identified by the "tech_id"
 * extra. Pull-to-refresh and auto load-more both go through loadData, sharing the mPage counter.
 * Refresh sets the counter to 1, load-more increments it, and a failed request rolls it back when
 * it is above 1. loadData issues a GET with the route and page in the URL parameters and the class
 * id in the request parameters. On success, page 1 replaces the list and later pages append to it.
 * The inner adapter renders each ModelUser with an avatar, text fields and colour-coded payment
 * and sign-in status.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.content.Intent;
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
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityManageTechList extends BaseActivity {

    /**
     * Holds -1 when the intent has no "tech_id" extra.
     */
    private int mTechId;
    private PullToRefreshLayout refreshLayout;
    private AdapterNameList mAdapter;
    /**
     * The list passed to the adapter. loadData clears or extends it in place and then calls
     * notifyDataChanged.
     */
    private ArrayList<ModelUser> mList;
    /**
     * 1-based page number of the most recent request.
     */
    private int mPage;


    public static void startActivityManageTechList(Context context, int techId) {
        Intent intent = new Intent(context, ActivityManageTechList.class);
        intent.putExtra("tech_id", techId);
        context.startActivity(intent);
    }


    @Override
    protected void initTitle() {
        setTitleCenterText("报名名单");
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refresh_recycler_view);
        initView();
    }


    private void initView() {
        mTechId = getIntent().getIntExtra("tech_id", -1);
        if (mTechId == -1) {
            CommonMethod.showTransferParameterError(this, "获取研修班信息失败，请返回重试");
        }

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.pull_refresh_layout);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Resetting to page 1 makes the success path clear old rows before adding fresh
                // ones.
                mPage = 1;
                loadData();
            }


            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        MyPullableRecyclerView rvList = (MyPullableRecyclerView) findViewById(R.id.refresh_rv);
        rvList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mList = new ArrayList<>();
        mAdapter = new AdapterNameList(mContext, rvList, mList);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page is advanced before the request, and onResultFail rolls it back.
                mPage += 1;
                loadData();
            }
        });
        rvList.setAdapter(mAdapter);
        // The first load starts at page 1.
        mPage = 1;
        loadData();
    }


    private void loadData() {
        mAdapter.showLoading(true);
        HashMap<String, String> urlParams = new HashMap<>();
        // The route "r" and the page go into the URL parameters. The class id and a fixed type_id
        // go into the request parameters.
        urlParams.put("r", "newmy/applyjsb");
        urlParams.put("page", mPage + "");

        HashMap<String, String> params = new HashMap<>();
        params.put("gkjsb_id", mTechId + "");
        params.put("type_id", "0");
        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                // The helper receives mPage before the rollback. Decrementing afterwards makes the
                // next load-more request the same page again. For example, if page 3 fails, mPage
                // returns to 2 and the next load-more asks for 3 again. Page 1 is never
                // decremented.
                CommonMethod.autoLoadMoreHandleJsonEncode(modelJsonEncode, refreshLayout, mAdapter, mPage);
                if (mPage > 1) {
                    mPage--;
                }
            }


            @Override
            public void onResultSuccess(String result) {
                // The refresh indicator is finished as a success even if parsing yields null
                // below.
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                ModelItems<ModelUser> modelResul = ModelItems.fromJson(result, ModelUser.class);
                // A null parse result leaves the current list and page untouched.
                if (modelResul != null) {
                    // Page 1 replaces the whole list, and any later page appends after the
                    // existing rows.
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(modelResul.getItems());
                    mAdapter.notifyDataChanged();
                }
            }
        });
    }


    private class AdapterNameList extends BaseAutoLoadMoreAdapter<ModelUser> {

        AdapterNameList(Context context, WrapRecyclerView wrapRecyclerView, ArrayList<ModelUser> data) {
            super(context, wrapRecyclerView, data);
        }


        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            return new NameViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_name_list, parent, false));
        }


        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            // A MeasureSpec of 0 is UNSPECIFIED with size 0, so the row measures to its natural
            // height without parent limits.
            holder.itemView.measure(0, 0);
            return holder.itemView.getMeasuredHeight();
        }


        @Override
        public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
            NameViewHolder holder = (NameViewHolder) baseHolder;
            // mData comes from the base adapter, and position indexes into it directly.
            ModelUser user = mData.get(position);
            GlideImageLoader.getInstance().displayCircleImage(mContext, user.avatar, holder.ivAvatar);
            holder.tvName.setText(user.realname);
            holder.tvMobile.setText(user.mobile);
            holder.tvHospital.setText(user.hospital);
            holder.tvZhicheng.setText(user.zhicheng);

            holder.tvStatePay.setText(user.order_status);
            holder.tvStateSignin.setText(user.is_come);

            // Colour depends on exact equality with the paid label. Any other value, including
            // null, gets the color_weijiaofei colour.
            if("已缴费".equals(user.order_status)){
                holder.tvStatePay.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
            }else{
                holder.tvStatePay.setTextColor(CommonMethod.getColor(mContext, R.color.color_weijiaofei));
            }

            // Same rule for sign-in: only the exact signed-in label gets the theme colour, and
            // everything else, null included, gets color_weijiaofei.
            if("已签到".equals(user.is_come)){
                holder.tvStateSignin.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
            }else {
                holder.tvStateSignin.setTextColor(CommonMethod.getColor(mContext, R.color.color_weijiaofei));
            }
        }


        /**
         * Looks up the row's views once per created holder so that binding only sets values.
         */
        class NameViewHolder extends BaseViewHolder {
            ImageView ivAvatar;
            TextView tvName;
            TextView tvMobile;
            TextView tvHospital;
            TextView tvZhicheng;
            TextView tvStatePay;
            TextView tvStateSignin;

            public NameViewHolder(View itemView) {
                super(itemView);
                ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvMobile = (TextView) itemView.findViewById(R.id.tv_mobile);
                // The hospital text is bound to the tv_yiyuan view.
                tvHospital = (TextView) itemView.findViewById(R.id.tv_yiyuan);
                tvZhicheng = (TextView) itemView.findViewById(R.id.tv_zhicheng);
                tvStatePay = (TextView) itemView.findViewById(R.id.tv_state_pay);
                tvStateSignin = (TextView) itemView.findViewById(R.id.tv_state_sign_in);
            }
        }

    }

    /**
     * One registrant row. All fields are strings displayed as-is. order_status and is_come carry
     * display labels that onBindBaseViewHolder compares to pick colours.
     */
    private class ModelUser {
        String avatar;
        String realname;
        String mobile;
        String hospital;
        String zhicheng;
        String is_come;
        String order_status;

    }

}
