/*
 * A ListView adapter for quick-reply phrases. Each row is a SwipeItemLayout that pairs the phrase
 * text with a swipe-revealed action view holding an edit button and a delete button. Edit opens
 * ActivityAddQuickReply for a result, passing the phrase. Delete calls the quickReply/delete
 * endpoint and, on success, removes the phrase from the list and refreshes.
 */
package com.mivator.jiujiugk.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelQuickReply;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.widget.SwipeItemLayout;

import java.util.HashMap;
import java.util.List;

/**
 * 快速回复列表所使用的适配器
 */

public class AdapterQuickReply extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInfalter;

    private List<ModelQuickReply> commonWordses;

    public AdapterQuickReply(Context context, List<ModelQuickReply> commonWordses) {
        super();
        mContext = context;
        mInfalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.commonWordses = commonWordses;
    }

    @Override
    public int getCount() {
        return commonWordses == null ? 0 : commonWordses.size();
    }

    @Override
    public ModelQuickReply getItem(int position) {
        return commonWordses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h;

        // Only a fresh row builds the swipe layout and its holder; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {

            // Inflated without a parent because SwipeItemLayout becomes the parent of both views.
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.item_common_words, null);
            View actionView = LayoutInflater.from(mContext).inflate(R.layout.item_swipe_operate, null);

            convertView = new SwipeItemLayout(contentView, actionView);

            h = new ViewHolder();
            h.textView1 = (TextView) contentView.findViewById(R.id.textView1);
            h.textView2 = (TextView) actionView.findViewById(R.id.textView2);
            h.textView3 = (TextView) actionView.findViewById(R.id.textView3);

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }


        h.textView1.setText(getItem(position).getContent());
        // Listeners are replaced on every getView call, so they act on the position this row
        // currently shows.
        h.textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent edit = new Intent(mContext, ActivityAddQuickReply.class);
                // The ModelQuickReply goes in as an extra, so it must be Serializable or
                // Parcelable; mContext must be an Activity for the cast, and request code 1
                // identifies the result.
                edit.putExtra("content", getItem(position));
                ((Activity) mContext).startActivityForResult(edit, 1);
            }
        });

        h.textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                // The item is fetched at tap time and captured for the callback, so the removal
                // targets that object even if positions shift before the server answers.
                final ModelQuickReply item = getItem(position);
                params.put("id", "" + item.getId());
                new SimpleTextRequest().execute("quickReply/delete", params, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultSuccess(String model) {
                        // remove(Object) drops the first element equal to the captured item, and
                        // since this is the list given to the constructor, the caller's list
                        // shrinks as well.
                        commonWordses.remove(item);
                        notifyDataSetChanged();
                    }
                });
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView textView1;
        TextView textView2;
        TextView textView3;

    }

    public interface OnLastItemVisibleListener {
        public abstract void onLastShow();
    }

    protected OnLastItemVisibleListener lastItemVisibleListtener;

    /**
     * Stores the listener in a protected field, where subclasses can reach it.
     */
    public void setOnLastItemListener(OnLastItemVisibleListener lastItemVisibleListtener) {
        this.lastItemVisibleListtener = lastItemVisibleListtener;
    }
}
