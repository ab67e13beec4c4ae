/*
 * Shows a bottom list dialog in single-choice or multi-choice mode, with optional extra rows under
 * the list. Callers set up a Builder, and create() inflates the layout, connects every click to
 * the builder's listeners and returns the dialog. In multi-choice mode the builder works on the
 * caller's own ModelOption objects. Row taps flip their selected flags in place, and OK saves the
 * current flags as a snapshot. Every cancel path writes the last snapshot back through
 * restoreSelection. setIsMultiselector must be called before create() to turn that mode on.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelOption;

import java.util.ArrayList;

/**
 * @discription 弹出列表选择框
 * @usage Builder方式声明selectDialog，然后直接调用OnOptionClickListener和OnCancelListener接口
 */
public class SelectDialog extends AlertDialog {
    public SelectDialog(Context context) {
        super(context);
    }

    public SelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SelectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * 选择项监听接口
     */
    public interface OnOptionClickListener {
        /**
         * index is the row's position in the option list. In multi-choice mode this runs after
         * that row's flag has been toggled, and the dialog stays open.
         */
        void onOptionClick(final View view, final int index);
    }

    /**
     * 多选确定按钮监听接口
     */
    public interface OnOkClickListener {
        /**
         * options is the builder's own snapshot list, not a copy. The next OK click clears and
         * refills it, so copy it if it must last beyond that.
         */
        void onOkClick(final View view, ArrayList<ModelOption> options);
    }

    /**
     * 取消选择按钮监听接口
     */
    public interface OnSelectDialogCancelListener {
        /**
         * Runs after restoreSelection has put the multi-choice flags back, on every path that
         * cancels the dialog.
         */
        void onCancel(DialogInterface dialog);
    }

    /**
     * 其它选择项监听接口
     */
    public interface OnOtherOptionClickListener {
        /**
         * index counts only the extra rows from setOtherOption, starting at 0, apart from list
         * positions.
         */
        void onOptionClick(final View view, final int index);

    }

    public static class Builder {
        Context mContext;
        Display mDisplay;
        String mTitle;
        /**
         * Row titles for single-choice mode; they are not shown when multi-choice is on.
         */
        ArrayList<String> mListOptions;
        /**
         * The caller's list in multi-choice mode; row taps change its ModelOption objects
         * directly.
         */
        ArrayList<ModelOption> mMultiOptions;
        ArrayList<String> mOtherOptions;
        /**
         * Options that were selected at the last setIsMultiselector call or OK click;
         * restoreSelection reverts to this set.
         */
        ArrayList<ModelOption> mSelectedeOptions;
        OnOptionClickListener mOptionListener;
        OnSelectDialogCancelListener mOnCancelListener;
        OnOkClickListener mOnOkListener;
        OnOtherOptionClickListener mOtherOptionListener;
        boolean mIsMultiselector;

        /**
         * Sets the context of the target {@code Dialog} to be created.
         *
         * @param context
         */
        public Builder(Context context) {
            mContext = context;
            mListOptions = new ArrayList<>();
            // The default display is read once here and later used to limit long lists to half its
            // height.
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            mDisplay = wm.getDefaultDisplay();
            mIsMultiselector = false;
        }

        /**
         * Sets the dialog title.
         */
        public Builder setTitle(CharSequence title) {
            if (title != null) {
                // Stored as plain text; any styling on the CharSequence is dropped.
                mTitle = title.toString();
            }
            return this;
        }

        /**
         * Add an option to dialog.
         *
         * @param option the option to be displayed.
         */
        public Builder addOption(CharSequence option) {
            // Stored as plain text, like setTitle.
            mListOptions.add(option == null ? null : option.toString());
            return this;
        }

        /**
         * 使用ModelOption的Array来设置列表Item
         *
         * @param list
         * @return
         */
        public Builder setModelOption(ArrayList<ModelOption> list) {
            if (list != null) {
                // Only the titles are appended to the single-choice list; the ModelOption
                // selection flags play no part in this mode.
                for (ModelOption item : list) {
                    mListOptions.add(item.getTitle());
                }
            }
            return this;
        }

        /**
         * Set the target list of options.
         *
         * @param options the target options.
         */
        public Builder setOption(ArrayList<String> options) {
            if (options != null) {
                // The builder keeps the caller's list itself and drops anything added before, so
                // later addOption calls append to the caller's list. A null argument keeps the
                // current list.
                mListOptions = options;
            }
            return this;
        }

        /**
         * Set the target array of the options.
         *
         * @param options
         */
        public Builder setOption(String[] options) {
            if (options != null) {
                // Appends, so it combines with earlier addOption or setModelOption calls.
                for (String item : options) {
                    mListOptions.add(item);
                }
            }
            return this;
        }

        /**
         * 设置其他Option
         *
         * @param options
         * @return
         */
        public Builder setOtherOption(ArrayList<String> options) {
            if (options != null) {
                // Stored by reference. A non-null but empty list still makes the extra-row
                // container visible, with no rows in it.
                mOtherOptions = options;
            }
            return this;
        }


