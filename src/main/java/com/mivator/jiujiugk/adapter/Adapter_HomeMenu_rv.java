/*
 * Binds ModelHomeMenu entries to RecyclerView rows inflated from item_home_menu; each row shows an
 * icon, a title and a count badge, and its container reflects the entry's selected flag. Each
 * holder creates one click handler, which forwards the holder's current adapter position to the
 * listener set by setOnMenuItemClickListener. The list is held by reference and may be null, in
 * which case the adapter reports no items.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.model.ModelHomeMenu;

import java.util.ArrayList;

public class Adapter_HomeMenu_rv extends RecyclerView.Adapter<Adapter_HomeMenu_rv.HomeMenuViewHolder> {

	private Context mContext;
	private ArrayList<ModelHomeMenu> mList;
	private OnMenuItemClickListener mListener;

	
	public Adapter_HomeMenu_rv(Context context,ArrayList<ModelHomeMenu> list){
		this.mContext = context;
		this.mList = list;
	}
	
	
	@Override
	public HomeMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_menu, parent, false);
		HomeMenuViewHolder vh = new HomeMenuViewHolder(view);
		return vh;
	}

	public class HomeMenuViewHolder extends RecyclerView.ViewHolder{
		
		private ImageView iv_img;
		private TextView tv_title;
		private TextView tv_num;
		private LinearLayout ll_menu;

		public HomeMenuViewHolder(View itemView) {
			super(itemView);
			iv_img = (ImageView) itemView.findViewById(R.id.iv_menu);
			tv_title = (TextView) itemView.findViewById(R.id.tv_menu);
			tv_num = (TextView) itemView.findViewById(R.id.tv_menu_point);
			ll_menu = (LinearLayout) itemView.findViewById(R.id.ll_menu_item);
			
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null){
						// The position is read at tap time rather than captured at bind, so it
						// stays correct after inserts or removals; it can be NO_POSITION (-1)
						// while updates are pending.
						mListener.onMenuItemClick(v, getAdapterPosition());						
					}
				}
			});
		}
	}

	@Override
	public void onBindViewHolder(HomeMenuViewHolder holder, int position) {
		ModelHomeMenu model = mList.get(position);
		holder.iv_img.setImageResource(model.getImg());
		holder.tv_title.setText(model.getTitle_name());
		// Selection is rewritten on every bind, so a recycled holder drops the previous row's
		// highlight.
		holder.ll_menu.setSelected(model.isSelected());
		// E.g. a count of 12 shows "12", 0 hides the badge and -1 shows "..."; other negatives
		// leave the badge untouched.
		if (model.getPoint_num() > 0) {
			holder.tv_num.setVisibility(View.VISIBLE);
			holder.tv_num.setText("" + model.getPoint_num());
		} else if (model.getPoint_num() == 0) {
			holder.tv_num.setVisibility(View.GONE);
		} else if (model.getPoint_num() == -1) {
			holder.tv_num.setVisibility(View.VISIBLE);
			holder.tv_num.setText("...");
		}
	}

	@Override
	public int getItemCount() {
		return (mList == null ? 0 : mList.size());
	}
	
	public interface OnMenuItemClickListener {
		public void onMenuItemClick(View view,int position);
	}
	
	public void setOnMenuItemClickListener(OnMenuItemClickListener listener){
		this.mListener = listener;
	}

}
