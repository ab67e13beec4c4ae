/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.fragment.ConversationListFragment), which no
 * registry serves: the list of the connected user's conversations, with only the members that the
 * app uses.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * A ListView of the conversations (the latest first), through the adapter of onResolveAdapter,
 * brought up to date on every change of the client's conversations and of the known user info.
 */
public class ConversationListFragment extends Fragment {

    private ConversationListAdapter mAdapter;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /** The adapter of the list; a ConversationListAdapter unless a subclass gives its own. */
    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        mAdapter = onResolveAdapter(getActivity());
        list.setAdapter(mAdapter);
        RongIMClient.getInstance().addChangeListener(mRefresh);
        RongIM.addUserInfoListener(mRefresh);
        refresh();
        return list;
    }

    @Override
    public void onDestroyView() {
        RongIMClient.getInstance().removeChangeListener(mRefresh);
        RongIM.removeUserInfoListener(mRefresh);
        mAdapter = null;
        super.onDestroyView();
    }

    private void refresh() {
        if (mAdapter == null) {
            return;
        }
        List<UIConversation> items = new ArrayList<>();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            items.add(new UIConversation(conversation));
        }
        mAdapter.setConversations(items);
    }
}
