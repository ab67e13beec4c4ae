/*
 * Tilts ViewPager pages about their bottom center by up to 20 degrees while they are within one
 * page of the center; pages farther out are reset to no rotation.
 */
package com.mivator.jiujiugk.comm;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PageTransformer_RotateDown implements ViewPager.PageTransformer {

	private static final float ROT_MAX = 20.0f;

	private float mRot;

	public void transformPage(View view, float position) {

		if (position < -1) { // [-Infinity,-1)

			view.setRotation(0);

		} else if (position <= 1) { // [-1,1]

			if (position < 0) {

				// Example: position -0.5 gives -10 degrees and 0.5 gives 10; both branches compute
				// the same thing.
				mRot = (ROT_MAX * position);
				view.setPivotX(view.getMeasuredWidth() * 0.5f);
				view.setPivotY(view.getMeasuredHeight());
				view.setRotation(mRot);

			} else {

				mRot = (ROT_MAX * position);
				view.setPivotX(view.getMeasuredWidth() * 0.5f);
				view.setPivotY(view.getMeasuredHeight());
				view.setRotation(mRot);

			}

		} else { // (1,+Infinity]

			view.setRotation(0);

		}
	}

}
