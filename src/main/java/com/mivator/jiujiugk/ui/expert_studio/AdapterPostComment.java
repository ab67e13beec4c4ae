/*
 * Binds comment rows in an auto-loading list. Each row shows the author's avatar, name, time and
 * text, an optional four-column grid of attached images, an optional preview of the newest reply
 * with a reply count, and a like button. Rows are read by position from the base class's mData.
 * Tapping like sends the toggle to the server and, without waiting for the reply, updates the list
 * item and the button at once. Tapping the reply preview opens the comment detail screen.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelComment;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.bean.ModelPostImg;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.OnUserAvatarClickListener;
import com.mivator.jiujiugk.widget.RecyclerViewDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterPostComment extends BaseAutoLoadMoreAdapter<ModelComment> {

    public AdapterPostComment(Context context, WrapRecyclerView recyclerView, ArrayList<ModelComment> list) {
        super(context, recyclerView, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ReplyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // Measuring with UNSPECIFIED in both directions gives the row's natural height for its
        // current content, independent of the parent's bounds.
        holder.itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, final int position) {
        final ReplyViewHolder holder = (ReplyViewHolder) baseHolder;

        final ModelComment comment = mData.get(position);
        if (comment != null) {
            GlideImageLoader.getInstance().displayCircleImage(mContext, comment.getIssuer_img(), holder.ivAvatar);
            holder.tvName.setText(comment.getIssuer());
            holder.tvTime.setText(comment.getTime());

            // Builds a user from the comment author's fields so that tapping the avatar and name
            // block goes through the shared avatar listener for that author; the last field is
            // passed empty.
            ModelOtherUser user = new ModelOtherUser(comment.getUser_id(),
                    comment.getCerti_id(), comment.getIssuer(), comment.getIssuer_img(), "");

            OnUserAvatarClickListener avatarClickListener = new OnUserAvatarClickListener(mContext, user);

            holder.llUserInfo.setOnClickListener(avatarClickListener);

            holder.tvComment.setText(comment.getContent());

            // The image grid is shown only when the comment has small images; each small image is
            // paired with the big image at the same index, so getBig_img() must hold at least as
            // many entries as getImg(). For example, 3 small images produce 3 ModelPostImg items.
            if (comment.getImg() != null && comment.getImg().size() > 0) {
                holder.rvImgs.setVisibility(View.VISIBLE);
                // A new layout manager and adapter are set on every bind, so a recycled row never
                // keeps the previous comment's images.
                holder.rvImgs.setLayoutManager(new GridLayoutManager(mContext, 4));
                ArrayList<ModelPostImg> list = new ArrayList<>();
                ModelPostImg postImg;
                for (int i = 0; i < comment.getImg().size(); i++) {
                    postImg = new ModelPostImg();
                    postImg.setBig_img(comment.getBig_img().get(i));
                    postImg.setSmall_img(comment.getImg().get(i));
                    list.add(postImg);
                }
                holder.rvImgs.setAdapter(new AdapterCommentImg(mContext, list, 46, 8));

                // Turning off focus on the nested grid keeps it from taking focus away from the
                // outer list.
                holder.rvImgs.setFocusable(false);
            } else {
                holder.rvImgs.setVisibility(View.GONE);
            }

            // The reply preview appears only when both the reply author and the reply text are
            // non-empty. Only the author part is colored: for author "abc" and text "ok", the
            // string "abc: ok" gets the theme color on characters 0 to 2.
            if (!TextUtils.isEmpty(comment.getIssuer_two()) && !TextUtils.isEmpty(comment.getContent_two())) {
                SpannableString spString = new SpannableString(comment.getIssuer_two() + ": " + comment.getContent_two());
                spString.setSpan(new ForegroundColorSpan(CommonMethod.getColor(mContext, R.color.color_theme)), 0, comment.getIssuer_two().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvNewRely.setText(spString);
                holder.llNewReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCommentInfo.startActivityCommentInfo(mContext, position, comment, 0);
                    }
                });

                // The all-replies link shows only for more than one reply, since a single reply is
                // already shown in the preview; a count of 5 gives "共5条回复 >".
                if (comment.getReply_count() > 1) {
                    holder.tvAllReply.setText("共" + comment.getReply_count() + "条回复 >");
                    holder.tvAllReply.setVisibility(View.VISIBLE);
                } else {
                    holder.tvAllReply.setVisibility(View.GONE);
                }

                holder.llNewReply.setVisibility(View.VISIBLE);
            } else {
                holder.llNewReply.setVisibility(View.GONE);
            }

            //前端点赞
            setThumbsUp(comment.getPraise(), comment.getIs_praise(), holder.llThumbsUp, holder.ivThumbsUp, holder.tvThumbsUp);
            holder.llThumbsUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the network check fails, neither the server nor the local state is
                    // touched.
                    if (CommonMethod.checkNetwork(mContext)) {
                        // The target state flips from the current flag: 0 becomes 1 and any other
                        // value becomes 0. Because comment is the same object that doThumbsUp
                        // updates through mData.get(position), a second tap reads the new count
                        // and flag and toggles back, as long as the item at that position has not
                        // been replaced.
                        doThumbsUp(comment.getId());
                        doThumbsUp(position, comment.getPraise(), holder.llThumbsUp, holder.ivThumbsUp, holder.tvThumbsUp,
                                comment.getIs_praise() == 0 ? 1 : 0);
                    }
                }
            });
        }
    }

    /**
     * Liking adds one to the count, and unliking subtracts one but never goes below zero; for
     * example, a count of 0 being unliked stays 0. The list item is updated first so that later
     * binds redraw the new state.
     */
    private void doThumbsUp(int position, int praise, View llThumbsUp, ImageView ivThumbsUp, TextView tvThumbsUp, int is_praise) {
        int num;
        if (is_praise == 1) {
            num = praise + 1;
            mData.get(position).setPraise(num);
            mData.get(position).setIs_praise(1);
        } else {
            num = praise - 1;
            num = num < 0 ? 0 : num;
            mData.get(position).setPraise(num);
            mData.get(position).setIs_praise(0);
        }
        setThumbsUp(num, is_praise, llThumbsUp, ivThumbsUp, tvThumbsUp);
    }

    /**
     * Posts the comment id as discuss_id to the praise endpoint. On failure it shows the server's
     * message, or a default message when there is no parsed response; on success it reads
     * is_praise, and a JSON error is only printed.
     */
    private void doThumbsUp(int id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("discuss_id", "" + id);
        (new SimpleTextRequest())
                .execute("expertstudiodiscuss/praise", params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode modelJsonEncode) {
                        CommonMethod.showToast(mContext, modelJsonEncode == null ? "处理失败，请稍后再试" : modelJsonEncode.getMsg());
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        try {
                            new JSONObject(result).getInt("is_praise");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A count of zero or less shows blank text. State 0 shows the gray, unselected icon, and any
     * other value selects the button, switches to the active icon and plays a pulse.
     */
    private void setThumbsUp(int num, int is_praise, View thumbsUpAll, ImageView ivThumbsUp, TextView tvThumbsUp) {
        if (num > 0) {
            tvThumbsUp.setText(num + "");
        } else {
            tvThumbsUp.setText("");
        }

        if (is_praise == 0) {
            thumbsUpAll.setSelected(false);
            ivThumbsUp.setImageResource(R.mipmap.ic_praise_u);
            tvThumbsUp.setTextColor(CommonMethod.getColor(mContext, R.color.color_text_gray));
        } else {
            thumbsUpAll.setSelected(true);
            // Scales around the icon's center from 1 to 1.5 over 200 ms, then repeats once in
            // reverse, so the icon grows and shrinks back in 400 ms in total.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(200);
            scaleAnimation.setRepeatMode(Animation.REVERSE);
            scaleAnimation.setRepeatCount(1);
            // setAnimation attaches the animation to run when the view is next drawn; since
            // setThumbsUp also runs on every bind, rows that are already liked play the pulse when
            // they are bound.
            ivThumbsUp.setAnimation(scaleAnimation);
            ivThumbsUp.setImageResource(R.mipmap.ic_praise_a);
            tvThumbsUp.setTextColor(CommonMethod.getColor(mContext, R.color.color_theme));
        }
    }

    /**
     * Looks up the row's views once per holder; the spacing decoration is added here rather than
     * in bind, so rebinding never stacks decorations on the image grid.
     */
    private class ReplyViewHolder extends BaseViewHolder {

        ImageView ivAvatar;
        TextView tvName, tvTime, tvComment, tvThumbsUp, tvReplayCount, tvNewRely, tvAllReply;
        ImageView ivThumbsUp;
        View llThumbsUp, llReplyCount, llUserInfo;
        RecyclerView rvImgs;
        LinearLayout llNewReply;

        public ReplyViewHolder(View v) {
            super(v);
            ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvComment = (TextView) v.findViewById(R.id.tv_comment);
            rvImgs = (RecyclerView) v.findViewById(R.id.rv_comment);
            rvImgs.addItemDecoration(new RecyclerViewDecoration(2, -1, 2));

            tvThumbsUp = (TextView) v.findViewById(R.id.tv_thumbs_up);
            tvReplayCount = (TextView) v.findViewById(R.id.tv_reply_count);

            ivThumbsUp = (ImageView) v.findViewById(R.id.iv_thumbs_up);

            llThumbsUp = v.findViewById(R.id.ll_thumbs_up);
            llReplyCount = v.findViewById(R.id.ll_reply_count);
            llUserInfo = v.findViewById(R.id.ll_user_info);
            llNewReply = (LinearLayout) v.findViewById(R.id.ll_new_reply);
            tvNewRely = (TextView) v.findViewById(R.id.tv_new_reply);
            tvAllReply = (TextView) v.findViewById(R.id.tv_all_reply);
        }
    }
}
