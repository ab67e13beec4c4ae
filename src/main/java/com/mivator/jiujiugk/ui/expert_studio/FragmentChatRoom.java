/*
 * Extends the RongIM conversation screen with a mute hint, found in the view that the parent
 * fragment inflates, which setGag shows or hides.
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.R;

import io.rong.imkit.fragment.ConversationFragment;

public class FragmentChatRoom extends ConversationFragment {

    private TextView mtvGag;  //禁言提示

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mtvGag = (TextView) view.findViewById(R.id.tv_gag_hint);
        initView();
        return view;
    }

    private void initView() {
    }


    /**
     * Call only after onCreateView has run; before that the hint view is still null.
     */
    public void setGag(boolean isGag) {
        if (isGag) {
            mtvGag.setVisibility(View.VISIBLE);
        } else {
            mtvGag.setVisibility(View.GONE);
        }
    }
}