        /**
         * Sets the callback when item be clicked.
         *
         * @param listener
         */
        public Builder setOnOptionClickListener(OnOptionClickListener listener) {
            mOptionListener = listener;
            return this;
        }

        /**
         * 设置其他Option的点击事件
         *
         * @param listener
         * @return
         */
        public Builder setOnOtherClickListener(OnOtherOptionClickListener listener) {
            mOtherOptionListener = listener;
            return this;
        }

        /**
         * Sets the callback when the dialog is cancelled.
         */
        public Builder setOnCancelListener(OnSelectDialogCancelListener listener) {
            mOnCancelListener = listener;
            return this;

        }

        /**
         * Sets the callback when ok button be clicked.
         *
         * @param listener
         */
        public Builder setOnOkListener(OnOkClickListener listener) {
            mOnOkListener = listener;
            return this;
        }

        /**
         * Sets whether the dialog is a multi-selector.
         *
         * @param isMultiselector is multi-selector
         * @param list
         */
        public Builder setIsMultiselector(boolean isMultiselector, ArrayList<ModelOption> list) {
            mIsMultiselector = isMultiselector;

            // Takes the snapshot that restoreSelection returns to on cancel. For example, options
            // A (selected) and B (not selected) give a snapshot of [A].
            mSelectedeOptions = new ArrayList<>();
            mMultiOptions = new ArrayList<>();
            mMultiOptions = list;
            for (ModelOption option :
                    mMultiOptions) {
                if (option.isSelected()) {
                    mSelectedeOptions.add(option);
                }
            }
            return this;
        }

        /**
         * Create the SelectDialog with arguments.
         */
        public SelectDialog create() {
            final SelectDialog selectDialog = new SelectDialog(mContext, R.style.DialogStyle);//使用style改变bg
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.view_old_select_dialog, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_select_title);
            TextView tv_ok = (TextView) view.findViewById(R.id.tv_select_ok);
            ListView lv_option = (ListView) view.findViewById(R.id.lv_select_options);
            LinearLayout ll_otherOptions = (LinearLayout) view.findViewById(R.id.ll_other_options);

