/*
 * Keeps the editable list of extra title/content entries for publishing a meeting, shown in a
 * non-scrolling vertical list. Tapping a row opens ActivityAddOtherForm with that row's position
 * and text. handleOtherForm takes an entry back in, where position -1 appends a new one and any
 * other position overwrites that row.
 */
package com.mivator.jiujiugk.ui.meeting.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mivator.jiujiugk.bean.ModelOtherForm;
import com.mivator.jiujiugk.ui.common.ActivityAddOtherForm;
import com.mivator.jiujiugk.ui.common.adapter.AdapterOtherFormRecyclerView;
import com.mivator.jiujiugk.widget.ForbidScrollLinearLayoutManager;

import java.util.ArrayList;

public class PresenterPublishMeeting {
    private Context mContext;
    private ArrayList<ModelOtherForm> mOtherFormArray;
    private AdapterOtherFormRecyclerView mAdapterOtherForm;

    public PresenterPublishMeeting(Context context) {
        mContext = context;
    }

    /**
     * Must run before handleOtherForm or getOtherFormArray, because it creates the list and
     * adapter they use.
     */
    public void initOtherForm(RecyclerView recyclerView) {
        // 1 = 纵向
        RecyclerView.LayoutManager lm = new ForbidScrollLinearLayoutManager(mContext, 1, false);
        recyclerView.setLayoutManager(lm);
        mOtherFormArray = new ArrayList<>();
        mAdapterOtherForm = new AdapterOtherFormRecyclerView(mContext, mOtherFormArray);
        recyclerView.setAdapter(mAdapterOtherForm);
        mAdapterOtherForm.setOnOtherItemClickListener(new AdapterOtherFormRecyclerView.OnOtherFormItemClickListener() {
            @Override
            public void onOtherFormItemClicked(View v, int position) {
                // 修改
                ModelOtherForm otherForm = mOtherFormArray.get(position);
                // Passes the row position so the edited text can be written back to the same row
                // through handleOtherForm.
                ActivityAddOtherForm.startActivityAddOtherForm(mContext, position, otherForm.getTitle(), otherForm.getContent());
            }

            @Override
            public void onDeleteClicked(View v, int position) {
                // 删除
                mOtherFormArray.remove(position);
                mAdapterOtherForm.notifyDataSetChanged();
            }
        });
    }

    public void handleOtherForm(String title, String content, int position) {
        if (position == -1) {
            // 添加
            ModelOtherForm otherForm = new ModelOtherForm(title, content);
            mOtherFormArray.add(otherForm);
            mAdapterOtherForm.notifyDataSetChanged();
        } else {
            // 修改
            mOtherFormArray.get(position).setTitle(title);
            mOtherFormArray.get(position).setContent(content);
            // Editing redraws only the changed row, while adding and deleting refresh the whole
            // list.
            mAdapterOtherForm.notifyItemChanged(position);
        }
    }

    public ArrayList<ModelOtherForm> getOtherFormArray() {
        // Returns the list itself, so callers see later edits, and any changes they make alter the
        // adapter's data.
        return mOtherFormArray;
    }

}
