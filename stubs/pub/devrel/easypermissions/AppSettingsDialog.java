/*
 * Stand-in for easypermissions, which no registry serves: a dialog that explains why a denied
 * permission is needed and, when confirmed, opens this app's page in the system settings
 * (started for result with the request code, so the Activity hears when the user comes back).
 * The app calls new AppSettingsDialog.Builder(activity, rationale).setTitle(..)
 * .setPositiveButton(..).setNegativeButton(.., listener).setRequestCode(..).build().show().
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {
    private static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity mActivity;
    private final String mRationale;
    private final String mTitle;
    private final String mPositiveButton;
    private final String mNegativeButton;
    private final DialogInterface.OnClickListener mNegativeListener;
    private final int mRequestCode;

    private AppSettingsDialog(Builder builder) {
        mActivity = builder.mActivity;
        mRationale = builder.mRationale;
        mTitle = builder.mTitle;
        mPositiveButton = builder.mPositiveButton;
        mNegativeButton = builder.mNegativeButton;
        mNegativeListener = builder.mNegativeListener;
        mRequestCode = builder.mRequestCode;
    }

    /** Shows the dialog. Confirming opens the app's details page in the system settings. */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setMessage(mRationale)
                .setCancelable(false);
        if (mTitle != null) {
            builder.setTitle(mTitle);
        }
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", mActivity.getPackageName(), null));
                mActivity.startActivityForResult(intent, mRequestCode);
            }
        };
        if (mPositiveButton != null) {
            builder.setPositiveButton(mPositiveButton, positive);
        } else {
            builder.setPositiveButton(android.R.string.ok, positive);
        }
        if (mNegativeButton != null) {
            builder.setNegativeButton(mNegativeButton, mNegativeListener);
        } else {
            builder.setNegativeButton(android.R.string.cancel, mNegativeListener);
        }
        builder.show();
    }

    public static class Builder {
        private final Activity mActivity;
        private final String mRationale;
        private String mTitle;
        private String mPositiveButton;
        private String mNegativeButton;
        private DialogInterface.OnClickListener mNegativeListener;
        private int mRequestCode = DEFAULT_SETTINGS_REQ_CODE;

        /** The activity that shows the dialog and receives the settings screen's result. */
        public Builder(Activity activity, String rationale) {
            mActivity = activity;
            mRationale = rationale;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /** Text of the button that opens the settings; "OK" when not set. */
        public Builder setPositiveButton(String text) {
            mPositiveButton = text;
            return this;
        }

        /** Text of the button that closes the dialog, and what it does besides closing it. */
        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeButton = text;
            mNegativeListener = listener;
            return this;
        }

        /** Request code the settings screen is started with (16061 when not set). */
        public Builder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(this);
        }
    }
}
