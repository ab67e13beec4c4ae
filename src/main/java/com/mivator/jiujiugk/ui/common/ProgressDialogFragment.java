/*
 * Shows a title-less dialog with a transparent background, a looping animation and a message taken
 * from its arguments.
 */
package com.mivator.jiujiugk.ui.common;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;

public class ProgressDialogFragment extends DialogFragment {
    private static final String ArgumentMsg = "msg";

    /**
     * Use this factory instead of the constructor: initView reads the message from the arguments
     * set here, and fragment arguments survive re-creation.
     */
    public static ProgressDialogFragment newInstance(String msg) {
        ProgressDialogFragment factFrame = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ArgumentMsg,msg);
        factFrame.setArguments(args);
        return factFrame;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clears the window background so only the inflated layout's own drawing shows.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Removes the title bar so the dialog holds only the inflated view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent, because the dialog window is what hosts the view.
        View view = inflater.inflate(R.layout.view_progress_dialog,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // getArguments is null unless the fragment was built through newInstance.
        String msg = getArguments().getString(ArgumentMsg);
        ImageView ivProgress = (ImageView) view.findViewById(R.id.iv_progress);
        ivProgress.setBackgroundResource(R.drawable.loading_anim);
        // The cast requires R.drawable.loading_anim to be an animation list; start() sets its
        // frames running.
        AnimationDrawable drawable = (AnimationDrawable) ivProgress.getBackground();
        if (drawable != null) {
            drawable.start();
        }
        TextView tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        tvProgress.setText(msg);
    }
}
