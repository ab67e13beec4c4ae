/*
 * Shows help entries in a RecyclerView, with one item_help row per ModelHelp that displays only
 * its title. The adapter keeps the caller's list by reference, so changes to that list show up
 * after the caller notifies the adapter. Each holder handles taps on its own row and forwards them
 * to the one listener set through setOnItemClickListener, passing the tapped view and the holder's
 * current adapter position.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.model.ModelHelp;

import java.util.ArrayList;

public class Adapter_HelpCenter extends RecyclerView.Adapter<Adapter_HelpCenter.HelpViewHolder>{

	private Context mContext;
	private ArrayList<ModelHelp> list;
	private OnItemClickListener mListener;
	
	
	public Adapter_HelpCenter(Context context, ArrayList<ModelHelp> list){
		this.mContext = context;
		this.list = list;
	}
	
	@Override
	public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_help, parent, false);
		return new HelpViewHolder(view);
	}

	@Override
	public void onBindViewHolder(HelpViewHolder holder, int position) {
		ModelHelp model = list.get(position);
		holder.tv_title.setText(model.getTitle());
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	
	public interface OnItemClickListener{
		public void onItemClick(View v,int pos);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.mListener = listener;
	}

	public class HelpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private TextView tv_title;

		public HelpViewHolder(View itemView) {
			super(itemView);
			tv_title = (TextView) itemView.findViewById(R.id.tv_help_title);
			
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if(mListener != null){
				// getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
				// being removed or an update is still pending, so the listener should check for it
				// before indexing the list.
				mListener.onItemClick(v, getAdapterPosition());
			}
		}
	}
	
}
