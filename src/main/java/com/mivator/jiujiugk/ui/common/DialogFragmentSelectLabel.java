/*
 * Lets the user pick labels from a TagGroup in a borderless dialog. initView reads the label
 * texts, the indices to pre-check and a selection mode from the arguments, then sizes the tags
 * from the measured content width. It installs a click handler that either toggles a tag in mode 0
 * or, in any other mode, clears the group before checking the clicked tag. OK reads the checked
 * texts and indices from the TagGroup, hands them to the listener if one is set, and dismisses;
 * the close icon only dismisses.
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

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.widget.TagGroup;

import java.util.ArrayList;

/**
 * 描述：选择标签对话框
 */
public class DialogFragmentSelectLabel extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key for the list of label texts to show.
     */
    public static final String ExtraTags = "tags";
    /**
     * Argument key for the positions of tags that start checked; each must be a position within
     * the tag list.
     */
    public static final String ExtraSelectedTags = "selected_tags";
    /**
     * Argument key for the mode: 0 is multi-select, and any other value takes the single-select
     * handler.
     */
    public static final String ExtraSelectType = "select_type";
    /**
     * Kept in a field so that onClick can read the selection when OK is pressed.
     */
    private TagGroup mTagGroup;
    private OnTagSelectedListener mOnTagSelectedListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //透明背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //去掉默认的title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.fragment_select_label, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        Bundle bundle = getArguments();
        mTagGroup = (TagGroup) view.findViewById(R.id.tg_select_label);

        // Without arguments, the group stays empty, but the OK and close buttons are still wired
        // below.
        if (bundle != null) {
            final ArrayList<String> tags = bundle.getStringArrayList(ExtraTags);
            final ArrayList<Integer> selectedTags = bundle.getIntegerArrayList(ExtraSelectedTags);
            // The default of 0 means a missing key gives multi-select.
            final int selectType = bundle.getInt(ExtraSelectType, 0); //标签选择类型   0--多选   1--单选

            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            // Measuring with UNSPECIFIED specs lets the view report the width it wants, before it
            // is laid out in the dialog.
            view.measure(widthMeasureSpec, heightMeasureSpec);
            int contentWidth = CompatUtils.dp2px(getContext(), view.getMeasuredWidth());
            int paddingPx = CompatUtils.dp2px(getContext(), 10.0F);
            // For example, a contentWidth of 600 and a paddingPx of 30 give (600 + 120) / 3 = 240.
            int tagBackgroundWidth = (contentWidth + 4 * paddingPx) / 3;

            // Tags are created before pre-checking, because getTagAt reads from the tags set here.
            mTagGroup.setTags(tags, tagBackgroundWidth);
            if (selectedTags != null) {
                for (Integer integer : selectedTags) {
                    // Each stored position is checked; a duplicate only checks the same tag again.
                    mTagGroup.getTagAt(integer).setChecked(true);
                }
            }

            if (selectType == 0) {
                mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                    @Override
                    public void onTagClick(View v, String text) {
                        TagGroup.TagView tagView = (TagGroup.TagView) v;
                        // A click flips the clicked tag and leaves the others as they are, so any
                        // number can be checked.
                        if (tagView.isChecked()) {
                            tagView.setChecked(false);
                        } else {
                            tagView.setChecked(true);
                        }
                    }
                });
            } else {
                mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
                    @Override
                    public void onTagClick(View v, String text) {
                        // clearChecked runs before the clicked tag is checked, so this mode ends
                        // each click with only the clicked tag checked.
                        mTagGroup.clearChecked();

                        TagGroup.TagView tagView = (TagGroup.TagView) v;
                        if (!tagView.isChecked()) {
                            tagView.setChecked(true);
                        }
                    }
                });
            }
        }

        // Registered even when there are no arguments, so the dialog can always be closed.
        view.findViewById(R.id.tv_select_label_ok).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_label_ok:
                // Both arrays are read from the group when OK is pressed, so they reflect the last
                // clicks.
                String[] selectedTags = mTagGroup.getSelectedTag();
                Integer[] selectedIndexs = mTagGroup.getSelectedTagIndex();
                if (mOnTagSelectedListener != null) {
                    mOnTagSelectedListener.onTagSelected(selectedTags, selectedIndexs);
                }
                // Dismisses whether or not a listener is set.
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    /**
     * The listener lives only in this instance, so a dialog that the system recreates has none.
     */
    public void setOnTagSelectedListener(OnTagSelectedListener listener) {
        mOnTagSelectedListener = listener;
    }

    public interface OnTagSelectedListener {
        void onTagSelected(String[] selectedTags, Integer[] selectedIndexs);
    }
}
