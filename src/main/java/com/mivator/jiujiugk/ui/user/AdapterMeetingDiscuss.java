/*
 * A plain RecyclerView adapter over a list of ModelMeetingDiscuss records; it keeps the context
 * and list passed in and reports the row count from that list.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mivator.jiujiugk.bean.ModelMeetingDiscuss;

import java.util.ArrayList;

class AdapterMeetingDiscuss extends RecyclerView.Adapter<AdapterMeetingDiscuss.MeetingDiscussHolder> {
    private Context mContext;
    private ArrayList<ModelMeetingDiscuss> mList;

    /**
     * The list is kept by reference, so items the caller adds appear once the adapter is notified.
     */
    public AdapterMeetingDiscuss(Context mContext, ArrayList<ModelMeetingDiscuss> list) {
        this.mContext = mContext;
        this.mList = list;
    }

    @Override
    public MeetingDiscussHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(MeetingDiscussHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mList == null ? 0 : mList.size();
    }


    public class MeetingDiscussHolder extends RecyclerView.ViewHolder {

        public MeetingDiscussHolder(View itemView) {
            super(itemView);
        }
    }
}
