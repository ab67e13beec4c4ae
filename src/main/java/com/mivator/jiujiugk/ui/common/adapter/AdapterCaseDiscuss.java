/*
 * Binds discussion posts into the rows of a load-more list. Each row shows the author, time,
 * badges, title, a text preview of HTML content, read and reply counts, up to four thumbnails and
 * an optional label. onCreateBaseViewHolder inflates the row, and DiscussViewHolder looks up its
 * views once. onBindBaseViewHolder fills those views from the model at that position and sets a
 * click handler that bumps the model's reading count and opens one of two detail screens by post
 * type. getItemHeight gives the base class a measured row height.
 */
package com.mivator.jiujiugk.ui.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.ui.common.ActivityCaseDiscussHotDiscussInfo;
import com.mivator.jiujiugk.ui.expert_studio.ActivityPostDiscussInfo;
import com.mivator.jiujiugk.ui.expert_studio.AdapterMedicalDiscussItemImage;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdapterCaseDiscuss extends BaseAutoLoadMoreAdapter<ModelMedicalDiscuss> {
    public AdapterCaseDiscuss(Context context, WrapRecyclerView recyclerView, ArrayList<ModelMedicalDiscuss> data) {
        super(context, recyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int type) {
        return new DiscussViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_medical_discuss, parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        // measure(0, 0) passes MeasureSpec 0 on both axes, which is UNSPECIFIED with size 0, so
        // the row is measured at its natural size with no parent limit; the height read next comes
        // from this pass.
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        DiscussViewHolder viewHolder


                = (DiscussViewHolder) holder;
        // Each view below is set on both branches of its check, because holders are recycled and a
        // view shown or hidden for an earlier post would otherwise keep that state.
        final ModelMedicalDiscuss discuss = mData.get(position);
        GlideImageLoader.getInstance().displayCircleImage(mContext, discuss.getUser_img(), viewHolder.ivAvatar);
        viewHolder.tvAuthor.setText(discuss.getUser_name());
        viewHolder.tvTime.setText(discuss.getTime());
        // is_essence equal to 1 shows this badge; the same flag also drives tvHot further down, so
        // the two always appear and disappear together.
        if (discuss.getIs_essence() == 1) {
            viewHolder.ivFine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivFine.setVisibility(View.GONE);
        }
        if (discuss.getIs_up() == 1) {
            viewHolder.ivTop.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivTop.setVisibility(View.GONE);
        }
        viewHolder.tvTitle.setText(discuss.getTitle());
        if (!TextUtils.isEmpty(discuss.getContent())) {
            // Image tags are swapped for a text placeholder before HTML rendering, so the preview
            // holds no images; for example "<p>a<img src=x>b</p>" becomes "<p>a[图片]b</p>" and
            // renders as "a[图片]b". The \b keeps "<imgx>" from matching.
            String regMatchTag = "<img\\b[^>]*>";//img标签的正则
            Pattern p = Pattern.compile(regMatchTag);
            String content = discuss.getContent();
            Matcher matcher = p.matcher(content);
            content = matcher.replaceAll("[图片]");//将图片替换为文字占位
            viewHolder.tvContent.setText(Html.fromHtml(content));
            viewHolder.tvContent.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvContent.setVisibility(View.GONE);
        }
        viewHolder.tvRead.setText(discuss.getReading());
        viewHolder.tvReply.setText(discuss.getDiscuss_count());
        // A null or empty image list hides the grid. Otherwise span is 1 for a single image and 4
        // for two or more, so 3 images fill three of four columns in one row.
        if (discuss.getImg() != null && discuss.getImg().size() > 0) {
            viewHolder.rvImage.setVisibility(View.VISIBLE);
            viewHolder.rvImage.setFocusable(false);
            //图片及布局设置（大于4张图片将截取前四张）
            int span;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.rvImage.getLayoutParams();
            if (discuss.getImg().size() == 1) {
                span = 1;
            } else {
                span = 4;
            }
            // The weight is the dp2px result for 200, so its value scales with screen density.
            float imageLines = 200f;//图片区域的布局权重
            params.weight = CompatUtils.dp2px(mContext, imageLines);
            viewHolder.rvImage.setLayoutParams(params);
            viewHolder.rvImage.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, span));
            // More than four images are cut to the first four in a new list, leaving the model's
            // list untouched; with four or fewer, the model's own list goes to the image adapter.
            if (discuss.getImg().size() > 4) {
                ArrayList<String> imgs = new ArrayList<String>();
                imgs.add(discuss.getImg().get(0));
                imgs.add(discuss.getImg().get(1));
                imgs.add(discuss.getImg().get(2));
                imgs.add(discuss.getImg().get(3));
                viewHolder.rvImage.setAdapter(new AdapterMedicalDiscussItemImage(mContext, imgs, span));
            } else {
                viewHolder.rvImage.setAdapter(new AdapterMedicalDiscussItemImage(mContext, discuss.getImg(), span));
            }
        } else {
            viewHolder.rvImage.setVisibility(View.GONE);
            viewHolder.rvImage.setFocusable(false);
        }
        // A null or empty label hides both the label text and its point icon; a non-empty one
        // shows both.
        if (TextUtils.isEmpty(discuss.getLabel())) {
            viewHolder.tvFreeConsultation.setVisibility(View.GONE);
            viewHolder.ivPoint.setVisibility(View.GONE);
        } else {
            viewHolder.tvFreeConsultation.setText(discuss.getLabel());
            viewHolder.ivPoint.setVisibility(View.VISIBLE);
            viewHolder.tvFreeConsultation.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(discuss.getJob_title())) {
            viewHolder.tvZhicheng.setText(discuss.getJob_title());
            viewHolder.tvZhicheng.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvZhicheng.setVisibility(View.GONE);
        }
        if (discuss.getIs_essence() == 1) {
            viewHolder.tvHot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvHot.setVisibility(View.GONE);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reading count is a string, so it is parsed, incremented and written back to
                // the model, e.g. "41" becomes "42"; tvRead shows the new value only when this row
                // is bound again, since nothing here notifies the adapter.
                mData.get(position).setReading(String.valueOf(Integer.parseInt(discuss.getReading()) + 1));
                // Posts with type_id 3 open the hot-discussion detail screen with only the id;
                // every other type opens the post detail screen with the id and 0.
                if(discuss.getType_id()!=3){
                    ActivityPostDiscussInfo.startActivityPostInfo(mContext, discuss.getId(), 0);
                }else{
                    ActivityCaseDiscussHotDiscussInfo.startActivityHotDisInfo(mContext,discuss.getId());
                }
            }
        });
    }


    /**
     * Looks up each row view once at creation, so binding only sets values.
     */
    class DiscussViewHolder extends BaseViewHolder {
        ImageView ivAvatar, ivFine, ivTop, ivPoint;
        TextView tvAuthor, tvTime, tvTitle, tvContent, tvRead, tvReply, tvFreeConsultation, tvZhicheng, tvHot;
        RecyclerView rvImage;

        DiscussViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            ivFine = (ImageView) itemView.findViewById(R.id.iv_fine);
            ivTop = (ImageView) itemView.findViewById(R.id.iv_top);
            ivPoint = (ImageView) itemView.findViewById(R.id.iv_point);
            tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvRead = (TextView) itemView.findViewById(R.id.tv_read);
            tvReply = (TextView) itemView.findViewById(R.id.tv_reply);
            rvImage = (RecyclerView) itemView.findViewById(R.id.rv_item_img);
            tvFreeConsultation = (TextView) itemView.findViewById(R.id.tv_free_consultation);
            tvZhicheng = (TextView) itemView.findViewById(R.id.tv_zhicheng);
            tvHot = (TextView) itemView.findViewById(R.id.tv_hot);
        }
    }
}
