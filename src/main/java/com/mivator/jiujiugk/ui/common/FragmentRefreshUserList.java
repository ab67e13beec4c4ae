/*
 * Shows a paged list of users found by a search, with pull-to-refresh and load-more, using its own
 * adapter. setAdapter adds a divider, creates the shared mList and the adapter, and wires user
 * taps and load-more. loadData builds a search request and then replaces or extends mList.
 * AdapterOtherUser binds each user to a row whose views are cached in UserViewHolder. mPage,
 * mType, mSearchStr and refreshLayout are inherited, and setAdapter must run before loadData.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;
import com.mivator.jiujiugk.widget.RecyclerViewDecoration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 有自动加载和下拉刷新的用户列表
 */
public class FragmentRefreshUserList extends FragmentRefreshListBase {

    private ArrayList<ModelOtherUser> mList;
    private AdapterOtherUser mAdapter;
    private String nullMsg;

    @Override
    protected void setAdapter(MyPullableRecyclerView recyView) {
        // The decoration is added before the adapter is set, built from a width of 1 and the line
        // colour.
        recyView.addItemDecoration(new RecyclerViewDecoration(1, CommonMethod.getColor(mContext, R.color.color_line)));

        mList = new ArrayList<>();
        // The adapter holds the same list instance, so loadData's changes show once
        // notifyDataChanged is called.
        mAdapter = new AdapterOtherUser(mContext, recyView, mList);

        mAdapter.setOnItemClickListener(new BaseAutoLoadMoreAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ModelOtherUser model = mList.get(position);
                // Only rows with a positive user_id open the profile, and the clicked view is
                // passed along with the model.
                if (model.getUser_id() > 0) {//进入个人主页
                    ActivityUserInfo.startActivityUserInfo(mContext, model, view);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page is advanced before loading; a failed request steps it back.
                mPage++;
                loadData();
            }
        });
        recyView.setAdapter(mAdapter);
    }

    @Override
    protected void loadData() {
        mAdapter.showLoading(true);
        String r = "";
        HashMap<String, String> params = null;
        // Only mode 4 fills in the route and parameters, searching by title with type_id 7; any
        // other mType sends an empty r and no params.
        if (mType == 4) {//搜索
            r = "newsearch/search";
            params = new HashMap<>();
            params.put("title", mSearchStr);
            params.put("type_id", "7");
            nullMsg = "没有您要找的内容";
        }

        HashMap<String, String> mapUrl = new HashMap<>();
        mapUrl.put("r", r);
        mapUrl.put("page", "" + mPage);

        new SimpleTextRequest().get(mapUrl, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                CommonMethod.autoLoadMoreHandleJsonEncode(encode,
                        refreshLayout, mAdapter, mPage, nullMsg);
                        // After the shared failure handling, the counter returns to the previous
                        // page, so the next load-more requests the failed page again; page 1 is
                        // not lowered.
                        if (mPage > 1) {
                            mPage--;
                        }
            }

            @Override
            public void onResultSuccess(String result) {
                refreshLayout.refreshFinish(0);
                ModelItems<ModelOtherUser> modelResult = ModelItems.fromJson(result, ModelOtherUser.class);
                if (modelResult != null) {
                    // Page 1 replaces the list and later pages append. Unlike the other lists,
                    // this success path never compares against a total, so it does not call
                    // noMore.
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();
                }
            }
        });
    }

    /**
     * A load-more adapter that binds ModelOtherUser rows; the list passed in is the fragment's
     * mList.
     */
    private class AdapterOtherUser extends BaseAutoLoadMoreAdapter<ModelOtherUser> {

        public AdapterOtherUser(Context context, WrapRecyclerView recyclerView, ArrayList<ModelOtherUser> data) {
            super(context, recyclerView, data);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from item_other_user with attachToRoot false, because the
            // RecyclerView attaches it itself.
            return new UserViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_other_user, parent, false));
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            // Reports 0 for every holder's height.
            return 0;
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder baseHolder, int position) {
            UserViewHolder userHolder = (UserViewHolder) baseHolder;
            ModelOtherUser model = mData.get(position);
            // The avatar is loaded as a circular image from the user's image URL.
            GlideImageLoader.getInstance().displayCircleImage(mContext, model.getUser_img(), userHolder.ivAvatar);
            userHolder.tvName.setText(model.getUser_name());

            userHolder.tvKeshi.setText(model.getHospital_department_title());
            userHolder.tvZhicheng.setText(model.getJob_title());
            userHolder.tvHospital.setText(model.getHospital_title());

            // Both branches set the badge's visibility, so a reused row never keeps the badge of
            // the user it showed before; only certi_id 1 shows it.
            if (model.getCerti_id() == 1) {
                userHolder.ivRenzheng.setVisibility(View.VISIBLE);
            } else {
                userHolder.ivRenzheng.setVisibility(View.GONE);
            }
        }

        /**
         * ViewHolder
         */
        private class UserViewHolder extends BaseViewHolder {
            ImageView ivAvatar, ivRenzheng;
            TextView tvName, tvKeshi, tvZhicheng, tvHospital;

            /**
             * Looks up the row's views once here so that binding does not need to search for them
             * again.
             */
            public UserViewHolder(View itemView) {
                super(itemView);
                ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
                ivRenzheng = (ImageView) itemView.findViewById(R.id.iv_renzheng);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                tvKeshi = (TextView) itemView.findViewById(R.id.tv_keshi);
                tvZhicheng = (TextView) itemView.findViewById(R.id.tv_zhicheng);
                tvHospital = (TextView) itemView.findViewById(R.id.tv_hospital);
            }
        }
    }
}
