/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.widget.adapter.ConversationListAdapter), which no
 * registry serves: the adapter of the conversation list, with only the members that the app uses.
 * Also used by the stand-in's ConversationListFragment: setConversations.
 */
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.model.UIConversation;

/**
 * Each item: the title, the latest message in one line and the unread count (when there are
 * unread messages). Subclasses may make (newView) and fill (bindView) items their own way.
 */
public class ConversationListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<UIConversation> mItems = new ArrayList<>();

    public ConversationListAdapter(Context context) {
        mContext = context;
    }

    public void setConversations(List<UIConversation> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public UIConversation getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(mContext, position, parent);
        bindView(view, position, getItem(position));
        return view;
    }

    /** A vertical row of three TextViews: title, latest message, unread count. */
    protected View newView(Context context, int position, ViewGroup group) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < 3; i++) {
            item.addView(new TextView(context));
        }
        return item;
    }

    protected void bindView(View v, int position, UIConversation data) {
        ViewGroup item = (ViewGroup) v;
        ((TextView) item.getChildAt(0)).setText(data.getUIConversationTitle());
        ((TextView) item.getChildAt(1)).setText(data.getConversationContent());
        TextView unread = (TextView) item.getChildAt(2);
        unread.setText(String.valueOf(data.getUnReadMessageCount()));
        unread.setVisibility(data.getUnReadMessageCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
