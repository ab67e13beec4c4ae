/*
 * Stand-in for nicedialog, which no registry serves: the ViewHolder handed to
 * ViewConvertListener.convertView. It finds views in the dialog's inflated layout by id and
 * caches them. Only getView(int) is written, because that is all the app calls.
 */
package com.othershe.nicedialog;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    ViewHolder(View convertView) {
        mConvertView = convertView;
    }

    /**
     * Returns the view with the given id inside the dialog's layout, or null if the layout has
     * none. The result is typed by the assignment at the call site.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return (T) view;
    }
}
