/*
 * Adapts a list of ModelHistoryCommunication to rows, one per item at its position; the list
 * reference is kept, so the adapter shows whatever the list holds when getView runs.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.AdapterOldBase;
import com.mivator.jiujiugk.model.ModelHistoryCommunication;

import java.util.List;

/**
 * Rows of ActivityHistoryCommunication: each past consultation's title, question and date.
 */
public class AdapterhistoryCommunication extends AdapterOldBase {
    private List<ModelHistoryCommunication> mList;

    public AdapterhistoryCommunication(Context context, List<ModelHistoryCommunication> list) {
        super(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the ListView offers none to recycle; all three texts below
        // are set every time, so a recycled row shows no earlier item's values.
        if (convertView == null) {
            convertView = mInfalter.inflate(R.layout.item_history_communication, parent, false);
        }
        // The created_at text is shown as it comes, with no date formatting.
        ModelHistoryCommunication model = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_history_title)).setText(model.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_history_intro)).setText(model.getIntro());
        ((TextView) convertView.findViewById(R.id.tv_history_time)).setText(model.getCreated_at());
        return convertView;
    }
}
