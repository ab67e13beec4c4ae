/*
 * Shows a list of districts with one text row per ModelDistrict. createBaseViewHolder inflates the
 * row and the holder finds its TextView once; onBaseBindViewHolder then writes the title of the
 * district at each position.
 */
package com.mivator.jiujiugk.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDistrict;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;

import java.util.ArrayList;

public class AdapterDistrict extends RecyclerViewBaseAdapter<ModelDistrict> {

	public AdapterDistrict(Context context, ArrayList<ModelDistrict> data) {
		super(context, data);
	}

	@Override
	public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {

		return new DistrictHolder(LayoutInflater.from(mContext).inflate(R.layout.item_district, parent,false));
	}

	@Override
	public void onBaseBindViewHolder(BaseViewHolder holder, int position) {
		// The cast holds because createBaseViewHolder builds a DistrictHolder for every viewType.
		DistrictHolder holder1 = (DistrictHolder)holder;
		ModelDistrict district = mData.get(position);
		holder1.textView.setText(district.getTitle());
	}

	class DistrictHolder extends BaseViewHolder{
		TextView textView;

		public DistrictHolder(View itemView) {
			super(itemView);
			textView = (TextView)itemView.findViewById(R.id.tv_district);

		}
	}

}
