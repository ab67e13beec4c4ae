/*
 * A dialog built by a nested Builder. The Builder collects a title, a message, button labels with
 * their DialogInterface.OnClickListener callbacks, an optional message size and an optional
 * content view. create() inflates view_old_dialog under the MyDialog theme and fills it from those
 * values. Empty texts hide their views, and each button click calls its listener and then
 * dismisses the dialog. useUserNotAuthView sets a preset content view, a narrower window, a larger
 * left-aligned title and no cancel on an outside touch.
 */
package com.mivator.jiujiugk.view.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;

public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	protected MyDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static class Builder {
		private String msg;
		private String title;
		private String str_posBtn;
		private String str_negBtn;
		private OnClickListener l_pos;
		private OnClickListener l_neg;
		/**
		 * A value of 0 means the message keeps the size set in the layout.
		 */
		private float mMsgSize=0;
		private View mContentView;
		/**
		 * Set only by useUserNotAuthView; create() reads it for the window width, the title style
		 * and outside-touch cancelling.
		 */
		private boolean mIsUseAuthView=false;
		private Context context;

		public Builder(Context c) {
			this.context = c;
		}

		public Builder setMsg(String msg) {
			this.msg = msg;
			return this;
		}

		public Builder setMsg(CharSequence msg) {
			// The value is stored as plain text. Any styling, such as the spans of a
			// SpannableString, is dropped.
			this.msg = msg != null ? msg.toString() : null;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title != null ? title.toString() : null;
			return this;
		}

		public Builder setPositiveButton(String str_posBtn,
				OnClickListener lpos) {
			this.str_posBtn = str_posBtn;
			this.l_pos = lpos;
			return this;
		}

		public Builder setPositiveButton(CharSequence str_posBtn,
				OnClickListener lpos) {
			this.str_posBtn = str_posBtn != null ? str_posBtn.toString() : null;
			this.l_pos = lpos;
			return this;
		}

		public Builder setNegativeButton(String str_negBtn,
				OnClickListener lneg) {
			this.str_negBtn = str_negBtn;
			this.l_neg = lneg;
			return this;
		}

		public Builder setNegativeButton(CharSequence str_negBtn,
				OnClickListener lneg) {
			this.str_negBtn = str_negBtn != null ? str_negBtn.toString() : null;
			this.l_neg = lneg;
			return this;
		}

		public Builder setMsgTextSize(float size) {
			mMsgSize = size;
			return this;
		}

		public Builder setView(View v) {
			mContentView = v;
			return this;
		}

		@SuppressLint("InflateParams")
		public Builder useUserNotAuthView() {
			mIsUseAuthView = true;
			View view = LayoutInflater.from(context).inflate(R.layout.view_not_auth, null);
			TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
			SpannableString msg = new SpannableString("通过医师资质认证，您可以使用个人专属二维码，用于病人咨询、会诊、管理。");
			// Two character ranges, [2, 8) and [14, 21), are enlarged 1.2 times and colored; the
			// text must be at least 21 characters long.
			msg.setSpan(new RelativeSizeSpan(1.2f), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msg.setSpan(new RelativeSizeSpan(1.2f), 14, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msg.setSpan(new ForegroundColorSpan(Color.parseColor("#2EC960")), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			msg.setSpan(new ForegroundColorSpan(Color.parseColor("#2EC960")), 14, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_msg.setText(msg);
			mContentView=view;
			return this;
		}

		@SuppressLint("InflateParams")
		public MyDialog create() {
			MyDialog dialog = new MyDialog(context,R.style.MyDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.view_old_dialog, null);
			dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			TextView tv_title = (TextView) layout.findViewById(R.id.tv_dialog_title);
			TextView tv_msg = (TextView) layout.findViewById(R.id.tv_dialog_msg);
			LinearLayout ll_content=(LinearLayout) layout.findViewById(R.id.ll_dialog_msg);


			// A null or empty title hides the title view entirely, so no blank row is left.
			if (TextUtils.isEmpty(title)) {
				tv_title.setVisibility(View.GONE);
			} else {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(title);
			}
			// Size is applied only when set, in the TextView's default unit.
			if (!(mMsgSize==0)) {
				tv_msg.setTextSize(mMsgSize);
			}
			if (TextUtils.isEmpty(msg)) {
				tv_msg.setVisibility(View.GONE);
			} else {
				tv_msg.setVisibility(View.VISIBLE);
				tv_msg.setText(msg);
			}
			// A custom view replaces every child of the message container.
			if(mContentView!=null){
				ll_content.removeAllViews();
				ll_content.addView(mContentView);
			}

			if(mIsUseAuthView){
				Display display =  dialog.getWindow().getWindowManager().getDefaultDisplay();
				WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
				// The window is made 200 px narrower than the display.
				layoutParams.width=(display.getWidth()-200);
				dialog.getWindow().setAttributes(layoutParams);
				tv_title.setGravity(Gravity.LEFT);
				tv_title.setTextSize(20);
			}

			RippleTextView tv_positive = (RippleTextView) layout.findViewById(R.id.tv_dialog_positive);
			RippleTextView tv_negative = (RippleTextView) layout.findViewById(R.id.tv_dialog_negative);
			View v_patition = layout.findViewById(R.id.v_dialog_partition);
			// With no positive label, the positive button and the divider are hidden, and the
			// negative button is restyled to stand alone.
			if (TextUtils.isEmpty(str_posBtn)) {
				tv_positive.setVisibility(View.GONE);
				v_patition.setVisibility(View.GONE);
				tv_negative.setTextType(0);
			} else {
				tv_positive.setText(str_posBtn);
				tv_positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener runs before dismissal; the isShowing check avoids a second
						// dismiss if the listener already closed the dialog.
						if (l_pos != null) {
							l_pos.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
			// The negative side mirrors the positive: with no label, it hides itself and the
			// divider, and restyles the positive button.
			if (TextUtils.isEmpty(str_negBtn)) {
				tv_negative.setVisibility(View.GONE);
				v_patition.setVisibility(View.GONE);
				tv_positive.setTextType(0);
			} else {
				tv_negative.setText(str_negBtn);
				tv_negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (l_neg != null) {
							l_neg.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
			// 动画
			dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
			// Outside touches cancel the dialog, except in auth mode, where only the buttons close
			// it.
			dialog.setCanceledOnTouchOutside(true);
			if(mIsUseAuthView){
				dialog.setCanceledOnTouchOutside(false);
			}
			return dialog;
		}
	}

}
