/*
 * Binds a user's comments into rows of an auto-loading RecyclerView list. onCreateBaseViewHolder
 * inflates each row and caches its views in MyCommentViewHolder, and onBindBaseViewHolder fills
 * them from the ModelMyComment at that position in the inherited mData list. When a comment
 * replies to someone, the replied-to name becomes a ClickableName span that opens that user's
 * profile. Tapping the quoted post area opens one of two detail screens, chosen by type id. Each
 * visibility toggle sets both its shown and hidden state, so a recycled row does not keep a
 * previous item's layout.
 */
package com.mivator.jiujiugk.ui.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMyComment;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.bean.ModelPostImg;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.ActivityCaseDiscussHotDiscussInfo;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.ui.expert_studio.ActivityPostDiscussInfo;
import com.mivator.jiujiugk.ui.expert_studio.AdapterCommentImg;
import com.mivator.jiujiugk.widget.RecyclerViewDecoration;

import java.util.ArrayList;

public class AdapterMyComment extends BaseAutoLoadMoreAdapter<ModelMyComment> {

    private ForegroundColorSpan nameColorSpan = new ForegroundColorSpan(Color.parseColor("#76c2ee"));
    private BackgroundColorSpan nameBgSpan;

    public AdapterMyComment(Context context, WrapRecyclerView wrapRecyclerView,
                            ArrayList<ModelMyComment> data) {
        super(context, wrapRecyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent,
                                                 int viewType) {
        MyCommentViewHolder holder = new MyCommentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_comment, parent, false));
        return holder;
    }

    /**
     * Overrides the base adapter's height hook. measure(0, 0) passes a zero-size UNSPECIFIED spec
     * for both axes, so the row reports its natural height without any parent constraint.
     */
    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder,
                                     final int position) {
        final MyCommentViewHolder holder = (MyCommentViewHolder) baseHolder;
        final ModelMyComment myComment = mData.get(position);
        // A null entry skips the whole bind, leaving the row's views as they were.
        if (myComment != null) {
            GlideImageLoader.getInstance().displayCircleImage(mContext,
                    myComment.getIssuer_avatar(), holder.ivAvatar);
            holder.tvName.setText(myComment.getIssuer());
            holder.tvTime.setText(myComment.getTime());
            if (!TextUtils.isEmpty(myComment.getBy_name())) {
                // With by_name "Li" and content "hi" this builds "回复@Lihi". Start 2 skips the two
                // leading characters, and end 2 + 2 + 1 = 5 is exclusive, so the span covers
                // "@Li". No separator is inserted between the name and the content.
                String commentContent = "回复@" + myComment.getBy_name() + myComment.getContent();
                int commentStartIndex = 2;
                int commentEndIndex = commentStartIndex
                        + myComment.getBy_name().length() + 1;
                SpannableString spCntent = new SpannableString(commentContent);
                // The inclusive flags only matter if text is later inserted at the span's edges,
                // which a plain TextView string never is.
                spCntent.setSpan(new ClickableName(myComment.getBy_id(), myComment.getBy_name()),
                        commentStartIndex, commentEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                holder.tvContent.setText(spCntent);
                // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod;
                // without it the name would draw but not respond.
                holder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.tvContent.setText(myComment.getContent());
            }
            // The badge view is shown only when certi_id is exactly 1; any other value hides it.
            if (myComment.getCerti_id() == 1) {
                holder.ivRenzheng.setVisibility(View.VISIBLE);
            } else {
                holder.ivRenzheng.setVisibility(View.GONE);
            }
            // comments is parsed as HTML. When it is present, the bottom block shows, llMedical
            // turns white and vBottom light grey; when it is empty or null the colours are
            // swapped.
            if (!TextUtils.isEmpty(myComment.getComments())) {
                holder.tvContentBottom.setText(Html.fromHtml(myComment.getComments()));
                holder.llBottom.setVisibility(View.VISIBLE);
                holder.llMedical.setBackgroundColor(Color.WHITE);
                holder.vBottom.setBackgroundColor(Color.parseColor("#f5f5f5"));
            } else {
                holder.llBottom.setVisibility(View.GONE);
                holder.llMedical.setBackgroundColor(Color.parseColor("#f5f5f5"));
                holder.vBottom.setBackgroundColor(Color.WHITE);
            }
            // The listener is replaced on every bind and captures this row's myComment, so a
            // reused holder always opens the current item. An id of 0 or below does nothing.
            // type_id 3 opens the hot-discussion screen, and any other type opens the post screen
            // with a trailing 0.
            holder.llMedical.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myComment.getId() > 0) {
                        if (myComment.getType_id() != 3) {
                            ActivityPostDiscussInfo.startActivityPostInfo(mContext, myComment.getId(), 0);
                        } else {
                            ActivityCaseDiscussHotDiscussInfo.startActivityHotDisInfo(mContext, myComment.getId());
                        }
                    }
                }
            });
            // Each image string fills both the big and small URL of a ModelPostImg. A fresh
            // 4-column grid and AdapterCommentImg are created on every bind.
            if (myComment.getImg() != null && myComment.getImg().size() > 0) {
                holder.rvImg.setVisibility(View.VISIBLE);
                holder.rvImg.setLayoutManager(new GridLayoutManager(mContext, 4));
                ArrayList<ModelPostImg> list = new ArrayList<>();
                for (int i = 0; i < myComment.getImg().size(); i++) {
                    ModelPostImg postImg = new ModelPostImg();
                    postImg.setBig_img(myComment.getImg().get(i));
                    postImg.setSmall_img(myComment.getImg().get(i));
                    list.add(postImg);
                }
                holder.rvImg.setAdapter(new AdapterCommentImg(mContext, list, 8, 8));
                // Keeps the nested grid from taking focus away from the outer list.
                holder.rvImg.setFocusable(false);
            } else {
                holder.rvImg.setVisibility(View.GONE);
            }
            // TextUtils.isEmpty treats null and "" alike, so either hides the image view instead
            // of loading it.
            if (TextUtils.isEmpty(myComment.getMedical_img())) {
                holder.ivMedical.setVisibility(View.GONE);
            } else {
                GlideImageLoader.getInstance().displayImage(mContext, myComment.getMedical_img(), holder.ivMedical);
                holder.ivMedical.setVisibility(View.VISIBLE);
            }
            holder.tvMedicalAuthor.setText(myComment.getMedical_author());
            holder.tvMedicalContent.setText(myComment.getMedical_content());
        }
    }

    /**
     * Views are looked up once per inflated row. The grid decoration is added here rather than in
     * the bind step, because addItemDecoration appends another decoration on each call and would
     * stack them on reused rows.
     */
    private class MyCommentViewHolder extends BaseViewHolder {
        ImageView ivAvatar;
        ImageView ivRenzheng;
        TextView tvName;
        TextView tvTime;
        TextView tvContent;
        TextView tvContentBottom;
        RecyclerView rvImg;
        View llBottom;
        View llMedical;
        View vBottom;
        View vBottomLine;
        ImageView ivMedical;
        TextView tvMedicalAuthor;
        TextView tvMedicalContent;

        MyCommentViewHolder(View v) {
            super(v);
            ivAvatar = (ImageView) v.findViewById(R.id.iv_avatar);
            ivRenzheng = (ImageView) v.findViewById(R.id.iv_renzheng);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            tvContent = (TextView) v.findViewById(R.id.tv_content);
            tvContentBottom = (TextView) v.findViewById(R.id.tv_content_bottom);
            rvImg = (RecyclerView) v.findViewById(R.id.rv_my_comment);
            rvImg.addItemDecoration(new RecyclerViewDecoration(2, Color.WHITE, 2));
            llBottom = v.findViewById(R.id.ll_bottom);
            llMedical = v.findViewById(R.id.ll_medical);
            vBottom = v.findViewById(R.id.v_bottom);
            vBottomLine = v.findViewById(R.id.v_bottom_line);
            ivMedical = (ImageView) v.findViewById(R.id.iv_medical);
            tvMedicalAuthor = (TextView) v.findViewById(R.id.tv_medical_author);
            tvMedicalContent = (TextView) v.findViewById(R.id.tv_medical_content);
        }
    }

    /**
     * Span over the replied-to name that keeps that user's id and name. A tap wraps them in a
     * ModelOtherUser, with 0 and empty strings for the other fields, and opens ActivityUserInfo
     * with the tapped view. updateDrawState sets only the colour and skips super, so the default
     * link colour and underline are not applied.
     */
    private class ClickableName extends ClickableSpan {

        private int id;
        private String name;

        ClickableName(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            ModelOtherUser otherUser = new ModelOtherUser(id, 0,
                    name, "", "");
            ActivityUserInfo.startActivityUserInfo(mContext, otherUser, v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#76c2ee"));
        }
    }
}
