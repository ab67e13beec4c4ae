/*
 * Stand-in for nicedialog, which no registry serves: the callback through which a NiceDialog
 * caller fills in the inflated layout. Callers subclass it anonymously and override the
 * protected convertView, so it is an abstract class rather than an interface.
 */
package com.othershe.nicedialog;

public abstract class ViewConvertListener {
    /**
     * Called once the dialog's layout has been inflated, with a holder over that layout and the
     * dialog itself (so the caller can dismiss it).
     */
    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
