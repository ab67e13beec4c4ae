// Stand-in for the data-binding runtime's adapters.ViewBindingAdapter (not the real one): the
// background setter the generated bindings call for android:background.
package android.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewBindingAdapter {

    private ViewBindingAdapter() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
