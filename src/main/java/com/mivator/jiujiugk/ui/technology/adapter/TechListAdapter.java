/*
 * Shows technology items in a load-more RecyclerView, each row carrying an overlay mask. Binding
 * runs from onBindBaseViewHolder into handleListViewHolder, which fills the row, passes the mask
 * to the base class's bind, resets the mask to invisible and then wires the listeners. A tap
 * notifies the listener and calls hideMask. A long press sizes the mask to the row, shows it and
 * animates its collect and share buttons, which forward their own callbacks. An adapter type of 3
 * drops the long press and mask handlers and toggles a state strip from each item's check flag.
 */
package com.mivator.jiujiugk.ui.technology.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelTechnology;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.widget.BaseMaskAutoLoadMoreAdapter;

import java.util.ArrayList;

public class TechListAdapter extends BaseMaskAutoLoadMoreAdapter<ModelTechnology> {

    /**
     * The listener is optional and every click path checks it for null. The mask buttons close the
     * mask only when a listener exists.
     */
    private OnTechItemClickListener mOnTechItemClickListener;

    /**
     * 3 is the only value the code tests. It turns off the long-press mask and enables the llState
     * toggle.
     */
    private int mAdapterType;//适配器类型

    public TechListAdapter(Context context, WrapRecyclerView mRecyclerView, ArrayList<ModelTechnology> data, int adapterType){
        super(context,mRecyclerView,data);
        this.mAdapterType = adapterType;
    }

