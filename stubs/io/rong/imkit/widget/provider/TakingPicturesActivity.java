/*
 * Stand-in for the Rong IM SDK (io.rong.imkit.widget.provider.TakingPicturesActivity), which no
 * registry serves: the SDK's camera screen. There is no camera here: it ends at once with
 * RESULT_CANCELED, as when the user backs out without taking a picture.
 */
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.os.Bundle;

public class TakingPicturesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
