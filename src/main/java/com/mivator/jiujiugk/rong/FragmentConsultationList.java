/*
 * Conversation list screen that keeps RongIM's list behaviour but renders rows through
 * MyMessageListAdapter.
 */
package com.mivator.jiujiugk.rong;

import android.content.Context;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.widget.adapter.ConversationListAdapter;

public class FragmentConsultationList extends ConversationListFragment {
    @Override
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new MyMessageListAdapter(context);
    }
}