    public void setOnTechItemClickListener(OnTechItemClickListener onTechItemClickListener) {
        this.mOnTechItemClickListener = onTechItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new MyListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_technology, parent, false));
    }

    /**
     * measure(0,0) uses UNSPECIFIED specs, so the height reported to the base adapter is the row's
     * natural height.
     */
    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        holder.itemView.measure(0,0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        handleListViewHolder(holder,position);
    }

    // 处理ListView的逻辑
    private void handleListViewHolder(BaseViewHolder holder, int position) {
        final MyListViewHolder myHolder = (MyListViewHolder) holder;
        // Every row's mask is handed to the base class's bind on each bind, before the mask is
        // reset to INVISIBLE further down.
        bind(myHolder.ll_mask);
        final ModelTechnology model = mData.get(position);
        myHolder.tv_title.setText(model.getTitle());
        myHolder.tv_expert.setText(model.getDoctor_name());
        myHolder.tv_hospital.setText(model.getHospital());

        // Each optional field (keshi, zhicheng, type, start time) is hidden when null or empty and
        // shown otherwise. Both branches set visibility because a recycled holder keeps the
        // previous row's state.
        if(TextUtils.isEmpty(model.getKeshi())){
            myHolder.tv_keshi.setVisibility(View.GONE);
        }else {
            myHolder.tv_keshi.setVisibility(View.VISIBLE);
            myHolder.tv_keshi.setText(model.getKeshi());
        }
        if(TextUtils.isEmpty(model.getZhicheng())){
            myHolder.tv_zhicheng.setVisibility(View.GONE);
        }else {
            myHolder.tv_zhicheng.setVisibility(View.VISIBLE);
            myHolder.tv_zhicheng.setText(model.getZhicheng());
        }
        if(TextUtils.isEmpty(model.getType())){
            myHolder.tv_type.setVisibility(View.GONE);
        }else {
            myHolder.tv_type.setVisibility(View.VISIBLE);
            myHolder.tv_type.setText(model.getType());
        }
        if(TextUtils.isEmpty(model.getStart_time())){
            myHolder.ll_time.setVisibility(View.GONE);
        }else {
            myHolder.ll_time.setVisibility(View.VISIBLE);
            myHolder.tv_time.setText(model.getStart_time());
        }
        // A collect flag of 0 shows 收藏; any other value, such as 1, shows 取消.
        if (model.getCollect() == 0) {
            myHolder.tv_collect.setText("收藏");
        } else {
            myHolder.tv_collect.setText("取消");
        }
        if(model.getIs_hot() == 1){
            myHolder.ivState.setImageResource(R.mipmap.pic_tech_hot);
            myHolder.ivState.setVisibility(View.VISIBLE);
        }else {
            myHolder.ivState.setVisibility(View.GONE);
        }
        if(model.getIs_end() == 1){
            myHolder.ivEnd.setVisibility(View.VISIBLE);
        }else {
            myHolder.ivEnd.setVisibility(View.GONE);
        }

        // When the type is not 3, llState's visibility is never touched here and keeps whatever
        // the layout gave it.
        if(mAdapterType == 3){
            if(model.getIs_check() == 1){
                myHolder.llState.setVisibility(View.GONE);
            }else {
                myHolder.llState.setVisibility(View.VISIBLE);
            }
        }

        Glide.with(mContext).load(model.getSmall_img()).into(myHolder.iv_tech);
        // The mask is reset on every bind, so a recycled holder does not show a mask opened on an
        // earlier row.
        myHolder.ll_mask.setVisibility(View.INVISIBLE);
        // Listeners are set again on every bind and capture this bind's position, so callbacks
        // report the position the row had when it was last bound.
        setViewHolderOnClickListener(myHolder, position);
    }

    // 设置View的长按和点击事件
    private void setViewHolderOnClickListener(final MyListViewHolder myHolder, final int position) {
        myHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnTechItemClickListener != null){
                    mOnTechItemClickListener.onTechItemClick(v, position);
                }
                hideMask();
            }
        });

        // For type 3 only the row click is wired. The long-press, mask and button listeners are
        // never set, so the mask cannot be opened.
        if(mAdapterType == 3){
            return;
        }

        myHolder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                handleMaskHeight(myHolder); // 处理蒙版的高度
                setMaskViewShow(myHolder.ll_mask); // 设置当前蒙版显示
                // Both mask buttons animate for 500 ms: collect fades in moving up, share fades in
                // moving down.
                YoYo.with(Techniques.FadeInUp).duration(500).playOn(myHolder.btn_collect);
                YoYo.with(Techniques.FadeInDown).duration(500).playOn(myHolder.btn_share);
                // Returning true consumes the long press, so the ordinary row click does not also
                // fire.
                return true;
            }
        });


        // 长按条目后，蒙版页面的监听事件
        myHolder.ll_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the mask itself dismisses it with GONE, while binding resets it to
                // INVISIBLE.
                myHolder.ll_mask.setVisibility(View.GONE);
            }
        });

        // 收藏按钮被点击后的事件处理
        myHolder.btn_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnTechItemClickListener != null){
                    mOnTechItemClickListener.onCollectClick(v, position);
                    myHolder.ll_mask.setVisibility(View.GONE);
                }
            }
        });

        myHolder.btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(mOnTechItemClickListener != null){
                   mOnTechItemClickListener.onSignUpClick(v, position);
                   myHolder.ll_mask.setVisibility(View.GONE);
               }
            }
        });
    }

    // 处理蒙版的新高度
    private void handleMaskHeight(MyListViewHolder holder) {
        android.widget.RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ll_mask.getLayoutParams();
        // The mask takes the row's current laid-out height; a 240 px row gives a 240 px mask. The
        // cast requires the mask's parent to be a RelativeLayout.
        layoutParams.height = holder.ll_item.getHeight();
        holder.ll_mask.setLayoutParams(layoutParams);
    }

    private void showMask() {

    }

    /**
     * btn_collect and btn_share are LinearLayouts inside ll_mask that act as buttons.
     */
    private class MyListViewHolder extends BaseViewHolder{
        ImageView iv_tech, ivState, ivEnd;
        TextView tv_title, tv_type, tv_time, tv_expert, tv_hospital, tv_keshi, tv_zhicheng,tv_collect;
        LinearLayout llState, ll_item, ll_mask, btn_collect, btn_share, ll_time;
        MyListViewHolder(View v){
            super(v);
            iv_tech = (ImageView) v.findViewById(R.id.iv_tech_item);
            ivState = (ImageView) v.findViewById(R.id.iv_tech_state);
            ivEnd = (ImageView) v.findViewById(R.id.iv_tech_end);
            tv_title = (TextView) v.findViewById(R.id.tv_tech_item_title);
            tv_type = (TextView) v.findViewById(R.id.tv_tech_item_type);
            tv_time = (TextView) v.findViewById(R.id.tv_tech_item_time);
            tv_expert = (TextView) v.findViewById(R.id.tv_tech_item_expert);
            tv_hospital = (TextView) v.findViewById(R.id.tv_tech_item_hospital);
            tv_keshi = (TextView) v.findViewById(R.id.tv_tech_item_keshi);
            tv_zhicheng = (TextView) v.findViewById(R.id.tv_tech_item_zhicheng);
            ll_item = (LinearLayout) v.findViewById(R.id.ll_tech_item);
            ll_mask = (LinearLayout) v.findViewById(R.id.rl_tech_item_mask);
            btn_collect = (LinearLayout) v.findViewById(R.id.btn_tech_item_collect);
            btn_share = (LinearLayout) v.findViewById(R.id.btn_tech_item_share);
            ll_time = (LinearLayout) v.findViewById(R.id.ll_tech_item_start_time);
            tv_collect = (TextView)v.findViewById(R.id.tv_collect);
            llState = (LinearLayout) v.findViewById(R.id.ll_state);
        }
    }

    /**
     * Each callback receives the clicked view and the position captured at bind time.
     * onSignUpClick is fired by the share button, btn_share.
     */
    public interface OnTechItemClickListener{
        void onTechItemClick(View view, int position);
        void onCollectClick(View view, int position);
        void onSignUpClick(View view, int position);
    }
}
