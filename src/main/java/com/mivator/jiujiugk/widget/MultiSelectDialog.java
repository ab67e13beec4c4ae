/*
 * Builds a dialog anchored to the bottom of the screen that lists options the user can tick, with
 * OK and Cancel buttons and an optional column of extra options. Builder collects the title,
 * options and listeners, and create inflates the layout, attaches an adapter showing each
 * ModelOption's selected flag and returns the AlertDialog. Tapping a row flips that option's flag
 * directly in the caller's list. OK rebuilds the selected list from the flags and passes it on,
 * and Cancel restores the flags to the last confirmed selection. setOptions must run before the
 * buttons are used, since both handlers read the selected list it creates.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelOption;
import com.mivator.jiujiugk.common.CommonMethod;

import java.util.ArrayList;

/**
 * 多选列表
 */
public class MultiSelectDialog {

    /**
     * The list passed here is the builder's own, cleared and refilled on every OK, so a copy is
     * needed to keep it past the next confirmation.
     */
    public interface OnOkClickListener {
        void onOkClick(View view, ArrayList<ModelOption> selected);
    }

    public interface OnCancelClickListener {
        void onCancelClicked(View view);
    }

    public interface OnOptionItemClickListener {
        void onOptionClicked(View view, int position);
    }

    public interface OnOtherOptionItemClickListener {
        void onOtherOptionClicked(View view, int position);
    }

    public static class Builder {

        String mTitle;
        ArrayList<ModelOption> mOptions;
        ArrayList<ModelOption> mOtherOptions;
        /**
         * Holds the options confirmed by the last OK, or those already marked when setOptions ran;
         * Cancel restores the flags from it.
         */
        ArrayList<ModelOption> mSelectedOptions;
        Context mContext;
        OnCancelClickListener mOnCancelClickListener;
        OnOkClickListener mOnOkListener;
        /**
         * Set by create and read by the button handlers to close the dialog, so every handler acts
         * on the dialog from the latest create call.
         */
        android.support.v7.app.AlertDialog mSelectDialog;

        public Builder(Context context) {
            mContext = context;
            mOptions = new ArrayList<>();
        }

        public Builder setTitle(CharSequence title) {
            // A null or empty title leaves any earlier title in place.
            if (!TextUtils.isEmpty(title)) {
                // Any CharSequence is stored as plain text; styling is not kept.
                mTitle = title.toString();
            }
            return this;
        }

        /**
         * 设置选项
         */
        public Builder setOptions(ArrayList<ModelOption> options) {
            mSelectedOptions = new ArrayList<>();
            mOptions = new ArrayList<>();
            // The caller's list itself is kept, so ticking in the dialog changes the caller's
            // ModelOption objects.
            mOptions = options;
            // The starting selection is the options already marked, in list order.
            for (ModelOption item : mOptions) {
                if (item.isSelected()) mSelectedOptions.add(item);
            }
            return this;
        }

        public Builder setOtherOptions(ArrayList<ModelOption> otherOptions) {
            mOtherOptions = otherOptions;
            return this;
        }

        public Builder setOnOkListener(OnOkClickListener okClickListener) {
            mOnOkListener = okClickListener;
            return this;
        }

        public Builder setOnCancelClickListener(OnCancelClickListener cancelClickListener) {
            mOnCancelClickListener = cancelClickListener;
            return this;
        }

        /**
         * 创建多选弹窗
         *
         * @return AlertDialog
         */
        public android.support.v7.app.AlertDialog create() {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogStyle);

