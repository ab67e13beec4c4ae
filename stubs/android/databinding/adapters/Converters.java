// Stand-in for the data-binding runtime's adapters.Converters (not the real one): the conversion
// the generated bindings call to put a color int where a Drawable is expected.
package android.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public class Converters {

    private Converters() {
    }

    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
