/*
 * Stand-in for the lib_zxing scanning library, which no registry serves: the scanning view. The camera is
 * a device this host has none of: the fragment shows its layout and, each time it comes to the front,
 * tells the callback that no code was read.
 */
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CaptureFragment extends Fragment {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CodeUtils.AnalyzeCallback mAnalyzeCallback;

    private final Runnable mNoCamera = new Runnable() {
        @Override
        public void run() {
            if (mAnalyzeCallback != null) {
                mAnalyzeCallback.onAnalyzeFailed();
            }
        }
    };

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
        mAnalyzeCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() == null ? 0 : getArguments().getInt(CodeUtils.LAYOUT_ID, 0);
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening the camera finds none, so the scan ends without a code.
        mHandler.post(mNoCamera);
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacks(mNoCamera);
        super.onPause();
    }

    /**
     * Gets ready for the next code. Without a camera no frame comes, so nothing more is reported.
     */
    public void resetScan() {
    }
}
