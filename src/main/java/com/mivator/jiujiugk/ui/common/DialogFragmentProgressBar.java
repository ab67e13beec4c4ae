/*
 * Shows a dialog with a title and two progress bars: a parent bar with a count label and a child
 * bar. newInstance stores the title in the arguments. onCreateView inflates the layout and binds
 * the views, and the public setters then update them. Each setter checks its view for null, so
 * calls made before the view exists are ignored rather than failing.
 */
package com.mivator.jiujiugk.ui.common;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.widget.ProgressView;

public class DialogFragmentProgressBar extends DialogFragment {
    TextView tvTitle;
    TextView tvParentProgress;
    ProgressView pvParent;
    ProgressView pvChild;

    public static DialogFragmentProgressBar newInstance(String title) {
        DialogFragmentProgressBar dialogFragmentProgressBar = new DialogFragmentProgressBar();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        dialogFragmentProgressBar.setArguments(bundle);
        return dialogFragmentProgressBar;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 使背景透明
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        // Window features must be requested before content is set, so this runs before the view is
        // returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.progress_bar_dialog, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvParentProgress = (TextView) view.findViewById(R.id.tv_parent_progress);
        pvParent = (ProgressView) view.findViewById(R.id.pv_parent);
        pvChild = (ProgressView) view.findViewById(R.id.pv_child);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The title is read only after the views are bound, so setTitle finds tvTitle
            // non-null.
            String title = bundle.getString("title");
            setTitle(title);
        }
    }

    private void setTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setParentProgressText(int all, int count) {
        if (tvParentProgress != null) {
            // The count comes first, so 3 done out of 10 shows as "3/10".
            tvParentProgress.setText(count + "/" + all);
        }
    }

    public void setParentProgress(float progress) {
        if (pvParent != null) {
            pvParent.setProgress(progress);
        }
    }

    public void setChildProgress(float progress) {
        if (pvChild == null) {
            return;
        }
        // The float comparison is exact: only exactly 1f hides the bar, while 0.999f still updates
        // it and keeps it visible.
        if (progress == 1f) {
            pvChild.setVisibility(View.GONE);
        } else {
            pvChild.setProgress(progress);
            pvChild.setVisibility(View.VISIBLE);
        }
    }
}
