/*
 * Builds a bottom-anchored single-choice dialog through AlertDialog.Builder, with a titled option
 * list, optional extra rows below it, and a cancel button. The builder setters collect options and
 * listeners. create() inflates and fills the layout, creates the dialog and stores it in
 * mSelectDialog. Every click handler reads mSelectDialog when clicked to close the dialog. Picking
 * a list row dismisses the dialog, while the cancel button and extra rows cancel it, so those
 * paths also call the caller's OnCancelClickListener.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonMethod;

import java.util.ArrayList;

public class SingleSelectDialog {

    /**
     * 选择项监听接口
     */
    public interface OnOptionItemClickListener {
        /**
         * index is the tapped position in the options list.
         */
        void onOptionClicked(final View view, final int index);
    }

    /**
     * 取消选择按钮监听接口
     */
    public interface OnCancelClickListener {
        /**
         * Called from the dialog's cancel listener, so it also runs after an extra-row tap, not
         * only after the cancel button.
         */
        void onCancel();
    }


    /**
     * 其它选择项监听接口
     */
    public interface OnOtherOptionItemClickListener {
        /**
         * index is the extra row's position in the array passed to setOtherOptions, starting at 0.
         */
        void onOtherOptionClicked(final View view, final int index);
    }

    public static class Builder {
        Context mContext;
        String mTitle;
        ArrayList<CharSequence> mOptions;
        ArrayList<CharSequence> mOtherOptions;
        OnOptionItemClickListener mItemClickListener;
        OnCancelClickListener mOnCancelClickListener;
        OnOtherOptionItemClickListener mOtherOptionListener;
        /**
         * Assigned by create() and read by the click handlers when clicked; each create() call
         * replaces it.
         */
        AlertDialog mSelectDialog;

        public Builder(Context context) {
            mContext = context;
            mOptions = new ArrayList<>();
        }

        /**
         * 设置title
         *
         * @param title
         * @return
         */
        public Builder setTitle(CharSequence title) {
            if (!TextUtils.isEmpty(title)) {
                // Empty or null titles are ignored, keeping any earlier title. A non-empty title
                // is stored as plain text.
                mTitle = title.toString();
            }
            return this;
        }

        /**
         * 设置普通options，用于显示列表
         *
         * @param options
         * @return
         */
        public Builder setOptions(ArrayList<CharSequence> options) {
            // Keeps the caller's list, which may be null; create() then shows no list rows. Later
            // setOptions(String[]) calls append to this list.
            mOptions = options;
            return this;
        }

        /**
         * 设置普通options，用于显示列表
         *
         * @param options
         * @return
         */
        public Builder setOptions(String[] options) {
            if (options != null) {
                for (String option : options) {
                    // Appends to whichever list is current, after any options already there.
                    mOptions.add(option);

                }
            }
            return this;
        }

        /**
         * 设置列表点击事件
         *
         * @param listener
         * @return
         */
        public Builder setOnOptionClickListener(OnOptionItemClickListener listener) {
            mItemClickListener = listener;
            return this;
        }

        /**
         * 设置其他Options
         *
         * @param options
         * @return
         */
        public Builder setOtherOptions(String[] options) {
            // Each call starts a new list, so only the rows from the last call are shown.
            mOtherOptions = new ArrayList<>();
            for (String option : options) {
                mOtherOptions.add(option);
            }
            return this;
        }



        /**
         * 设置其他Option的点击事件监听器
         *
         * @param listener
         * @return
         */
        public Builder setOnOtherOptionClickListener(OnOtherOptionItemClickListener listener) {
            mOtherOptionListener = listener;
            return this;
        }

        /**
         * 设置取消按钮点击回调
         *
         * @param listener
         * @return
         */
        public Builder setOnCancelClickListener(OnCancelClickListener listener) {
            mOnCancelClickListener = listener;
            return this;
        }


        /**
         * create the dialog.
         *
         * @return
         */
        public AlertDialog create() {
            // R.style.DialogStyle is passed as the dialog theme.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogStyle);
            LayoutInflater inflate = LayoutInflater.from(mContext);
            View view = inflate.inflate(R.layout.view_select_dialog, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_select_title);
            ListView lv_option = (ListView) view.findViewById(R.id.lv_select_options);
            LinearLayout ll_otherOptions = (LinearLayout) view.findViewById(R.id.ll_other_options);

            if (!TextUtils.isEmpty(mTitle)) tvTitle.setText(mTitle);
            //setting normal options.
            if (mOptions != null && mOptions.size() > 0) {
                // With more than seven options the list height is fixed at half the display height
                // from getSize, e.g. 1920 px tall gives 960 px. Seven or fewer keep the layout's
                // height.
                if (mOptions.size() > 7) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lv_option.getLayoutParams();
                    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    Point outSize = new Point();
                    wm.getDefaultDisplay().getSize(outSize);
                    lp.height = outSize.y / 2;
                    lv_option.setLayoutParams(lp);
                }
                lv_option.setAdapter(new OptionAdapter(mContext, mOptions));
                lv_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mItemClickListener != null) {
                            // The listener runs first, then dismiss, which does not trigger the
                            // cancel callback.
                            mItemClickListener.onOptionClicked(view, position);
                        }
                        if (mSelectDialog.isShowing()) mSelectDialog.dismiss();
                    }
                });
            }

            //setting other options.
            handleOtherOptions(ll_otherOptions);


            builder.setView(view);
            // mSelectDialog is set here, before the dialog can be shown, so every handler built
            // above finds it set when clicked.
            mSelectDialog = builder.create();
            view.findViewById(R.id.tv_select_cancel).setOnClickListener(new
                                                                                View.OnClickListener()

                                                                        {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                // cancel() goes through the OnCancelListener set
                                                                                // below, which calls the caller's
                                                                                // OnCancelClickListener.
                                                                                if (mSelectDialog.isShowing())
                                                                                    mSelectDialog.cancel();
                                                                            }
                                                                        }

            );
            // Drops the window title bar; requestWindowFeature has to come before the content is
            // installed.
            mSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = mSelectDialog.getWindow();
            if (window != null) {
                // Anchors the window at the bottom of the screen, to match the bottom-in/out
                // animation.
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.DialogAnim_BottomInOut);
            }
            mSelectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mOnCancelClickListener != null) {
                        mOnCancelClickListener.onCancel();
                    }
                }
            });

            return mSelectDialog;
        }

        /**
         * Adds one centered TextView per extra option to the given container and makes the
         * container visible. A null or empty list leaves the container as the layout defines it.
         */
        private void handleOtherOptions(LinearLayout llOtherOptions) {
            if (mOtherOptions != null && mOtherOptions.size() > 0) {
                llOtherOptions.setVisibility(View.VISIBLE);
                // 10dp converted to pixels and truncated, used for each row's padding and its top
                // margin.
                int padding = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10,
                        mContext.getResources().getDisplayMetrics());
                int i = 0;
                for (CharSequence item : mOtherOptions) {
                    TextView tv = new TextView(mContext);
                    tv.setText(item);
                    tv.setBackgroundResource(R.drawable.bg_select_option);//给背景设置shape来实现按下高亮
                    tv.setPadding(padding, padding, padding, padding);//设置padding10dp
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(18);
                    // The color is resolved through CommonMethod.getColor with this builder's
                    // context.
                    tv.setTextColor(CommonMethod.getColor(mContext, R.color.color_select_option));

                    //用于确保onClick里面的参数可以保留当前循环里面的index;
                    final int index = i;
                    // Added to the parent first so it gets LinearLayout params; before that
                    // getLayoutParams returns null.
                    llOtherOptions.addView(tv);
                    LinearLayout.LayoutParams lpTv = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    lpTv.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lpTv.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lpTv.setMargins(0, padding, 0, 0);
                    tv.setLayoutParams(lpTv);

                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOtherOptionListener != null) {
                                mOtherOptionListener.onOtherOptionClicked(v, index);
                            }
                            // cancel rather than dismiss, so an extra-row tap also reaches
                            // OnCancelClickListener after the other-option callback.
                            if (mSelectDialog.isShowing()) mSelectDialog.cancel();
                        }
                    });
                    // Moves on the index that the next row's click handler captures.
                    i++;
                }
            }
        }


        /**
         * Single-line adapter over the option strings; getItemId returns the position.
         */
        private class OptionAdapter extends BaseAdapter {
            private ArrayList<CharSequence> mlist;
            private Context context;

            public OptionAdapter(Context context, ArrayList<CharSequence> list) {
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
                // A row is inflated only when no recycled view is available, and its TextView is
                // kept in a holder tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.view_select_text, null);
                    holder = new ViewHolder();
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
    }
}
