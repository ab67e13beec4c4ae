/*
 * Feeds consultation experts to the shared search adapter base, with each position's text being
 * the expert's real name.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.widget.Filterable;

import com.mivator.jiujiugk.model.ModelExpert;

import java.util.List;

/**
 * 会诊专家模糊查询
 */
public class AdapterSearchExpert extends AdapterSearchBase<ModelExpert>
		implements Filterable {

	public AdapterSearchExpert(Context mContext, List<ModelExpert> data) {
		super(mContext, data);
	}

	@Override
	public String getItem(int position) {
		return data.get(position).getRealname();
	}
}
