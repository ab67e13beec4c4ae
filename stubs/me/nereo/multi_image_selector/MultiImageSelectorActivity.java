// Stand-in for multi-image-selector (me.nereo.multi_image_selector), which no registry serves.
// It has no gallery UI: it returns the paths that the intent names, as a device's picker returns
// the images picked on it. The extra keys are the ones the app writes as literals
// (ActivityBase, GetImageBaseActivity) and reads back ("select_result").
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Reads the picked paths from {@link #EXTRA_DEFAULT_SELECTED_LIST} (an ArrayList&lt;String&gt; of
 * plain file paths, without "file://"). Empty entries are dropped; in {@link #MODE_SINGLE} only
 * the first is kept, in {@link #MODE_MULTI} at most {@link #EXTRA_SELECT_COUNT} when that is given.
 * Returns RESULT_OK with {@link #EXTRA_RESULT} = those paths, or RESULT_CANCELED when none is left.
 * {@link #EXTRA_SHOW_CAMERA} is accepted and has no effect.
 */
public class MultiImageSelectorActivity extends Activity {

    /** boolean: offer the camera in the grid (no effect here). */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    /** int: the most images that may be picked in {@link #MODE_MULTI}. */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /** int: {@link #MODE_SINGLE} or {@link #MODE_MULTI} (the default). */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    /** ArrayList&lt;String&gt;: the picked file paths that are returned. */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    /** Result extra, ArrayList&lt;String&gt;: the paths picked. */
    public static final String EXTRA_RESULT = "select_result";

    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        int max = mode == MODE_SINGLE ? 1 : intent.getIntExtra(EXTRA_SELECT_COUNT, Integer.MAX_VALUE);
        ArrayList<String> named = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);

        ArrayList<String> picked = new ArrayList<String>();
        if (named != null) {
            for (String path : named) {
                if (picked.size() >= max) {
                    break;
                }
                if (!TextUtils.isEmpty(path)) {
                    picked.add(path);
                }
            }
        }

        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putStringArrayListExtra(EXTRA_RESULT, picked);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
