/*
 * Renders a selectable menu in a RecyclerView; each item_med_menu row shows the entry's name and
 * mirrors its selected flag on the ItemLinearLayoutView container. Taps pass only the adapter
 * position to the listener set with setOnMedToolMenuClickListener. The adapter never changes
 * selection itself, so to move the highlight the caller updates the models' flags and notifies the
 * adapter.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.model.ModelMedToolMenu;
import com.mivator.jiujiugk.view.common.ItemLinearLayoutView;

import java.util.ArrayList;

public class Adapter_MedToolMenu extends RecyclerView.Adapter<Adapter_MedToolMenu.MedToolMenuViewHolder>{

	private Context mContext;
	private ArrayList<ModelMedToolMenu> mList;
	private OnMedToolMenuClickListener mListener;
	
	
	public Adapter_MedToolMenu(Context context,ArrayList<ModelMedToolMenu> list){
		this.mContext = context;
		this.mList = list;
	}
	
	@Override
	public MedToolMenuViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_med_menu, parent, false);
		MedToolMenuViewHolder vh = new MedToolMenuViewHolder(view);
		return vh;
	}
	
	public class MedToolMenuViewHolder extends RecyclerView.ViewHolder{
		
		private TextView tv_name;
		 private ItemLinearLayoutView item;

		public MedToolMenuViewHolder(View itemView) {
			super(itemView);
			tv_name = (TextView) itemView.findViewById(R.id.tv_menu_name);
			item = (ItemLinearLayoutView) itemView.findViewById(R.id.ill_menu);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null){
						// The position is read at tap time and can be NO_POSITION (-1) if the row
						// is leaving the list.
						mListener.onMedMenuClick(getAdapterPosition());
					}
				}
			});
		}
	}

	@Override
	public void onBindViewHolder(MedToolMenuViewHolder holder, int position) {
		ModelMedToolMenu model = mList.get(position);
		holder.tv_name.setText(model.getName());
		// Both branches set the flag explicitly, so a recycled holder never carries over the
		// previous row's selection.
		if(model.isSelected()){
			holder.item.setSelected(true);
		}else{
			holder.item.setSelected(false);
		}
	}

	@Override
	public int getItemCount() {
		return (mList == null ? 0 : mList.size());
	}
	
	public interface OnMedToolMenuClickListener {
		public void onMedMenuClick(int position);
	}
	
	public void setOnMedToolMenuClickListener(OnMedToolMenuClickListener listener){
		this.mListener = listener;
	}

}
