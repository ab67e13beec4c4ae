/*
 * Fills each row of a paged, auto-loading post list from a ModelMedicalDiscuss and wires the row's
 * actions. Binding sets author info, badges, title, content with inline images swapped for a text
 * placeholder, read and reply counts, an image grid of at most four pictures and a type label. A
 * row tap opens the post detail screen, or the hot-discussion screen for type 3, and bumps the
 * local read count. Rows flagged for editing get a popup with edit and delete. Delete asks for
 * confirmation and calls the server; on success it drops the item from mData, notifies the list
 * and asks the hosting ActivityUserInfo to refresh its post count.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMedicalDiscuss;
import com.mivator.jiujiugk.bean.ModelMenu;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityCaseDisHotDiscussPublish;
import com.mivator.jiujiugk.ui.common.ActivityCaseDiscussHotDiscussInfo;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.ui.common.OnUserAvatarClickListener;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;
import com.mivator.jiujiugk.ui.common.adapter.AdapterPopupMenu;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class AdapterMedicalDiscuss extends BaseAutoLoadMoreAdapter<ModelMedicalDiscuss> {

    public AdapterMedicalDiscuss(Context context, WrapRecyclerView recyclerView, ArrayList<ModelMedicalDiscuss> data) {
        super(context, recyclerView, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_medical_discuss, parent, false);
        return new DiscussViewHolder(view);
    }

    /**
     * Both measure specs are 0, which is MeasureSpec.UNSPECIFIED, so the returned height is the
     * row's natural wrap-content height rather than one limited by the parent.
     */
    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    /**
     * The click listeners created below capture this position and this discuss object as finals,
     * so the row tap and the edit menu act on the item bound here.
     */
    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseHolder, final int position) {
        final DiscussViewHolder holder = (DiscussViewHolder) baseHolder;
        final ModelMedicalDiscuss discuss = mData.get(position);

        GlideImageLoader.getInstance().displayCircleImage(mContext, discuss.getUser_img(), holder.ivAvatar);
        holder.tvAuthor.setText(discuss.getUser_name());
        holder.tvTime.setText(discuss.getTime());
        // The user block opens the author's profile through a fresh ModelOtherUser built from the
        // post's author fields, one per binding.
        ModelOtherUser user = new ModelOtherUser(discuss.getUser_id(),discuss.getCerti_id(),discuss.getUser_name(),discuss.getUser_img(),discuss.getJob_title());
        OnUserAvatarClickListener avatarClickListener = new OnUserAvatarClickListener(mContext,user);
        holder.llUserInfo.setOnClickListener(avatarClickListener);
        // Every visibility is set in both branches because holders are recycled: a badge left
        // VISIBLE by an earlier row would otherwise show on this one.
        if (discuss.getCerti_id() == 1) {
            holder.ivRenzheng.setVisibility(View.VISIBLE);
        } else {
            holder.ivRenzheng.setVisibility(View.GONE);
        }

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

        if (TextUtils.isEmpty(discuss.getJob_title())) {
            holder.tvZhicheng.setVisibility(View.GONE);
        } else {
            holder.tvZhicheng.setText(discuss.getJob_title());
            holder.tvZhicheng.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(discuss.getContent())) {
            // replace inline image tags with a text placeholder
            String regMatchTag = "<img\\b[^>]*>";
            // The pattern matches a whole opening img tag, attributes included, up to its first
            // '>'. For example, 'a<img src="x">b' becomes 'a[图片]b' before Html.fromHtml renders
            // the remaining markup.
            Pattern p = Pattern.compile(regMatchTag);
            String content = p.matcher(discuss.getContent()).replaceAll("[图片]");
            holder.tvContent.setText(Html.fromHtml(content));
        } else holder.tvContent.setText("");

        // The read count is text in the model, the same string the row tap later parses and
        // increments.
        holder.tvRead.setText(discuss.getReading() + "");
        holder.tvReply.setText(discuss.getDiscuss_count() + "");

        // A null or empty image list hides the grid. Focus is turned off in both branches so the
        // nested RecyclerView cannot take focus.
        if (discuss.getImg() == null || discuss.getImg().size() <= 0) {
            holder.rvImage.setVisibility(View.GONE);
            holder.rvImage.setFocusable(false);
        } else {
            holder.rvImage.setVisibility(View.VISIBLE);
            holder.rvImage.setFocusable(false);
            // A single picture gets a one-column grid. Two or more share a four-column grid, so
            // three images fill three of the four cells.
            int mSpan;
            if (discuss.getImg().size() == 1)
                mSpan = 1;
            else
                mSpan = 4;
            holder.rvImage.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, mSpan));

            // More than four images are cut to the first four in a new list, leaving the model's
            // list intact; with six images, indices 0 to 3 are shown.
            if (discuss.getImg().size() > 4) {
                ArrayList<String> imgs = new ArrayList<>();
                imgs.add(discuss.getImg().get(0));
                imgs.add(discuss.getImg().get(1));
                imgs.add(discuss.getImg().get(2));
                imgs.add(discuss.getImg().get(3));
                holder.rvImage.setAdapter(new AdapterMedicalDiscussItemImage(mContext, imgs, mSpan));
            } else {
                holder.rvImage.setAdapter(new AdapterMedicalDiscussItemImage(mContext, discuss.getImg(), mSpan));
            }
        }

        // type_id picks the label. 0 hides both views, 1 and 3 show fixed texts, and 2 shows the
        // post's own label with ivPoint, but only when that label is non-empty.
        if (discuss.getType_id() == 0) {
            holder.ivPoint.setVisibility(View.GONE);
            holder.tvFreeConsultation.setVisibility(View.GONE);
        } else if (discuss.getType_id() == 1) {
            holder.tvFreeConsultation.setText("免费会诊");
            holder.ivPoint.setVisibility(View.GONE);
            holder.tvFreeConsultation.setVisibility(View.VISIBLE);
        }
        else if (discuss.getType_id() == 2) {
            if (!TextUtils.isEmpty(discuss.getLabel())) {
                holder.tvFreeConsultation.setText(discuss.getLabel());
                holder.ivPoint.setVisibility(View.VISIBLE);
                holder.tvFreeConsultation.setVisibility(View.VISIBLE);
            }
            else {
                holder.ivPoint.setVisibility(View.GONE);
                holder.tvFreeConsultation.setVisibility(View.GONE);
            }

        } else if (discuss.getType_id() == 3) {
            holder.tvFreeConsultation.setText("热议");
            holder.ivPoint.setVisibility(View.GONE);
            holder.tvFreeConsultation.setVisibility(View.VISIBLE);
        }

        // The menu anchor and its icon appear only when the model's isShowEditMenu flag is set.
        if (discuss.isShowEditMenu()) {
            holder.viewMenu.setVisibility(View.VISIBLE);
            holder.icMenu.setVisibility(View.VISIBLE);
            holder.viewMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEditMenu(holder.itemView, view, position);
                }
            });
        } else {
            holder.viewMenu.setVisibility(View.GONE);
            holder.icMenu.setVisibility(View.GONE);
        }

        // The tap starts the detail screen first and then updates the in-memory read count, so the
        // list shows the bumped value without a reload.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (discuss.getType_id() != 3)
                    ActivityPostDiscussInfo.startActivityPostInfo(mContext, discuss.getId(), 0);
                else ActivityCaseDiscussHotDiscussInfo.startActivityHotDisInfo(mContext, discuss.getId());
                try {
                    // The count grows only when it parses as a positive integer, so "41" becomes
                    // "42". "0", a negative number, or text that fails to parse, such as "1.2k",
                    // is left as it was.
                    int read = Integer.parseInt(discuss.getReading());
                    if (read > 0) {
                        read++;
                        discuss.setReading(read + "");
                    } else
                        discuss.setReading(discuss.getReading());
                } catch (Exception e) {
                    discuss.setReading(discuss.getReading());
                }

                // Redraws just this row so the new read count appears.
                notifyOneItemChanged(position);
            }
        });
    }

    private class DiscussViewHolder extends BaseViewHolder {
        ImageView ivAvatar, ivFine, ivTop, ivPoint, ivRenzheng;
        TextView tvAuthor, tvTime, tvHot, tvTitle, tvContent, tvRead, tvReply, tvFreeConsultation, tvZhicheng;
        RecyclerView rvImage;
        ImageView icMenu;
        View viewMenu, llUserInfo;

        public DiscussViewHolder(View v) {
            super(v);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            ivFine = (ImageView) itemView.findViewById(R.id.iv_fine);
            ivTop = (ImageView) itemView.findViewById(R.id.iv_top);
            ivPoint = (ImageView) itemView.findViewById(R.id.iv_point);
            ivRenzheng = (ImageView) itemView.findViewById(R.id.iv_renzheng);
            tvAuthor = (TextView) itemView.findViewById(R.id.tv_author);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvHot = (TextView) itemView.findViewById(R.id.tv_hot);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvRead = (TextView) itemView.findViewById(R.id.tv_read);
            tvReply = (TextView) itemView.findViewById(R.id.tv_reply);
            rvImage = (RecyclerView) itemView.findViewById(R.id.rv_item_img);
            tvFreeConsultation = (TextView) itemView.findViewById(R.id.tv_free_consultation);
            tvZhicheng = (TextView) itemView.findViewById(R.id.tv_zhicheng);
            icMenu = (ImageView) itemView.findViewById(R.id.ic_menu);
            viewMenu = itemView.findViewById(R.id.view_menu);
            llUserInfo = itemView.findViewById(R.id.ll_user_info);
        }
    }

    /**
     * Builds a two-entry popup, edit with id 0 and delete with id 1. parentV only anchors the
     * window for showAtLocation, while clickView decides where on screen the popup goes.
     */
    private void showEditMenu(View parentV, View clickView, final int position) {
        final ModelMedicalDiscuss discuss = mData.get(position);

        ArrayList<ModelMenu> menus = new ArrayList<>();
        ModelMenu menu = new ModelMenu();
        menu.setId(0);
        menu.setImg(R.mipmap.ic_edit);
        menu.setText("编辑");
        menus.add(menu);
        ModelMenu menu1 = new ModelMenu();
        menu1.setId(1);
        menu1.setImg(R.mipmap.ic_del);
        menu1.setText("删除");
        menus.add(menu1);

        // Only p.y, the screen height, is used, to decide whether the popup fits below the anchor.
        Point p = new Point();
        WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        m.getDefaultDisplay().getSize(p);

        int bgx = 120, bgy = 20;
        int[] location = new int[2];
        clickView.getLocationOnScreen(location);
        // The popup's top-left sits 120 px right of the anchor's centre and 20 px above its bottom
        // edge. For example, a 60×60 anchor at (900, 600) gives x = 900 + 30 + 120 = 1050 and y =
        // 600 + 60 − 20 = 640.
        int x = location[0] + clickView.getWidth() / 2 + bgx;
        int y = location[1] + clickView.getHeight() - bgy;

        // show the menu above the anchor when there is not enough room below it
        View popupView;
        // 300 is also the popup width passed below. On a 1920 px screen with y = 1700, only 220 px
        // remain, so y moves to 300 px above the anchor's top and view_popup_menu_bottom is
        // inflated instead.
        if (p.y - y < 300) {
            y = location[1] - 300;
            popupView = LayoutInflater.from(mContext).inflate(R.layout.view_popup_menu_bottom, null);
        } else
            popupView = LayoutInflater.from(mContext).inflate(R.layout.view_popup_menu, null);
        // Being focusable and outside-touchable lets a tap outside the popup, or the back key,
        // dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popupView, 300, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        RecyclerView rvMenu = (RecyclerView) popupView.findViewById(R.id.rv_popup_menu);
        rvMenu.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        AdapterPopupMenu adapterPopupMenu = new AdapterPopupMenu(mContext, menus);
        // witch is the tapped entry's index, which equals the menu id because the entries were
        // added in id order. The popup is dismissed after either action.
        adapterPopupMenu.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int witch) {
                if (witch == 0) {
                    // Editing routes by type like the row tap: type 3 opens the hot-discussion
                    // editor with the current title, and other types open the post editor with
                    // their type_id.
                    if (discuss.getType_id() != 3)
                        ActivityPublishDiscussPost.startUpdatePost(mContext, discuss.getId(), discuss.getType_id(), 0);
                    else
                        ActivityCaseDisHotDiscussPublish.startUpdateHotDiscuss(mContext, discuss.getId(), discuss.getTitle(), 0);
                } else if (witch == 1) {
                    CommonMethod.getAlertDialog(mContext, "提示", "确定删除该帖子吗?", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing changes locally until the server reports success.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("post_id", discuss.getId() + "");
                            new SimpleTextRequest().execute("three_Five_Expertstudio/deletepost", map, new SimpleTextRequest.RequestCallback() {
                                @Override
                                public void onResultFail(ModelJsonEncode encode) {
                                    CommonMethod.showToast(mContext, "删除失败请稍后再试");
                                }

                                @Override
                                public void onResultSuccess(String result) {
                                    // The item is found again with indexOf rather than reusing
                                    // position, since mData may have changed while the dialog and
                                    // request were pending. If the item is gone, nothing is
                                    // removed.
                                    int index = mData.indexOf(discuss);
                                    if (index >= 0) {
                                        mData.remove(index);
                                        notifyOneItemRemoved(index);
                                    }
                                    ((ActivityUserInfo) mContext).updatePostNum();
                                    CommonMethod.showToast(mContext, "删除完成");
                                }
                            });
                        }
                    }, "取消",null).show();
                }
                popupWindow.dismiss();
            }
        });
        rvMenu.setAdapter(adapterPopupMenu);

        // TOP|START gravity makes x and y offsets from the screen's top-left, matching the
        // getLocationOnScreen coordinates used above.
        popupWindow.showAtLocation(parentV, Gravity.TOP | Gravity.START, x, y);
    }
}
