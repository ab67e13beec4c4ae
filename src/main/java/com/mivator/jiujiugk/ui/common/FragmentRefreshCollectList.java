/*
 * Shows a paged list of the items a user has collected, loaded from the server and drawn as
 * technology, meeting or medical-post cards. setAdapter creates the list and adapter, and wires
 * the adapter's load-more callback to advance mPage and call loadData. loadData sends the request.
 * On success it replaces the list for page 1 or appends for later pages, then notifies the
 * adapter. On failure it rolls the page counter back, so the next load-more asks for the same page
 * again. Each row inflates all three card layouts, and binding shows the one that matches type_id
 * and hides the other two.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelCollect;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.expert_studio.ActivityPostDiscussInfo;
import com.mivator.jiujiugk.ui.expert_studio.AdapterMedicalDiscussItemImage;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;
import com.mivator.jiujiugk.widget.MyPullableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentRefreshCollectList extends FragmentRefreshListBase {
    /**
     * Filled by loadData and handed to the adapter at construction; page 1 clears it and later
     * pages append to it.
     */
    private ArrayList<ModelCollect> mList;
    private AdapterCollect mAdapter;
    /**
     * Empty-state text passed to the failure handler; it is only set in the type 6 branch when
     * arguments exist, otherwise it stays null.
     */
    private String nullMsg;

    @Override
    protected void setAdapter(MyPullableRecyclerView recyclerView) {
        // Must run before loadData, because loadData dereferences mAdapter on its first line.
        mList = new ArrayList<>();
        mAdapter = new AdapterCollect(mContext, recyclerView, mList);
        mAdapter.setOnLoadmoreListener(new BaseAutoLoadMoreAdapter.OnLoadmoreListener() {
            @Override
            public void onLoadmore() {
                // The page is advanced before the request is sent; onResultFail undoes this when
                // the request fails.
                mPage++;
                loadData();
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void loadData() {
        mAdapter.showLoading(true);
        // For any mType other than 6, r stays empty and params stays null, and the request is sent
        // with them unchanged.
        String r = "";
        HashMap<String, String> params = null;
        switch (mType) {
            case 6://收藏列表
                r = "newuserinfo/collectinfo";
                params = new HashMap<>();
                Bundle bundle = getArguments();
                if (bundle != null) {
                    // Bundle.getInt returns 0 when the key is absent; the id is compared with the
                    // signed-in user's id to choose between the own-list and other-user empty
                    // messages.
                    int id = bundle.getInt("user_id");
                    params.put("look_user_id", "" + id);
                    if (id == CommonField.user.getUser_id()) {//个人中心收藏列表
                        nullMsg = "您未收藏过内容";
                    } else {
                        nullMsg = "该用户未收藏过内容";
                    }
                }
                break;
        }

        HashMap<String, String> urlParams = new HashMap<>();
        urlParams.put("r", r);
        // The page travels as a decimal string, e.g. mPage 3 becomes "3".
        urlParams.put("page", mPage + "");

        new SimpleTextRequest().get(urlParams, params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // Failure and empty-result display is delegated with the current page and nullMsg;
                // the decrement below then makes a failed page 3 leave mPage at 2, so the next
                // load-more requests 3 again, while page 1 is never lowered below 1.
                CommonMethod.autoLoadMoreHandleJsonEncode(encode, refreshLayout, mAdapter, mPage, nullMsg);
                if (mPage > 1) {
                    mPage--;
                }
            }

            @Override
            public void onResultSuccess(String result) {
                // Stops the pull-to-refresh indicator before parsing, so it finishes even when
                // parsing returns null.
                refreshLayout.refreshFinish(0);

                ModelItems<ModelCollect> modelResult = ModelItems.fromJson(result, ModelCollect.class);
                if (modelResult != null) {
                    // Page 1 is a first load or a refresh, so old rows are dropped; later pages
                    // only append.
                    if (mPage == 1) {
                        mList.clear();
                    }
                    mList.addAll(modelResult.getItems());
                    mAdapter.notifyDataChanged();

                    // Paging ends once the accumulated size equals the server's total count, e.g.
                    // count 25 reached after pages that brought 10, 10 and 5 items.
                    if (mList.size() == modelResult.getCount()) {
                        mAdapter.noMore();
                    }
                }
            }
        });
    }

    /**
     * Binds each ModelCollect into one shared row layout, choosing the tech, meeting or medical
     * section by type_id and wiring that section's click to the matching detail screen.
     */
    private class AdapterCollect extends BaseAutoLoadMoreAdapter<ModelCollect> {
        /**
         * Computed once in the constructor and applied to every meeting image in setMeet, so all
         * meeting cards share one image height.
         */
        private int mMeetImgHeight;

        public AdapterCollect(Context mContext, WrapRecyclerView wrapRecyclerView, ArrayList<ModelCollect> mData) {
            super(mContext, wrapRecyclerView, mData);
            mMeetImgHeight = CommonMethod.getCompatImgHeight(mContext, 2f);
        }

        @Override
        public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_collect, parent, false);
            return new CollectViewHolder(v);
        }

        @Override
        public int getItemHeight(RecyclerView.ViewHolder holder) {
            return 0;
        }

        @Override
        public void onBindBaseViewHolder(BaseViewHolder viewHolder, int position) {
            CollectViewHolder holder = (CollectViewHolder) viewHolder;
            final ModelCollect collect = mData.get(position);
            // Dispatch: 1 is technology, 2 is meeting, 0 is medical post; any other type_id binds
            // nothing, so a recycled holder keeps whatever it last showed.
            if (collect.getType_id() == 1) {//技术
                setTech(holder, collect);
            } else if (collect.getType_id() == 2) {//会议
                setMeet(holder, collect);
            } else if (collect.getType_id() == 0) {//医疗帖子
                setMedical(holder, collect);
            }
        }

        /**
         * 设置技术
         */
        private void setTech(CollectViewHolder holder, final ModelCollect collect) {
            // All three section visibilities are set on every bind, because holders are recycled
            // across item types and the other sections could otherwise remain visible from an
            // earlier row.
            holder.vTech.setVisibility(View.VISIBLE);
            holder.vMedical.setVisibility(View.GONE);
            holder.vMeet.setVisibility(View.GONE);

            holder.tvTechTitle.setText(collect.getTitle());
            holder.tvTechExpert.setText(collect.getName());
            holder.tvTechHospital.setText(collect.getAddress());

            // TextUtils.isEmpty treats null and "" alike, so an optional field missing in either
            // form hides its view rather than showing blank space.
            if (TextUtils.isEmpty(collect.getKeshi())) {
                holder.tvTechKeshi.setVisibility(View.GONE);
            } else {
                holder.tvTechKeshi.setVisibility(View.VISIBLE);
                holder.tvTechKeshi.setText(collect.getKeshi());
            }

            if (TextUtils.isEmpty(collect.getZhicheng())) {
                holder.tvTechZhicheng.setVisibility(View.GONE);
            } else {
                holder.tvTechZhicheng.setVisibility(View.VISIBLE);
                holder.tvTechZhicheng.setText(collect.getZhicheng());
            }

            if (TextUtils.isEmpty(collect.getJsb_type())) {
                holder.tvTechType.setVisibility(View.GONE);
            } else {
                holder.tvTechType.setVisibility(View.VISIBLE);
                holder.tvTechType.setText(collect.getJsb_type());
            }

            if (TextUtils.isEmpty(collect.getTime())) {
                holder.llTechTime.setVisibility(View.GONE);
            } else {
                holder.llTechTime.setVisibility(View.VISIBLE);
                holder.tvTechTime.setText(collect.getTime());
            }

            // Only is_hot equal to 1 shows the badge; every other value hides it.
            if (collect.getIs_hot() == 1) {//热门
                holder.ivTechState.setImageResource(R.mipmap.pic_tech_hot);
                holder.ivTechState.setVisibility(View.VISIBLE);
            } else {
                holder.ivTechState.setVisibility(View.GONE);
            }

            if (collect.getIs_end() == 1) {//过期
                holder.ivTechEnd.setVisibility(View.VISIBLE);
            } else {
                holder.ivTechEnd.setVisibility(View.GONE);
            }

            Glide.with(mContext).load(collect.getImg()).into(holder.ivTech);


            //设置点击事件
            holder.vTech.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethod.openTechnologyInfo(mContext, collect.getId());
                }
            });
        }

        /**
         * 设置会议
         */
        private void setMeet(CollectViewHolder holder, final ModelCollect collect) {
            holder.vMeet.setVisibility(View.VISIBLE);
            holder.vMedical.setVisibility(View.GONE);
            holder.vTech.setVisibility(View.GONE);
            GlideImageLoader.getInstance().displayImage(mContext, collect.getImg(), holder.ivMeet);
            holder.tvMeetTitle.setText(collect.getTitle());

            // Each optional meeting field is shown only when non-empty and explicitly hidden
            // otherwise, so a recycled row never keeps a previous meeting's text.
            if (!TextUtils.isEmpty(collect.getName())) {
                holder.llMeetChairMen.setVisibility(View.VISIBLE);
                holder.tvMeetChairmen.setText(collect.getName());
            } else {
                holder.llMeetChairMen.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(collect.getAddress())) {
                holder.tvMeetAddress.setVisibility(View.VISIBLE);
                holder.tvMeetAddress.setText(collect.getAddress());
            } else {
                holder.tvMeetAddress.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(collect.getRemarks())) {
                holder.tvMeetHint.setVisibility(View.VISIBLE);
                holder.tvMeetHint.setText(collect.getRemarks());
            } else {
                holder.tvMeetHint.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(collect.getTime())) {
                holder.tvMeetTime.setVisibility(View.VISIBLE);
                holder.tvMeetTime.setText(collect.getTime());
            } else {
                holder.tvMeetTime.setVisibility(View.GONE);
            }


            // The cast requires ivMeet's parent in item_collect to be a RelativeLayout, or it
            // throws ClassCastException; the height is then forced to mMeetImgHeight.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.ivMeet.getLayoutParams();
            params.height = mMeetImgHeight;
            holder.ivMeet.setLayoutParams(params);

            holder.vMeet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethod.openMeetingInfo(mContext, collect.getId());
                }
            });
        }

        /**
         * 设置医疗帖子(学组讨论)
         */
        private void setMedical(CollectViewHolder holder, final ModelCollect collect) {
            holder.vMedical.setVisibility(View.VISIBLE);
            holder.vTech.setVisibility(View.GONE);
            holder.vMeet.setVisibility(View.GONE);

            //头像
            GlideImageLoader.getInstance().displayCircleImage(mContext, collect.getImg(), holder.ivMedicalAvatar);

            holder.tvMedicalAuthor.setText(collect.getName());
            holder.tvMedicalTime.setText(collect.getTime());
            // Only certi_id equal to 1 shows the verified mark.
            if (collect.getCerti_id() == 1) {//认证用户
                holder.ivRenzheng.setVisibility(View.VISIBLE);
            } else {
                holder.ivRenzheng.setVisibility(View.GONE);
            }

            // Builds a profile target from the post author's id, name and image, passing 0 and ""
            // for the other two constructor arguments.
            ModelOtherUser user = new ModelOtherUser(collect.getUser_id(), 0, collect.getName(), collect.getImg(), "");
            OnUserAvatarClickListener onUserAvatarClickListener = new OnUserAvatarClickListener(user);
            // One listener instance serves both the avatar and the author name, so tapping either
            // opens the same profile.
            holder.ivMedicalAvatar.setOnClickListener(onUserAvatarClickListener);
            holder.tvMedicalAuthor.setOnClickListener(onUserAvatarClickListener);

            holder.tvMedicalTitle.setText(collect.getTitle());
            //内容部分，把图片标签替换为文字
            if (!TextUtils.isEmpty(collect.getContent())) {
                // Matches an img tag up to its first closing bracket, e.g. "a<img src='x'>b"
                // becomes "a[图片]b", and the remaining markup is rendered by Html.fromHtml.
                String regMatchTag = "<img\\b[^>]*>";
                Pattern p = Pattern.compile(regMatchTag);
                Matcher m = p.matcher(collect.getContent());
                String content = m.replaceAll("[图片]");
                holder.tvMedicalContent.setText(Html.fromHtml(content));
            } else {
                // Cleared explicitly so a recycled row does not show the previous post's content.
                holder.tvMedicalContent.setText("");
            }
            holder.tvMedicalRead.setText(collect.getRead_count() + "");
            holder.tvMedicalReply.setText(collect.getComment_count() + "");


            // A null or empty image list hides the grid entirely.
            if (collect.getImgs() != null && collect.getImgs().size() > 0) {
                holder.rvMedicalImage.setVisibility(View.VISIBLE);
                holder.rvMedicalImage.setFocusable(false);
                //初始化recyclerview
                int spanCount;
                // A single image gets one full-width column; two or more use four columns, e.g.
                // three images fill three of the four cells.
                if (collect.getImgs().size() == 1) {//只有一张图
                    spanCount = 1;
                } else {
                    spanCount = 4;
                }
                holder.rvMedicalImage.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, spanCount));
                // Only the first four images are copied into a new list, e.g. seven images show
                // indices 0 to 3.
                if (collect.getImgs().size() > 4) {//多于4张图，只显示4张
                    ArrayList<String> imgs = new ArrayList<>();
                    imgs.add(collect.getImgs().get(0));
                    imgs.add(collect.getImgs().get(1));
                    imgs.add(collect.getImgs().get(2));
                    imgs.add(collect.getImgs().get(3));
                    holder.rvMedicalImage.setAdapter(new AdapterMedicalDiscussItemImage(mContext, imgs, spanCount));
                } else {
                    holder.rvMedicalImage.setAdapter(new AdapterMedicalDiscussItemImage(mContext, collect.getImgs(), spanCount));
                }
            } else {
                holder.rvMedicalImage.setVisibility(View.GONE);
                holder.rvMedicalImage.setFocusable(false);
            }


            // Type 0 hides the tag, 1 shows "免费会诊", and 3 shows "热议"; ivMedicalPoint is hidden in
            // all three cases, and any other bl_type leaves both views as the previous bind set
            // them.
            if (collect.getBl_type() == 0) {//普通的
                holder.ivMedicalPoint.setVisibility(View.GONE);
                holder.tvMedicalType.setVisibility(View.GONE);
            } else if (collect.getBl_type() == 1) {//免费会诊
                holder.tvMedicalType.setText("免费会诊");
                holder.ivMedicalPoint.setVisibility(View.GONE);
                holder.tvMedicalType.setVisibility(View.VISIBLE);
            } else if (collect.getBl_type() == 3) {//热议
                holder.tvMedicalType.setText("热议");
                holder.ivMedicalPoint.setVisibility(View.GONE);
                holder.tvMedicalType.setVisibility(View.VISIBLE);
            }

            //监听事件
            holder.vMedical.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 3 opens the hot-discussion screen; every other type opens the post
                    // detail screen, passing -1 as the third argument.
                    if (collect.getBl_type() != 3) {
                        ActivityPostDiscussInfo.startActivityPostInfo(mContext, collect.getId(), -1);
                    } else {//热议
                        ActivityCaseDiscussHotDiscussInfo.startActivityHotDisInfo(mContext, collect.getId());
                    }
                }
            });
        }

        /**
         * 用户头像点击事件
         */
        private class OnUserAvatarClickListener implements View.OnClickListener {
            /**
             * The user is captured when the row is bound, so the tap opens the profile of the row
             * it was bound to.
             */
            private ModelOtherUser muser;

            public OnUserAvatarClickListener(ModelOtherUser user) {
                muser = user;
            }

            @Override
            public void onClick(View v) {
                ActivityUserInfo.startActivityUserInfo(mContext, muser, v);
            }
        }

        /**
         * Looks up the views of all three sections once, at creation; the bind methods then only
         * toggle visibility and fill data.
         */
        class CollectViewHolder extends BaseViewHolder {
            View vTech;
            ImageView ivTech;
            ImageView ivTechState;
            ImageView ivTechEnd;
            TextView tvTechTitle;
            TextView tvTechType;
            TextView tvTechTime;
            TextView tvTechExpert;
            TextView tvTechHospital;
            TextView tvTechKeshi;
            TextView tvTechZhicheng;
            LinearLayout llTechItem;
            LinearLayout llTechTime;
            View vMeet;
            TextView tvMeetTitle;
            TextView tvMeetChairmen;
            TextView tvMeetAddress;
            TextView tvMeetTime;
            TextView tvMeetHint;
            ImageView ivMeet;
            LinearLayout llMeetChairMen;
            View vMedical;
            ImageView ivMedicalAvatar;
            ImageView ivMedicalPoint;
            ImageView ivRenzheng;
            TextView tvMedicalAuthor;
            TextView tvMedicalTime;
            TextView tvMedicalTitle;
            TextView tvMedicalContent;
            TextView tvMedicalRead;
            TextView tvMedicalReply;
            RecyclerView rvMedicalImage;
            TextView tvMedicalType;

            public CollectViewHolder(View v) {
                super(v);

                // vTech, vMeet and vMedical are the section roots that the bind methods show and
                // hide.
                vTech = v.findViewById(R.id.rl_tech);
                ivTech = (ImageView) v.findViewById(R.id.iv_tech_item);
                ivTechState = (ImageView) v.findViewById(R.id.iv_tech_state);
                ivTechEnd = (ImageView) v.findViewById(R.id.iv_tech_end);
                tvTechTitle = (TextView) v.findViewById(R.id.tv_tech_item_title);
                tvTechType = (TextView) v.findViewById(R.id.tv_tech_item_type);
                tvTechTime = (TextView) v.findViewById(R.id.tv_tech_item_time);
                tvTechExpert = (TextView) v.findViewById(R.id.tv_tech_item_expert);
                tvTechHospital = (TextView) v.findViewById(R.id.tv_tech_item_hospital);
                tvTechKeshi = (TextView) v.findViewById(R.id.tv_tech_item_keshi);
                tvTechZhicheng = (TextView) v.findViewById(R.id.tv_tech_item_zhicheng);
                llTechItem = (LinearLayout) v.findViewById(R.id.ll_tech_item);
                llTechTime = (LinearLayout) v.findViewById(R.id.ll_tech_item_start_time);
                vMeet = v.findViewById(R.id.ll_meeting);
                tvMeetTitle = (TextView) v.findViewById(R.id.tv_meeting_title);
                tvMeetChairmen = (TextView) v.findViewById(R.id.tv_meeting_chairmen);
                tvMeetAddress = (TextView) v.findViewById(R.id.tv_meeting_address);
                tvMeetTime = (TextView) v.findViewById(R.id.tv_meeting_time);
                tvMeetHint = (TextView) v.findViewById(R.id.tv_meeting_hint);
                ivMeet = (ImageView) v.findViewById(R.id.iv_meeting);
                llMeetChairMen = (LinearLayout) v.findViewById(R.id.ll_meeting_chairmen);
                vMedical = v.findViewById(R.id.ll_medical);
                ivMedicalAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
                ivMedicalPoint = (ImageView) v.findViewById(R.id.iv_point);
                ivRenzheng = (ImageView) v.findViewById(R.id.iv_renzheng);
                tvMedicalAuthor = (TextView) v.findViewById(R.id.tv_author);
                tvMedicalTime = (TextView) v.findViewById(R.id.tv_time);
                tvMedicalTitle = (TextView) v.findViewById(R.id.tv_title);
                tvMedicalContent = (TextView) v.findViewById(R.id.tv_content);
                tvMedicalRead = (TextView) v.findViewById(R.id.tv_read);
                tvMedicalReply = (TextView) v.findViewById(R.id.tv_reply);
                rvMedicalImage = (RecyclerView) v.findViewById(R.id.rv_item_img);
                tvMedicalType = (TextView) v.findViewById(R.id.tv_free_consultation);
            }
        }
    }

}