            //设置“OK”按钮
            if (mIsMultiselector) {
                tv_ok.setVisibility(View.VISIBLE);
                tv_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectDialog.isShowing()) {
                            // dismiss rather than cancel, so the cancel listener's restore does
                            // not run and the user's toggles stay.
                            selectDialog.dismiss();
                        }
                        // Rebuilds the snapshot from the current flags. It becomes the baseline
                        // that a later cancel restores, and it is the same list passed to
                        // onOkClick.
                        mSelectedeOptions.clear();
                        for (ModelOption option :
                                mMultiOptions) {
                            if (option.isSelected()) {
                                mSelectedeOptions.add(option);
                            }
                        }
                        if (mOnOkListener != null) {
                            mOnOkListener.onOkClick(v, mSelectedeOptions);
                        }
                    }
                });
            } else {
                tv_ok.setVisibility(View.GONE);
            }

            //“取消”按钮：恢复多选前的选中状态
            View.OnClickListener cancleListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectDialog.isShowing()) {
                        // cancel() also fires the dialog's OnCancelListener set below, which runs
                        // restoreSelection and then the caller's cancel listener.
                        selectDialog.cancel();
                    }
                    restoreSelection();
                }
            };

            //Bottom dialog capable dimiss.
            view.findViewById(R.id.v_select_blank).setOnClickListener(cancleListener);
            // The back key and outside touches run the restore from the dialog's cancel listener.
            view.findViewById(R.id.tv_select_cancel).setOnClickListener(cancleListener);
            selectDialog.setContentView(view);

            // With no title set, the layout's own title text stays.
            if (!TextUtils.isEmpty(mTitle)) {
                tv_title.setText(mTitle);
            }

            // Extra rows are built in code, one TextView per string, in list order.
            if (mOtherOptions != null) {
                ll_otherOptions.setVisibility(View.VISIBLE);
                //利用dp计算padding
                int padding = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10,
                        mContext.getResources().getDisplayMetrics());
                for (int i = 0; i < mOtherOptions.size(); i++) {
                    String item = mOtherOptions.get(i);
                    TextView tv = new TextView(mContext);
                    tv.setText(item);
                    tv.setBackgroundResource(R.drawable.bg_select_option);//给背景设置shape来实现按下高亮
                    tv.setPadding(padding, padding, padding, padding);//设置padding10dp
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(18);
                    // API 23 added the theme-aware getColor overload; older releases use the one
                    // without a theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        tv.setTextColor(mContext.getResources().getColor(R.color.color_select_option, null));
                    } else {
                        tv.setTextColor(mContext.getResources().getColor(R.color.color_select_option));
                    }

                    //用于确保onClick里面的参数可以保留当前循环里面的index;
                    final int index = i;
                    // Added before its layout params are read. A new TextView has none until its
                    // LinearLayout parent supplies defaults, so getLayoutParams would return null
                    // before this.
                    ll_otherOptions.addView(tv);
                    LinearLayout.LayoutParams lpTv = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    lpTv.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lpTv.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lpTv.setMargins(0, padding, 0, 0);
                    tv.setLayoutParams(lpTv);

                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (selectDialog.isShowing()) {
                                // Dismiss, not cancel, so tapping an extra row neither restores
                                // the selection nor calls the cancel callback.
                                selectDialog.dismiss();
                            }
                            if (mOtherOptionListener != null) {
                                mOtherOptionListener.onOptionClick(v, index);
                            }
                        }
                    });
                }
            }

            //设置列表
            if (!mIsMultiselector) {
                if (mListOptions != null && mListOptions.size() > 0) {
                    // With more than seven rows the list height is fixed at half the display
                    // height, e.g. 960 px on a 1920 px tall display. Seven or fewer rows keep the
                    // layout's height.
                    if (mListOptions.size() > 7) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lv_option.getLayoutParams();
                        lp.height = mDisplay.getHeight() / 2;//设置最大高度为屏幕的一半
                        lv_option.setLayoutParams(lp);
                    }
                    lv_option.setAdapter(new OptionAdapter(mContext, mListOptions));
                    lv_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The listener runs first and the dialog is then dismissed, so the
                            // cancel callback does not fire.
                            if (mOptionListener != null) {
                                mOptionListener.onOptionClick(view, position);
                            }
                            if (selectDialog.isShowing()) {
                                selectDialog.dismiss();
                            }

                        }
                    });
                }
            } else {
                if (mMultiOptions != null && mMultiOptions.size() > 0) {
                    if (mMultiOptions.size() > 7) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lv_option.getLayoutParams();
                        lp.height = mDisplay.getHeight() / 2;//设置最大高度为屏幕的一半
                        lv_option.setLayoutParams(lp);
                    }
                    final MultiOptionAdapter adapter = new MultiOptionAdapter(mContext, mMultiOptions);
                    lv_option.setAdapter(adapter);
                    lv_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Toggles the shared ModelOption in place and redraws so the check
                            // icon follows. The dialog stays open until OK or cancel.
                            ModelOption option = mMultiOptions.get(position);
                            boolean isSel = option.isSelected();
                            mMultiOptions.get(position).setSelected(!isSel);
                            adapter.notifyDataSetChanged();

                            if (mOptionListener != null) {
                                mOptionListener.onOptionClick(view, position);
                            }
                        }
                    });
                }
            }


            //设置回调
            selectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Restores first, so the caller's onCancel already sees the flags as they were
                    // in the last snapshot.
                    restoreSelection();
                    if (mOnCancelListener != null) {
                        mOnCancelListener.onCancel(dialog);
                    }
                }
            });

            // Touches outside the dialog also go through the cancel listener above.
            selectDialog.setCanceledOnTouchOutside(true);
            //设置dialog动画
            if (selectDialog.getWindow() != null) {
                selectDialog.getWindow().setWindowAnimations(R.style.DialogAnim_BottomInOut);
            }

            return selectDialog;
        }

        /**
         * Sets each multi-choice flag to whether that option is in the snapshot. indexOf compares
         * with equals, so matching follows ModelOption's equality. Example: with snapshot [A], if
         * the user turned A off and B on, A ends up on and B off. Does nothing in single-choice
         * mode.
         */
        private void restoreSelection() {
            if (mIsMultiselector && mSelectedeOptions != null && mMultiOptions != null) {
                for (ModelOption option : mMultiOptions) {
                    option.setSelected(mSelectedeOptions.indexOf(option) >= 0);
                }
            }
        }

        /**
         * The adapter used to build custom option list.
         */
        private class OptionAdapter extends BaseAdapter {
            /**
             * Row strings for the single-choice list, shown in order; getItemId returns the
             * position.
             */
            private ArrayList<String> mlist;
            private Context context;

            public OptionAdapter(Context context, ArrayList<String> list) {
                this.mlist = list;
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
                // A row is inflated only when the ListView has no recycled view to reuse. The
                // holder stored as the tag avoids calling findViewById again.
                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.view_select_text, null);
                    holder.tv_option = (TextView) convertView.findViewById(R.id.tv_select_option);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.tv_option.setText(mlist.get(position));
                return convertView;
            }

            private class ViewHolder {
                TextView tv_option;
            }


        }


        /**
         * The adapter used to build multiple selector.
         */
        private class MultiOptionAdapter extends BaseAdapter {
            /**
             * The same list that item taps toggle, so notifyDataSetChanged redraws the new flags.
             */
            private ArrayList<ModelOption> mlist;
            private Context context;

            public MultiOptionAdapter(Context context, ArrayList<ModelOption> list) {
                this.mlist = list;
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
                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.view_select_multi_option, null);
                    holder.tv_option = (TextView) convertView.findViewById(R.id.tv_select_option);
                    holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Row text and check icon both come from the option's current state at draw time.
                ModelOption option = mlist.get(position);
                holder.tv_option.setText(option.getTitle());
                // Both branches set visibility, because a recycled row keeps the icon state of the
                // option it showed before.
                if (option.isSelected()) {
                    holder.iv_selected.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_selected.setVisibility(View.GONE);
                }
                return convertView;
            }

            private class ViewHolder {
                TextView tv_option;
                ImageView iv_selected;
            }
        }

    }


}
