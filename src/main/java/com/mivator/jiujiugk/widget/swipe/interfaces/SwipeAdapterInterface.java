/*
 * Contract for adapters that give a swipe layout resource for each position and can announce data
 * changes.
 */
package com.mivator.jiujiugk.widget.swipe.interfaces;

public interface SwipeAdapterInterface {

	 int getSwipeLayoutResourceId(int position);

	 void notifyDatasetChanged();

}
