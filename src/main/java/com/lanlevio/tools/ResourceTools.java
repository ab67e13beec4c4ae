package com.lanlevio.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Looks up the IM UI's resources by name in the app's package, so that the IM UI names no R.
 */
public class ResourceTools {

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** Inflates the layout of that name; with a root, into it (the root is returned then). */
    public static View getLayout(Context context, String layoutName, ViewGroup root, LayoutInflater inflater) {
        return inflater.inflate(getId(context, layoutName, "layout"), root);
    }

    public static View getViewFromID(Context context, String idName, View parent) {
        return parent.findViewById(getId(context, idName, "id"));
    }
}
