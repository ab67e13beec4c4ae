/*
 * Builds the list rows for the follow-up periods of one medical record, drawing each period's
 * status, time and adverse-event text into the follow-up half of the shared item_follow_up layout.
 * setMedical supplies the record the periods belong to; the phone and adverse-event menu actions
 * read it, so it must be set before those menu items are tapped. Each row's menu button opens a
 * three-entry DropdownMenu for phone follow-up, invitation sharing and adverse events, and a row
 * tap is forwarded with its position to the listener registered through
 * setOnFollowUpItemClickListener.
 */
package com.mivator.jiujiugk.ui.follow_up;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelFollowUp;
import com.mivator.jiujiugk.bean.ModelFollowUpMedical;
import com.mivator.jiujiugk.bean.ModelMenu;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.widget.DropdownMenu;

import java.util.ArrayList;

/**
 * Row adapter whose paging and holder plumbing come from BaseAutoLoadMoreAdapter, with mData and
 * mContext inherited from it.
 */
public class AdapterFollowUp extends BaseAutoLoadMoreAdapter<ModelFollowUp> {

    //数据项类型
    public static final int TYPE_MEDICAL = 0;
    public static final int TYPE_FOLLOWUP = 1;

    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnFollowUpItemClickListener mClickListener;
    //病历信息
    private ModelFollowUpMedical mMedical;
    //弹出菜单列表
    private ArrayList<ModelMenu> mMenuList;

    public AdapterFollowUp(Context context, WrapRecyclerView listView, ArrayList<ModelFollowUp> data) {
        super(context, listView, data);
        initMenuList();
    }

    //初始化下拉菜单列表
    private void initMenuList() {
        // The add order below fixes the indexes 0, 1 and 2 that onItemClick tests, so reordering
        // here changes which action each entry runs.
        mMenuList = new ArrayList<>();
        ModelMenu menuPhone = new ModelMenu();
        menuPhone.setImg(R.mipmap.ic_phone_b);
        menuPhone.setText("电话随访");
        ModelMenu menuInvite = new ModelMenu();
        menuInvite.setImg(R.mipmap.ic_share_green);
        menuInvite.setText("邀请随访");
        ModelMenu menuEvent = new ModelMenu();
        menuEvent.setImg(R.mipmap.ic_list);
        menuEvent.setText("不良事件");
        mMenuList.add(menuPhone);
        mMenuList.add(menuInvite);
        mMenuList.add(menuEvent);
    }

    public void setMedical(ModelFollowUpMedical medical) {
        mMedical = medical;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_follow_up, parent, false);
        return new FollowUpViewHolder(v);
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // Measuring with spec 0 (UNSPECIFIED) lets the row take its natural height without a
        // parent constraint, and that height is reported back to the base adapter.
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        final FollowUpViewHolder fHolder = (FollowUpViewHolder) holder;
        // The layout holds both a medical-record section and a follow-up section; both
        // visibilities are reset on every bind because recycled holders keep their last state.
        fHolder.ll_medicalRecode.setVisibility(View.GONE);
        fHolder.ll_followUp.setVisibility(View.VISIBLE);

