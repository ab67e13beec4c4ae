/*
 * Feeds joint-consultation entries to the search adapter base; unlike the doctor and expert
 * adapters, each entry's text comes from getTitle.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.widget.Filterable;

import com.mivator.jiujiugk.model.ModelJointMedical;

import java.util.List;

/**
 * 联合会诊专家、医生模糊查询
 */
public class AdapterSearchJointMedical extends AdapterSearchBase<ModelJointMedical>
		implements Filterable {

	public AdapterSearchJointMedical(Context mContext,List<ModelJointMedical> data) {
		super(mContext,data);
	}

	@Override
	public String getItem(int position) {
		return data.get(position).getTitle();
	}
	
}
