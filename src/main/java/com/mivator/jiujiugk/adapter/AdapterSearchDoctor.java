/*
 * Feeds doctors to the shared search adapter base, with each position's text being that doctor's
 * real name.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;

import com.mivator.jiujiugk.model.ModelDoctor;

import java.util.List;

/**
 * 会诊医生模糊查询
 */
public class AdapterSearchDoctor extends AdapterSearchBase<ModelDoctor>{

	public AdapterSearchDoctor(Context mContext,List<ModelDoctor> data) {
		super(mContext,data);
	}

	/**
	 * Reads the base's data list directly, so position must be within it.
	 */
	@Override
	public String getItem(int position) {
		return data.get(position).getRealname();
	}
}
