/*
 * Binds discussion posts into list rows. Each row has the author, time, badges, a plain-text
 * content preview, read and reply counts, and a small image grid. Tapping the avatar block opens
 * that user through OnUserAvatarClickListener. Tapping the row opens a detail screen chosen by
 * type_id, bumps the locally held read count and rebinds the row.
 */
package com.mivator.jiujiugk.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.ActivityCaseDiscussHotDiscussInfo;
import com.mivator.jiujiugk.ui.common.OnUserAvatarClickListener;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;
import com.mivator.jiujiugk.ui.expert_studio.ActivityPostDiscussInfo;
import com.mivator.jiujiugk.ui.expert_studio.AdapterMedicalDiscussItemImage;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

class AdapterHomePost extends RecyclerViewBaseAdapter<ModelMedicalDiscuss> {

    public AdapterHomePost(Context context, ArrayList<ModelMedicalDiscuss> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        return new PostViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_medical_discuss, parent, false));
    }

    @Override
    public void onBaseBindViewHolder(final BaseViewHolder baseHolder, final int position) {
        PostViewHolder holder = (PostViewHolder) baseHolder;
        final ModelMedicalDiscuss discuss = mData.get(position);

        GlideImageLoader.getInstance().displayCircleImage(mContext, discuss.getUser_img(), holder.ivAvatar);
        holder.tvAuthor.setText(discuss.getUser_name());

        //点击头像事件
        ModelOtherUser otherUser = new ModelOtherUser(discuss.getUser_id(), discuss.getCerti_id(), discuss.getUser_name(), discuss.getUser_img(), discuss.getJob_title());
        OnUserAvatarClickListener onUserAvatarClickListener = new OnUserAvatarClickListener(mContext, otherUser);
        holder.llUserInfo.setOnClickListener(onUserAvatarClickListener);

        holder.tvTime.setText(discuss.getTime());
        // The divider line is always hidden in this list.
        holder.viewLine.setVisibility(View.GONE);
        // Each badge is shown only when its flag equals 1, and both branches reset visibility for
        // reused holders.
        if (discuss.getIs_essence() == 1) {
            holder.ivFine.setVisibility(View.VISIBLE);
        } else {
            holder.ivFine.setVisibility(View.GONE);
        }

        if (discuss.getIs_up() == 1) {
            holder.ivTop.setVisibility(View.VISIBLE);
        } else {
            holder.ivTop.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(discuss.getTitle());
        if (!TextUtils.isEmpty(discuss.getContent())) {
            // The content is run through Html.fromHtml after every img tag is replaced with the
            // text "[图片]". For example, "a<img src='x'>b" becomes "a[图片]b", so the preview shows a
            // placeholder and no inline image. The \b requires a word boundary after "img", so a
            // tag such as "<imgx>" does not match.
            String regMatchTag = "<img\\b[^>]*>"; // 匹配图片标签<img...>
            Pattern p = Pattern.compile(regMatchTag);
            String content = p.matcher(discuss.getContent()).replaceAll("[图片]"); // 将图片标签替换为[图片]
            holder.tvContent.setText(Html.fromHtml(content));
        } else {
            // Empty or null content clears the text, so a reused row does not keep the last post's
            // preview.
            holder.tvContent.setText("");
        }
        holder.tvRead.setText(discuss.getReading() + "");
        holder.tvReply.setText(discuss.getDiscuss_count() + "");

        if (discuss.getImg() != null && discuss.getImg().size() > 0) {
            holder.rvImage.setVisibility(View.VISIBLE);
            holder.rvImage.setFocusable(false);
            holder.rvImage.setNestedScrollingEnabled(false);
            // A single image uses one column; two or more use four columns. Only the first four
            // images are handed to the grid adapter, so six images show four.
            int spanCount = 4;
            if (discuss.getImg().size() == 1) {
                spanCount = 1;
            }
            holder.rvImage.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, spanCount));

            if (discuss.getImg().size() > 4) {
                // A new list holds the first four entries, and the post's own image list is left
                // as it was.
                ArrayList<String> imgs = new ArrayList<>();
                imgs.add(discuss.getImg().get(0));
                imgs.add(discuss.getImg().get(1));
                imgs.add(discuss.getImg().get(2));
                imgs.add(discuss.getImg().get(3));
                holder.rvImage.setAdapter(new AdapterMedicalDiscussItemImage(mContext, imgs, spanCount));
            } else {
                holder.rvImage.setAdapter(new AdapterMedicalDiscussItemImage(mContext, discuss.getImg(), spanCount));
            }
            holder.rvImage.setClickable(false);
            holder.rvImage.setPressed(false);
            holder.rvImage.setEnabled(false);
        } else {
            holder.rvImage.setVisibility(View.GONE);
            holder.rvImage.setFocusable(false);
        }

        // The free-consultation tag is shown only for type_id 1.
        if (discuss.getType_id() == 1) {
            holder.tvFreeConsultation.setVisibility(View.VISIBLE);
        } else {
            holder.tvFreeConsultation.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts of type_id 3 open the hot-discussion screen; every other type opens the
                // post screen, with 0 as the second argument.
                if (discuss.getType_id() != 3) {
                    ActivityPostDiscussInfo.startActivityPostInfo(mContext, discuss.getId(), 0);
                } else {
                    ActivityCaseDiscussHotDiscussInfo.startActivityHotDisInfo(mContext, discuss.getId());
                }

                // The read count is stored as a string. A positive number is incremented in the
                // model, so "12" becomes "13". Zero, a negative value or text that does not parse
                // keeps its value. notifyItemChanged then rebinds the row to show it.
                try {
                    int count = Integer.parseInt(discuss.getReading());
                    if (count > 0) {
                        discuss.setReading((count + 1) + "");
                    } else {
                        discuss.setReading(discuss.getReading());
                    }
                } catch (Exception e) {
                    discuss.setReading(discuss.getReading());
                }
                notifyItemChanged(position);
            }
        });

    }

    class PostViewHolder extends BaseViewHolder {

        /**
         * Field initializers run after super(v) returns, so these lookups see the itemView set by
         * the base constructor.
         */
        ImageView ivAvatar = itemView.findViewById(R.id.iv_avatar);
        ImageView ivFine = itemView.findViewById(R.id.iv_fine);
        ImageView ivTop = itemView.findViewById(R.id.iv_top);
        TextView tvAuthor = itemView.findViewById(R.id.tv_author);
        TextView tvTime = itemView.findViewById(R.id.tv_time);
        TextView tvTitle = itemView.findViewById(R.id.tv_title);
        TextView tvContent = itemView.findViewById(R.id.tv_content);
        TextView tvRead = itemView.findViewById(R.id.tv_read);
        TextView tvReply = itemView.findViewById(R.id.tv_reply);
        RecyclerView rvImage = itemView.findViewById(R.id.rv_item_img);
        TextView tvFreeConsultation = itemView.findViewById(R.id.tv_free_consultation);
        View viewLine = itemView.findViewById(R.id.v_line);
        View llUserInfo = itemView.findViewById(R.id.ll_user_info);
        public PostViewHolder(View v) {
            super(v);
        }
    }
}