            View layout = LayoutInflater.from(mContext).inflate(R.layout.view_select_dialog, null);
            TextView tvTitle = (TextView) layout.findViewById(R.id.tv_select_title);
            final ListView lv_option = (ListView) layout.findViewById(R.id.lv_select_options);
            LinearLayout ll_otherOptions = (LinearLayout) layout.findViewById(R.id.ll_other_options);
            TextView tv_ok = (TextView) layout.findViewById(R.id.tv_select_ok);
            tv_ok.setVisibility(View.VISIBLE);
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK closes the dialog first, then refills the same selected list in list
                    // order, then notifies the listener.
                    if (mSelectDialog.isShowing()) mSelectDialog.cancel();
                    mSelectedOptions.clear();
                    for (ModelOption item : mOptions) {
                        if (item.isSelected()) {
                            mSelectedOptions.add(item);
                        }
                    }
                    if (mOnOkListener != null) {
                        mOnOkListener.onOkClick(v, mSelectedOptions);
                    }
                }
            });

            if (!TextUtils.isEmpty(mTitle)) {
                tvTitle.setText(mTitle);
            }

            // With no options the list stays empty and gets no click handler, while the extra
            // options and the buttons still work.
            if (mOptions != null && mOptions.size() > 0) {
                //如果多选的选项大于7个，则限定展示的高度为一半屏幕高度，多了用滑动
                if (mOptions.size() > 7) {
                    // More than seven options cap the list at half the display height, e.g. 960 px
                    // on a 1920 px tall screen, and the rest scroll; the cast expects the list's
                    // parent to be a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lv_option.getLayoutParams();
                    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    Point size = new Point();
                    wm.getDefaultDisplay().getSize(size);
                    params.height = size.y / 2;
                    lv_option.setLayoutParams(params);
                }

                final MultiOptionAdapter adapter = new MultiOptionAdapter(mContext, mOptions);
                lv_option.setAdapter(adapter);

                lv_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Flips the flag in place and redraws so the tick shows at once; the
                        // change is only kept for a later Cancel if OK confirms it.
                        ModelOption clickItem = mOptions.get(position);
                        boolean isClickItemSel = clickItem.isSelected();
                        mOptions.get(position).setSelected(!isClickItemSel);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            handleOtherOptions(ll_otherOptions);

            builder.setView(layout);
            mSelectDialog = builder.create();
            layout.findViewById(R.id.tv_select_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCancelClickListener != null) {
                        mOnCancelClickListener.onCancelClicked(v);
                    }
                    // Cancel notifies first, then closes, then sets each option's flag to whether
                    // mSelectedOptions contains it, which indexOf checks with equals.
                    if (mSelectDialog.isShowing()) mSelectDialog.cancel();
                    //重置选中状态为上一次确定后的选中状态
                    if (mSelectedOptions != null) {
                        for (int i = 0; i < mOptions.size(); i++) {
                            ModelOption option = mOptions.get(i);
                            if (mSelectedOptions.indexOf(option) < 0) {
                                mOptions.get(i).setSelected(false);
                            } else {
                                mOptions.get(i).setSelected(true);
                            }
                        }
                    }
                }
            });
            // Requested on the created dialog before it is shown, while its content has not been
            // set yet.
            mSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window window = mSelectDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.DialogAnim_BottomInOut);
            }
            return mSelectDialog;
        }

        /**
         * 处理其他独立选项
         */
        private void handleOtherOptions(LinearLayout linearLayout) {
            // Each extra option becomes a full-width TextView with 10 dp padding and a 10 dp top
            // margin, added in list order below whatever the layout already holds.
            if (mOtherOptions != null && mOtherOptions.size() > 0) {
                linearLayout.setVisibility(View.VISIBLE);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
                int childIndex = 0;
                for (ModelOption option : mOtherOptions) {
                    TextView textView = new TextView(mContext);
                    textView.setText(option.getTitle());
                    textView.setBackgroundResource(R.drawable.bg_select_option);
                    textView.setPadding(padding, padding, padding, padding);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(18);
                    textView.setTextColor(CommonMethod.getColor(mContext, R.color.color_select_option));

                    // Adding the view first means getLayoutParams returns the LinearLayout params
                    // created by addView, which the cast and the margin depend on.
                    linearLayout.addView(textView);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    params.setMargins(0, padding, 0, 0);
                    textView.setLayoutParams(params);
                    childIndex++;
                }
            }
        }

        /**
         * Reads the same list that the builder's click handler toggles, so notifyDataSetChanged is
         * enough to show a changed flag.
         */
        private class MultiOptionAdapter extends BaseAdapter {

            private ArrayList<ModelOption> mlist;
            private Context context;

            public MultiOptionAdapter(Context context, ArrayList<ModelOption> mlist) {
                this.mlist = mlist;
                this.context = context;
            }

            @Override
            public int getCount() {
                return mlist == null ? 0 : mlist.size();
            }

            @Override
            public Object getItem(int position) {
                return mlist == null ? null : mlist.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                ViewHolder holder = null;

                // A row is inflated only when no recycled view is offered; a recycled row reuses
                // the ViewHolder from its tag, so each field must be set again for every position,
                // as the tick visibility is below.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.view_select_multi_option, null);
                    holder.tv_option = (TextView) convertView.findViewById(R.id.tv_select_option);
                    holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                ModelOption option = mlist.get(position);
                holder.tv_option.setText(option.getTitle());
                if (option.isSelected()) {
                    holder.iv_selected.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_selected.setVisibility(View.GONE);
                }
                return convertView;
            }

            private class ViewHolder {
                ImageView iv_selected;
                TextView tv_option;
            }
        }
    }


}
