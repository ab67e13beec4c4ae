/*
 * Shows a promotional image as a full-width dialog that adds itself to a FragmentManager once its
 * image has loaded. loadImg stores the manager and URL and starts a Glide load. When the image is
 * ready, the dialog is added, the drawable is kept, and showImg sizes the ImageView to the screen
 * width with the image's aspect ratio. init reads the URL and jump target from the arguments;
 * tapping the image dismisses and calls CommonMethod.doJump. The host must be a MainActivity:
 * showImg hides its small ad view, and onDismiss shows it again.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.home.MainActivity;

/**
 * 描述：首页活动对话框
 */
public class DialogHomeActivity extends DialogFragment implements View.OnClickListener {

    private ImageView mImageView;
    private Context mContext;
    /**
     * Drawable from the latest finished load; while null, showImg starts a load instead of
     * drawing.
     */
    private GlideDrawable mGlideDrawable;
    /**
     * mJumpType, mJumpId and mJumpUrl are read in init and passed to doJump when the image is
     * tapped.
     */
    private int mJumpType;
    private int mJumpId;
    private String mJumpUrl;
    /**
     * Manager that the dialog adds itself to once the image is ready.
     */
    private FragmentManager mFragManager;
    /**
     * URL set by loadImg, or read from the "img_url" argument when the field is still null.
     */
    private String mImgUrl;

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Dims the content behind the dialog to half; done in onStart, once the dialog window
            // has been set up.
            params.dimAmount = 0.5f;
            window.setAttributes(params);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Applies the style's enter and exit animations to the dialog window.
            window.setWindowAnimations(R.style.animate_activity_dialog);
        }

        mContext = getContext();
        View view = inflater.inflate(R.layout.dialog_activity, container, false);

        init(view);
        return view;
    }

    private void init(View view) {
        Bundle bundle = getArguments();
        // Without arguments, the dialog dismisses at once and no view is wired.
        if (bundle != null) {
            mImageView = (ImageView) view.findViewById(R.id.iv_activity);

            Point point = new Point();
            // Uses the default display size in pixels, so the image view spans the full screen
            // width.
            Display defaultDisplay = getDialog().getWindow().getWindowManager().getDefaultDisplay();
            defaultDisplay.getSize(point);
            ViewGroup.LayoutParams params = mImageView.getLayoutParams();
            params.width = point.x;
            mImageView.setLayoutParams(params);

            // A URL already set by loadImg takes precedence; the argument fills the field only
            // when it is empty, such as after recreation.
            if (mImgUrl == null) {
                mImgUrl = bundle.getString("img_url");
            }
            // showImg either draws the stored drawable or restarts the load when there is none.
            showImg(params);

            mImageView.setOnClickListener(this);
            view.findViewById(R.id.iv_close).setOnClickListener(this);

            // Missing keys give 0 for the ints and null for the URL.
            mJumpType = bundle.getInt("jump_type");
            mJumpId = bundle.getInt("jump_id");
            mJumpUrl = bundle.getString("jump_url");
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity:
                // Dismisses first, then jumps with the stored target.
                dismiss();
                CommonMethod.doJump(mContext, mJumpType, mJumpId, mJumpUrl);
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    /**
     * Keeps the manager and URL so showImg can restart the load later. The URL also goes into the
     * arguments, so a dialog that the system recreates can load it again.
     */
    public void loadImg(final Context context, final FragmentManager fragmentManager, String path) {
        mFragManager = fragmentManager;
        mImgUrl = path;
        if (getArguments() != null) {
            getArguments().putString("img_url", path);
        }
        // The load targets a fixed 100 by 100 size with no view, so the drawable reaches the
        // dialog only through the listener; showImg later scales it to the view width.
        Glide.with(context).load(path)
                .listener(new RequestListener<Object, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
                        Log.d("test", "onException: 错误");
                        // Returning false leaves the failure to Glide; the dialog is not added, so
                        // nothing is shown.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        Log.d("test", "onResourceReady: 好了");
                        // The dialog is added like show() does, but its commit also works after the
                        // host saved its state, and a dialog that is already added is not added
                        // again. The commit runs asynchronously, so onCreateView normally runs
                        // after mGlideDrawable is stored below, and init picks it up. The null
                        // check covers a view that already exists.
                        if (!isAdded()) {
                            mFragManager.beginTransaction().add(DialogHomeActivity.this, "activity").commitAllowingStateLoss();
                        }
                        mGlideDrawable = resource;
                        if (mImageView != null) {
                            showImg(mImageView.getLayoutParams());
                        }
                        // Returning false lets Glide pass the resource on to the target as well.
                        return false;
                    }
                }).into(100, 100);

    }

    /**
     * Needs mImageView set, so it runs from init or from the listener's null-checked call.
     */
    private void showImg(ViewGroup.LayoutParams params) {
        if (mGlideDrawable != null) {
            if (mImageView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // For example, a width of 1080 with no padding and a 100 by 50 drawable give a scale
            // of 10.8 and a height of 540.
            int showW = params.width - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
            float scale = (float) showW / mGlideDrawable.getIntrinsicWidth();
            int showH = Math.round(mGlideDrawable.getIntrinsicHeight() * scale);

            // Padding is added back so the drawable area keeps the image's aspect ratio under
            // FIT_XY.
            params.height = showH + mImageView.getPaddingTop() + mImageView.getPaddingBottom();
            mImageView.setLayoutParams(params);
            mImageView.setImageDrawable(mGlideDrawable);

            ((MainActivity) getActivity()).hideHomeSmallAdvView();
        } else {
            if (getContext() != null) {
                // If the image has not arrived yet, this restarts the load with this dialog's
                // manager and the stored URL. Without a context, nothing happens.
                loadImg(getContext(), getFragmentManager(), mImgUrl);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including the immediate one when init finds no arguments.
        super.onDismiss(dialog);
        ((MainActivity) getActivity()).showHomeSmallAdvView();
    }
}
