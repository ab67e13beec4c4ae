/*
 * Binds adverse-event rows for a recycler list that loads more pages automatically, and gives each
 * row a dropdown menu to edit or delete the event. The constructor stores the medical record id
 * and the follow-up list, and these are forwarded to the edit screen. Clicks and confirmed
 * deletions are only passed on through the two listener interfaces, so the host decides what to
 * do. Deletion runs as a chain: confirm dialog, then progress dialog, then server request, then
 * callback.
 */
package com.mivator.jiujiugk.ui.follow_up;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.WrapRecyclerView;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelAdverseEvent;
import com.mivator.jiujiugk.bean.ModelFollowUp;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMenu;
import com.mivator.jiujiugk.common.BaseAutoLoadMoreAdapter;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.DropdownMenu;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterAdverseEvent extends BaseAutoLoadMoreAdapter<ModelAdverseEvent> {

    /**
     * Passed unchanged as the "periods" extra when the edit screen is opened.
     */
    private ArrayList<ModelFollowUp> mFollowUpDatas;
    private OnAdverseEventClickListener mListener;
    private OnAdverseEventDeletedListener mDeletedListener;

    public interface OnAdverseEventClickListener {
        void onClick(View v, int position);
    }

    public interface OnAdverseEventDeletedListener {
        void onDeleted(int position);
    }

    /**
     * Record id that the edited event belongs to, sent as the "id" extra alongside the event's own
     * id.
     */
    private int mMedicalId;

    /**
     * Order matters: the menu click handler treats index 0 as edit and any other index as delete.
     */
    private ArrayList<ModelMenu> mMenuList;

    public AdapterAdverseEvent(Context context, WrapRecyclerView recyclerView, ArrayList<ModelAdverseEvent> data
, int medicalId, ArrayList<ModelFollowUp> followupDatas) {
        super(context, recyclerView, data);
        mMedicalId = medicalId;
        mFollowUpDatas = followupDatas;
        initMenuList();
    }
    
    private void initMenuList(){
        mMenuList = new ArrayList<>();
        ModelMenu  menu1, menu2;
        menu1 = new ModelMenu();
        menu1.setImg(R.mipmap.ic_edit);
        menu1.setText("修改");

        menu2 = new ModelMenu();
        menu2.setImg(R.mipmap.ic_del);
        menu2.setText("删除");
        
        mMenuList.add(menu1);
        mMenuList.add(menu2);
    }

    public class AdverseViewHolder extends BaseViewHolder {

        TextView tv_period, tv_state, tv_level, tv_dec;
        ImageView iv_menu;

        public AdverseViewHolder(View itemView) {
            super(itemView);
            tv_period = (TextView)itemView.findViewById(R.id.tv_period);
            tv_state = (TextView)itemView.findViewById(R.id.tv_state);
            tv_level = (TextView)itemView.findViewById(R.id.tv_level);
            tv_dec = (TextView)itemView.findViewById(R.id.tv_dec);
            iv_menu = (ImageView)itemView.findViewById(R.id.iv_menu);
        }
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new AdverseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_adverse_event, parent, false));
    }

    @Override
    public int getItemHeight(RecyclerView.ViewHolder holder) {
        holder.itemView.measure(0, 0);
        return holder.itemView.getMeasuredHeight();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseholder, final int position) {
        final AdverseViewHolder holder = (AdverseViewHolder) baseholder;
        final ModelAdverseEvent adverseEvent = mData.get(position);
        if (adverseEvent != null) {
            holder.tv_period.setText(adverseEvent.getTitle());
            holder.tv_state.setText(adverseEvent.getOutcome());
            holder.tv_level.setText("程度: " + adverseEvent.getDegree());
            holder.tv_dec.setText("描述: " + adverseEvent.getDescribe());
            // Forwards the position captured at bind time; if no listener is set, the click does
            // nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick(v, position);
                    }
                }
            });

            holder.iv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new menu is built on each tap, all sharing the same mMenuList items.
                    DropdownMenu menu = new DropdownMenu.Builder(mContext)
                            .setMenuItem(mMenuList)
                            .setTextColor(Color.WHITE)
                            .setWidth(260)
                            .setOnItemClickListener(new DropdownMenu.OnMenuItemClickListener() {
                                @Override
                                public void onItemClick(View v, int p) {
                                    if (p == 0) {
                                        // Editing is only offered when the outcome equals the
                                        // literal checked here; any other outcome, including null,
                                        // only shows a toast.
                                        if ("未转归".equals(adverseEvent.getOutcome())) {
                                            Intent intent = new Intent(mContext, ActivityAddAdverseEvent.class);
                                            intent.putExtra("averse_id", adverseEvent.getId());
                                            intent.putExtra("id", mMedicalId);
                                            intent.putExtra("periods", mFollowUpDatas);
                                            intent.putExtra("can_edit", true);
                                            ((Activity)mContext).startActivityForResult(intent, 1);
                                        }else{
                                            CommonMethod.showToast(mContext,"不良事件已转归，无法修改");
                                        }
                                    } else {
                                        deleteAdverseEvent(adverseEvent, position);
                                    }
                                }
                            })
                            .create();
                    int[] location = new int[2];
                    holder.iv_menu.getLocationOnScreen(location);
                    // Places the menu 200 px left of the icon and 30 px above its bottom edge: for
                    // an icon at (900, 400) with measured height 60, the menu appears at (700,
                    // 430).
                    menu.showAtLocation(holder.iv_menu, Gravity.NO_GRAVITY, location[0] -200, location[1] + holder.iv_menu.getMeasuredHeight() -30);
                }
            });
        }
    }

    /**
     * The server request starts only after the user confirms; cancelling passes a null listener,
     * so the dialog simply closes.
     */
    private void deleteAdverseEvent(final ModelAdverseEvent adverseEvent, final int position) {
        CommonMethod.getAlertDialog(mContext,
                mContext.getString(R.string.app_tip),
                mContext.getString(R.string.str_delete_confirmation),
                mContext.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, mContext.getString(R.string.deleting));
                        progressDialog.show();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", "" + adverseEvent.getId());
                        new SimpleTextRequest().execute("wcsystem/deleteadverseevent", map, new SimpleTextRequest.RequestCallback() {
                            @Override
                            public void onResultFail(ModelJsonEncode encode) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // A null encode falls back to a fixed message; otherwise the
                                // server's own message is shown.
                                CommonMethod.showToast(mContext, encode == null ? "删除失败，请稍后再试" : encode.getMsg());
                            }

                            @Override
                            public void onResultSuccess(String result) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                // The adapter does not remove the row itself; the listener must
                                // update the data and notify, and it receives the position as it
                                // was when the row was bound.
                                if (mDeletedListener != null) {
                                    mDeletedListener.onDeleted(position);
                                }
                            }
                        });

                    }
                }, mContext.getString(R.string.str_cancel), null)
                .show();

    }

    /**
     * Passing null turns off row click forwarding.
     */
    public void setOnAdverseEventClickListener(OnAdverseEventClickListener listener) {
        mListener = listener;
    }

    /**
     * Passing null means a successful delete only closes the progress dialog.
     */
    public void setOnAdverseEventDeletedListener(OnAdverseEventDeletedListener listener) {
        mDeletedListener = listener;
    }
}
