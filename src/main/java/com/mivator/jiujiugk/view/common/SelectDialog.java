/*
 * A dialog that lets the user pick one option, assembled through its Builder. The builder collects
 * a title, option strings and two listeners; create() inflates the layout, wires the list adapter
 * and the cancel paths, and returns the dialog without showing it. Picking an option calls the
 * option listener with the row position and then dismisses. Tapping the blank area, the cancel
 * label or outside the window cancels, which reaches the cancel listener. Each create() call
 * builds a new dialog from the builder's current state.
 */
package com.mivator.jiujiugk.view.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SelectDialog extends Dialog {


	public SelectDialog(Context context) {
		super(context);

	}

	public SelectDialog(Context context, int theme) {
		super(context, theme);
	}

	protected SelectDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * This is called only when the dialog is cancelled, not when it is dismissed after a pick.
	 */
	public static interface OnSelectDialogCancelListener{
		public void onCancel(DialogInterface dialog);
	}

	public static interface OnOptionClickListener {
		public void onOptionClick(View v, int position);
	}
	
	public static class Builder {
		String mTitle;
		ArrayList<String> mListOptions;
		Context mContext;
		Display mDisplay;
		OnOptionClickListener mOptionListener;
		OnSelectDialogCancelListener mOnCancelListener;
		
		/**
		 * The default display is read here and later used to cap a long option list at half the
		 * screen height.
		 */
		public Builder(Context context){
			this.mContext = context;
			mListOptions = new ArrayList<String>();
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			mDisplay = wm.getDefaultDisplay();
		}
		
		public Builder setTitle(CharSequence str){
			if(str!=null){
				// Converted to a plain String, so styling such as a Spanned is dropped.
				this.mTitle = str.toString();
			}
			return this;
		}
		
		public Builder addOption(CharSequence str){
			// Converted to a plain String as in setTitle. A null is stored as an option and later
			// passed to setText.
			this.mListOptions.add(str == null ? null : str.toString());
			return this;
		}
		
		/**
		 * The given list replaces the current options and is kept by reference, so later addOption
		 * calls change the caller's list too; null is ignored.
		 */
		public Builder setOption(ArrayList<String> options){
			if(options!= null){
				mListOptions = options;
			}
			return this;
		}
		/**
		 * Unlike the list overload, this appends the array's items to any options added before.
		 */
		public Builder setOption(String[] options){
			if(options!=null){
				for(String str : options){
					mListOptions.add(str);
				}
			}
			return this;
		}
				
		public Builder setOnOptionClickListener(OnOptionClickListener listener){
			this.mOptionListener = listener;
			return this;
		}
		
		public Builder setOnCancelListener(OnSelectDialogCancelListener listener){
			this.mOnCancelListener = listener;
			return this;
		}
		
		public SelectDialog create() {
			final SelectDialog selectDialog = new SelectDialog(mContext,com.mivator.jiujiugk.R.style.MyDialog);
			View view = LayoutInflater.from(mContext).inflate(
					com.mivator.jiujiugk.R.layout.view_select_dialog, null);
			
			TextView tv_title = (TextView) view.findViewById(com.mivator.jiujiugk.R.id.tv_select_title);
			ListView lv_option = (ListView) view.findViewById(com.mivator.jiujiugk.R.id.lv_select_options);
			
			// One listener serves both the blank area and the cancel label; it calls cancel()
			// rather than dismiss() so that the cancel listener fires.
			View.OnClickListener cancleListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (selectDialog.isShowing()) {
						selectDialog.cancel();
					}
					
				}
			};
			
			view.findViewById(com.mivator.jiujiugk.R.id.v_select_blank).setOnClickListener(cancleListener);
			view.findViewById(com.mivator.jiujiugk.R.id.tv_select_cancel).setOnClickListener(cancleListener);
			
			selectDialog.setContentView(view);
			
			
			// A null or empty title leaves whatever text the layout defines.
			if(!TextUtils.isEmpty(mTitle)){
				tv_title.setText(mTitle);
			}
			
			// With no options, the list gets no adapter and no click handler, so only the cancel
			// paths remain.
			if(mListOptions!=null&&mListOptions.size()>0){
				// More than seven options caps the list at half the display height so it scrolls;
				// on a 1920 px tall display, the list becomes 960 px. The cast requires the list's
				// parent in the layout to be a LinearLayout.
				if(mListOptions.size()>7){
					LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) lv_option.getLayoutParams();
					params.height = mDisplay.getHeight()/2;
					lv_option.setLayoutParams(params);
				}
				lv_option.setAdapter(new OptionAdapter(mContext, mListOptions));
				lv_option.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The listener runs before the dismissal, so it sees the dialog still
						// showing.
						if(mOptionListener!=null){
							mOptionListener.onOptionClick(view, position);
						}
						if (selectDialog.isShowing()) {
							selectDialog.dismiss();
						}
					}
				});
			}
			
			selectDialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if(mOnCancelListener!= null){
						mOnCancelListener.onCancel(dialog);
					}
				}
			});
			// Touching outside the window also goes through cancel, so it reaches the cancel
			// listener as well.
			selectDialog.setCanceledOnTouchOutside(true);
			
			selectDialog.getWindow().setWindowAnimations(com.mivator.jiujiugk.R.style.SelectDialogAnim);			
			return selectDialog;
		}
		
		private class OptionAdapter extends BaseAdapter{
			
			private ArrayList<String> mlist;
			private Context context;
			public OptionAdapter(Context context,ArrayList<String> mlist){
				this.mlist = mlist;
				this.context =context;
			}

			@Override
			public int getCount() {
				return mlist==null?0:mlist.size();
			}

			@Override
			public Object getItem(int position) {
				return mlist==null?null:mlist.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// Rows are recycled: a new row inflates its layout and stores its TextView in a
				// holder tag, and a reused row reads the holder back instead of searching again.
				if(convertView == null){
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							com.mivator.jiujiugk.R.layout.view_select_text, null);
					holder.tv_option = (TextView) convertView.findViewById(com.mivator.jiujiugk.R.id.tv_select_option);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				holder.tv_option.setText(mlist.get(position));
				
				return convertView;
			}
			
			private class ViewHolder{
				TextView tv_option;
			}
			
		}
	}

}
