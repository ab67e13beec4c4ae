/*
 * Binds a list of replies to rows of item_reply_third, showing each issuer's circular avatar,
 * name, time and content, plus an optional second name when the reply targets someone. The avatar
 * and first name open that user's profile through one shared listener. The reply button opens
 * ActivitySendComment with the parent comment position given to the constructor.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.bean.ModelReply;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.OnUserAvatarClickListener;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;

import java.util.ArrayList;

public class AdapterReply extends RecyclerViewBaseAdapter<ModelReply> {
    /**
     * Position of the parent comment, fixed for the whole adapter and forwarded unchanged by every
     * row's reply button.
     */
    private int mCommentPosition;

    public AdapterReply(Context context, ArrayList<ModelReply> data, int position) {
        super(context, data);
        mCommentPosition = position;
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        return new ReplyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_reply_third, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(BaseViewHolder baseHolder, int position) {
        ReplyViewHolder holder = (ReplyViewHolder) baseHolder;
        final ModelReply reply = mData.get(position);
        // A null entry skips all binding, so the recycled row keeps whatever it showed for its
        // previous reply.
        if (reply != null) {
            GlideImageLoader.getInstance().displayCircleImage(mContext, reply.getIssuer_three_img(), holder.ivAvatar);
            holder.tvName1.setText(reply.getIssuer_three());

            // The profile model is built from the reply's own user id, certification id, name and
            // avatar, with an empty final field.
            ModelOtherUser user = new ModelOtherUser(reply.getUser_id(), reply.getCerti_id(), reply.getIssuer_three(), reply.getIssuer_three_img(), "");
            OnUserAvatarClickListener avatarClickListener = new OnUserAvatarClickListener(mContext, user);
            holder.ivAvatar.setOnClickListener(avatarClickListener);
            holder.tvName1.setOnClickListener(avatarClickListener);
            // Both branches set visibility because rows are recycled; without the VISIBLE branch,
            // a row hidden for one reply would stay hidden for a later reply that has a target
            // name.
            if (TextUtils.isEmpty(reply.getIssuer())) {
                holder.tvReplyText.setVisibility(View.GONE);
                holder.tvName2.setVisibility(View.GONE);
            } else {
                holder.tvReplyText.setVisibility(View.VISIBLE);
                holder.tvName2.setVisibility(View.VISIBLE);
                holder.tvName2.setText(reply.getIssuer());
            }
            holder.tvTime.setText(reply.getTime());
            holder.tvReplyContent.setText(reply.getContent());

            holder.tvReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text passed is "回复" followed by the issuer's name; the two 4 arguments
                    // are passed through as given.
                    ActivitySendComment.startActivitySendComment(mContext, mCommentPosition, 4, reply.getId(), "回复" + reply.getIssuer_three(), reply.getIssuer_three(), 4);
                }
            });

        }
    }

    /**
     * Looks up each row's views once, when the row is inflated, so that binding only sets text,
     * images and listeners.
     */
    private class ReplyViewHolder extends BaseViewHolder {
        ImageView ivAvatar;
        TextView tvName1;
        TextView tvName2;
        TextView tvTime;
        TextView tvReplyContent;
        TextView tvReply;
        TextView tvReplyText;

        ReplyViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvName1 = (TextView) itemView.findViewById(R.id.tv_name_01);
            tvName2 = (TextView) itemView.findViewById(R.id.tv_name_02);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvReplyContent = (TextView) itemView.findViewById(R.id.tv_reply_content);
            tvReply = (TextView) itemView.findViewById(R.id.tv_reply_thrid);
            tvReplyText = (TextView) itemView.findViewById(R.id.tv_reply_text);
        }
    }
}
