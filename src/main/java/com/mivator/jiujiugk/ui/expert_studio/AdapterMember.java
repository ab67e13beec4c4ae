/*
 * Shows expert-studio members as swipeable rows, with one swipe-revealed action per row depending
 * on mType and the current user's rights. With type 0, a studio manager can swipe the rows of
 * level-3 members and confirm removing them through expertstudio/memberdel. With type 1, the
 * studio's own expert can swipe any row and confirm revoking that member's admin rights through
 * expertstudio/manageedit. Both actions show a progress dialog while the request runs. On success
 * they drop the row at its bound position and refresh the whole list.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMember;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.AutoLoadMoreSwipeRecyclerAdapter;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.swipe.SimpleSwipeListener;
import com.mivator.jiujiugk.widget.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterMember extends AutoLoadMoreSwipeRecyclerAdapter<ModelMember> {

    private OnMemberClickListener mListener;

    /**
     * Row mode, fixed in the constructor: 0 for the remove action, 1 for the revoke-admin action.
     */
    private int mType;

    public AdapterMember(Context context, WrapRecyclerView recyclerView, ArrayList<ModelMember> data,int type) {
        super(context, recyclerView, data);
        mType = type;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_member, parent, false);
        return new MemberViewHolder(v);
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // Measure specs of 0 are MeasureSpec.UNSPECIFIED, so this is the row's unconstrained
        // natural height.
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, final int position) {
        MemberViewHolder holder = (MemberViewHolder) baseHolder;

        final ModelMember member = mData.get(position);
        GlideImageLoader.getInstance().displayCircleImage(mContext, member.getImg(), holder.ivAvatar);
        holder.tvName.setText(member.getName());
        holder.tvDepartment.setText(member.getKeshi());
        // The listener receives the position captured at bind time. Without one (the search
        // screen) the click goes to the item click listener.
        holder.llMemberItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onMemberClick(position);
                else if (mOnItemClickListener != null) mOnItemClickListener.onItemClick(view, position);
            }
        });
        // In type 0, swiping is enabled only for a studio manager viewing a level-3 member. Every
        // other combination disables it, so a recycled row cannot keep swiping enabled from an
        // earlier member.
        if(mType==0) {
            if (CommonField.UserIsEsManager) {
                if (member.getLevel() == 3) {
                    holder.swipeLayout.setSwipeEnabled(true);
                    holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                    // The flag stops a recycled holder from collecting another open listener on
                    // each rebind. The single listener shakes iv_operation with Tada for 500 ms
                    // after a 100 ms delay whenever the row opens.
                    if (!holder.swipeListenerAdded) holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                        @Override
                        public void onOpen(SwipeLayout layout) {
                            YoYo.with(Techniques.Tada)
                                    .duration(500)
                                    .delay(100)
                                    .playOn(layout.findViewById(R.id.iv_operation));
                        }
                    });

                    holder.swipeListenerAdded = true;
                    // The click handler is replaced on every bind, so it always captures the
                    // member and position of the current binding.
                    holder.llOperation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonMethod.getAlertDialog(mContext, "提示", "确认将 " + member.getName() + " 移出？", "确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The progress dialog stays up until either callback dismisses
                                    // it. A failure shows the server's message, or a fallback text
                                    // when no decoded response exists.
                                    final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, "处理中...");
                                    progressDialog.show();
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("member_id", member.getMember_id() + "");
                                    new SimpleTextRequest().execute("expertstudio/memberdel", params, new SimpleTextRequest.RequestCallback() {
                                        @Override
                                        public void onResultFail(ModelJsonEncode encode) {
                                            progressDialog.dismiss();
                                            CommonMethod.showToast(mContext, encode == null ? "移出失败,请稍后再试" : encode.getMsg());
                                        }

                                        @Override
                                        public void onResultSuccess(String result) {
                                            progressDialog.dismiss();
                                            // Removal uses the position captured at bind time,
                                            // then redraws the whole list rather than a single
                                            // row.
                                            mData.remove(position);
                                            notifyDataChanged();
                                        }
                                    });
                                }
                            }, "取消",null).show();
                        }
                    });

                    // Hands the row and its position to the base class's mItemManger.
                    mItemManger.bind(holder.itemView, position);
                } else
                    holder.swipeLayout.setSwipeEnabled(false);
            } else
                holder.swipeLayout.setSwipeEnabled(false);
        }else if(mType==1){
            // In type 1, only the logged-in user whose id equals CurrentExpertStudioExpertId may
            // swipe. On this path the operation text is set to the revoke label.
            if(CommonField.user.getUser_id()==CommonField.CurrentExpertStudioExpertId) {
                holder.tvOperation.setText("取消管理员权限");
                holder.swipeLayout.setSwipeEnabled(true);
                holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                if (!holder.swipeListenerAdded) holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                        YoYo.with(Techniques.Tada)
                                .duration(500)
                                .delay(100)
                                .playOn(layout.findViewById(R.id.iv_operation));
                    }
                });

                holder.swipeListenerAdded = true;
                holder.llOperation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonMethod.getAlertDialog(mContext, "提示", "确认将 " + member.getName() + " 取消管理员权限？", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, "处理中...");
                                progressDialog.show();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("member_id", member.getMember_id() + "");
                                params.put("edit_type", "0");
                                new SimpleTextRequest().execute("expertstudio/manageedit", params, new SimpleTextRequest.RequestCallback() {
                                    @Override
                                    public void onResultFail(ModelJsonEncode encode) {
                                        progressDialog.dismiss();
                                        CommonMethod.showToast(mContext, encode == null ? "取消权限失败,请稍后再试" : encode.getMsg());
                                    }

                                    @Override
                                    public void onResultSuccess(String result) {
                                        progressDialog.dismiss();
                                        // On success the member leaves this list, removed by bound
                                        // position just as on the type-0 path.
                                        mData.remove(position);
                                        notifyDataChanged();
                                    }
                                });
                            }
                        }, "取消",null).show();
                    }
                });

                mItemManger.bind(holder.itemView, position);
            }else
                holder.swipeLayout.setSwipeEnabled(false);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Returns the same id the holder looks up as swipeLayout, whatever the position.
        return R.id.swipe;
    }

    public void setOnMemberClickListener(OnMemberClickListener l) {
        mListener = l;
    }

    /**
     * Row-tap callback that receives only the bound position. It takes precedence over
     * mOnItemClickListener.
     */
    public interface OnMemberClickListener {
        void onMemberClick(int position);
    }


    /**
     * swipeListenerAdded starts false for each new holder and stays true once the open-animation
     * listener has been attached.
     */
    private class MemberViewHolder extends BaseViewHolder {
        SwipeLayout swipeLayout;
        LinearLayout llMemberItem;
        ImageView ivAvatar;
        TextView tvName, tvDepartment, tvOperation;
        ImageView ivOperation;
        LinearLayout llOperation;
        boolean swipeListenerAdded;

        public MemberViewHolder(View v) {
            super(v);

            this.swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe);
            this.llMemberItem = (LinearLayout) v.findViewById(R.id.ll_member_item);
            this.ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
            this.tvName = (TextView) v.findViewById(R.id.tv_name);
            this.tvDepartment = (TextView) v.findViewById(R.id.tv_department);
            this.tvOperation = (TextView)v.findViewById(R.id.tv_operation);
            this.ivOperation = (ImageView) v.findViewById(R.id.iv_operation);
            this.llOperation = (LinearLayout) v.findViewById(R.id.ll_operation);
        }
    }

}