        //获取对象
        final ModelFollowUp followUp = mData.get(position);
        if (followUp != null) {
            fHolder.tv_followUpType.setText(followUp.getTitle());
            // the_over == 1 is treated as done: the state view is selected and the survey time is
            // shown.
            if (followUp.getThe_over() == 1) {
                //已随访
                fHolder.v_followUpState.setSelected(true);
                fHolder.tv_followUpTime.setText(followUp.getSurvey_at());
            } else {
                //未随访
                fHolder.v_followUpState.setSelected(false);
                // Not-done rows are further split by point: point 0 sets the activated state, any
                // other value clears it, giving the state view three possible looks.
                if (followUp.getPoint() == 0) {
                    fHolder.v_followUpState.setActivated(true);
                } else {
                    fHolder.v_followUpState.setActivated(false);
                }
                fHolder.tv_followUpTime.setText("未调查");
            }
            fHolder.tv_followUpAdverse.setText(followUp.getDescribe());

            //菜单按钮
            fHolder.iv_menu_followUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DropdownMenu menu = new DropdownMenu.Builder(mContext)
                            .setMenuItem(mMenuList)
                            .setTextColor(Color.WHITE)
                            .setWidth(400)
                            .setOnItemClickListener(new DropdownMenu.OnMenuItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Indexes follow the add order in initMenuList.
                                    if (position == 0) {
                                        //打电话
                                        if (followUp.getThe_over() == 1) {
                                            CommonMethod.showToast(mContext, "该阶段随访已完成");
                                        } else {
                                            if (!TextUtils.isEmpty(mMedical.getMobile())) {
                                                // ACTION_DIAL opens the dialer with the number
                                                // filled in; the user still has to place the call.
                                                Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mMedical.getMobile()));
                                                mContext.startActivity(phoneIntent);
                                            } else {
                                                CommonMethod.showToast(mContext, "获取电话失败，请返回重试");
                                            }
                                        }
                                    } else if (position == 1) {
                                        //邀请随访
                                        if (followUp.getThe_over() == 1) {
                                            CommonMethod.showToast(mContext, "该阶段随访已完成");
                                        } else {
                                            // The cast requires the adapter to have been built
                                            // with an Activity context, or a ClassCastException is
                                            // thrown here.
                                            CommonMethod.share((Activity) mContext
                                                    , followUp.getShare_title()
                                                    , ActivityFollowUpInfo.getFollowUpUrl(followUp)
                                                    , followUp.getShare_img());
                                        }
                                    } else if (position == 2) {
                                        //不良事件
                                        ArrayList<ModelFollowUp> mList = new ArrayList<>();
                                        // Only completed periods of the whole record are gathered,
                                        // and at least one is needed before adverse events can be
                                        // opened.
                                        for (ModelFollowUp period : mMedical.getDatas()) {
                                            if (period.getThe_over() == 1) {
                                                mList.add(period);
                                            }
                                        }
                                        if (mList.size() <= 0) {
                                            CommonMethod.showToast(mContext, "请先完成一个随访，再添加不良事件");
                                        } else {
                                            Intent intent = new Intent(mContext, ActivityAdverseEventList.class);
                                            intent.putExtra("id", followUp.getWc_user_id());
                                            // The list goes as a Serializable extra, so its
                                            // elements must be serializable for the Intent to be
                                            // delivered.
                                            intent.putExtra("periods", mList);
                                            mContext.startActivity(intent);
                                        }
                                    }
                                }
                            })
                            .create();
                    // The menu's right edge is placed at the icon's horizontal center, just below
                    // the icon; e.g. icon x 900, icon width 60, menu width 400 gives 900 - 400 +
                    // 30 = 530, so the right edge lands at 930.
                    int[] position = new int[2];
                    v.getLocationOnScreen(position);
                    menu.showAtLocation(v, Gravity.NO_GRAVITY
                            , position[0] - menu.getWidth() + v.getWidth() / 2
                            , position[1] + v.getMeasuredHeight());
                }
            });

            //数据项点击事件
            fHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        // position is the value captured at bind time.
                        mClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    public void setOnFollowUpItemClickListener(OnFollowUpItemClickListener listener) {
        mClickListener = listener;
    }

    //随访信息view管理器
    public class FollowUpViewHolder extends BaseViewHolder {
        LinearLayout ll_medicalRecode;
        LinearLayout ll_followUp;
        View v_followUpState;
        TextView tv_followUpType;
        TextView tv_followUpTime;
        TextView tv_followUpAdverse;
        LinearLayout ll_adverseState;
        TextView tv_adverseState;
        ImageView iv_menu_followUp;

        public FollowUpViewHolder(View itemView) {
            super(itemView);
            ll_medicalRecode = (LinearLayout) itemView.findViewById(R.id.ll_medical_record);
            ll_followUp = (LinearLayout) itemView.findViewById(R.id.ll_follow_up);

            //随访数据相关控件
            v_followUpState = itemView.findViewById(R.id.v_follow_up_state);
            tv_followUpType = (TextView) itemView.findViewById(R.id.tv_follow_up_type);
            tv_followUpTime = (TextView) itemView.findViewById(R.id.tv_follow_up_time);
            tv_followUpAdverse = (TextView) itemView.findViewById(R.id.tv_follow_up_adverse);
            ll_adverseState = (LinearLayout) itemView.findViewById(R.id.ll_adverse_state);
            tv_adverseState = (TextView) itemView.findViewById(R.id.tv_adverse_state);
            iv_menu_followUp = (ImageView) itemView.findViewById(R.id.iv_menu_follow_up);
        }
    }

    /**
     * 数据项点击事件接口
     */
    public interface OnFollowUpItemClickListener {
        void onItemClick(View v, int position);
    }
}
