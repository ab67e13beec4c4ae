/*
 * Lists medical tools in a RecyclerView; each item_med_tool row shows the tool name and a
 * favourite icon that reflects its collection flag. Taps go to two separate listeners: one on the
 * icon for collecting and one on the whole row. Both receive only the adapter position, so callers
 * look up the model in their own list. The icon is set only during binding, so after a collect
 * callback changes the model the caller must notify the adapter for the icon to update.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.model.ModelMedTool;

import java.util.ArrayList;

public class Adapter_MedTool extends RecyclerView.Adapter<Adapter_MedTool.MedToolViewHolder> {

	private Context mContext;
	private ArrayList<ModelMedTool> mList;
	private OnMedToolClickListener mListener;
	private OnCollectClickListener mCollectListener;
	
	
	public Adapter_MedTool(Context context,ArrayList<ModelMedTool> list){
		this.mContext = context;
		this.mList = list;
	}
	
	@Override
	public MedToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_med_tool, parent, false);
		MedToolViewHolder vh = new MedToolViewHolder(view);		
		return vh;
	}
	
	public class MedToolViewHolder extends RecyclerView.ViewHolder{
		
		private TextView tv_name;
		/**
		 * The icon has its own click listener, which takes the touch, so tapping it fires only the
		 * collect callback and not the row callback.
		 */
		private ImageView iv_collect;

		public MedToolViewHolder(View itemView) {
			super(itemView);
			tv_name = (TextView) itemView.findViewById(R.id.tv_tool_name);
			iv_collect = (ImageView) itemView.findViewById(R.id.iv_tool_collect);
			
			iv_collect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mCollectListener != null){
						// The position is read at tap time and may be NO_POSITION (-1) while
						// updates are pending.
						mCollectListener.onCollectClick(getAdapterPosition());
					}
				}
			});
			
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onMedToolClick(getAdapterPosition());
					}
				}
			});
		}
	}

	@Override
	public void onBindViewHolder(MedToolViewHolder holder, int position) {
		ModelMedTool model = mList.get(position);
		holder.tv_name.setText(model.getName());
		// Only exactly 1 counts as collected; 0 or any other value shows the uncollected icon.
		if(model.getCollection() == 1){
			holder.iv_collect.setImageResource(R.mipmap.ic_collected);
		}else{
			holder.iv_collect.setImageResource(R.mipmap.ic_uncollect);
		}
	}

	@Override
	public int getItemCount() {
		return (mList == null ? 0 : mList.size());
	}
	
	public interface OnMedToolClickListener {
		public void onMedToolClick(int position);
	}
	
	public void setOnMedToolClickListener(OnMedToolClickListener listener){
		this.mListener = listener;
	}
	
	public interface OnCollectClickListener {
		public void onCollectClick(int position);
	}
	
	public void setOnCollectClickListener(OnCollectClickListener listener){
		this.mCollectListener = listener;
	}

}
