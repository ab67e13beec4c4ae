/*
 * Base fragment that keeps the attaching activity as mContext for subclasses, set in onAttach
 * before onCreateView runs.
 */
package com.mivator.jiujiugk.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.mivator.jiujiugk.common.ConstantValue;

public class FragmentMyBase extends Fragment implements ConstantValue {
	protected Context mContext;

    @Override
	public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	mContext = activity;    	
	}
	
}
