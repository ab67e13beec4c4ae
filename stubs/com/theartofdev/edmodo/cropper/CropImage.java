// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper), which no
// registry serves: only what the app calls. GetImageBaseActivity reads the result under request
// code 203 as data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) and takes its getUri();
// CommonMethod.cropImage starts the cropper with activity(uri).start(activity).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {

    /** The request code start(Activity) uses; GetImageBaseActivity handles it as case 203. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** Extra (a Uri) naming the image to crop; the intent's data is read when it is absent. */
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";

    /** Optional extra (a Uri): where the result is written; the source is copied there. */
    public static final String CROP_IMAGE_EXTRA_OUTPUT = "CROP_IMAGE_EXTRA_OUTPUT";

    /** Result extra: an {@link ActivityResult}. */
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /** A builder for the intent that starts {@link CropImageActivity} on {@code uri}. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result that {@link CropImageActivity} put in {@code data}, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return (ActivityResult) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT);
    }

    public static final class ActivityBuilder {
        private final Uri mSource;
        private Uri mOutput;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        /** The cropped image is written to this uri, and the result names it. */
        public ActivityBuilder setOutputUri(Uri outputUri) {
            mOutput = outputUri;
            return this;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, mSource);
            if (mOutput != null) {
                intent.putExtra(CROP_IMAGE_EXTRA_OUTPUT, mOutput);
            }
            return intent;
        }

        /** Starts the cropper for result with {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}. */
        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** What the cropper returns: the uri of the cropped image. */
    public static final class ActivityResult implements Parcelable {
        private final Uri mUri;

        public ActivityResult(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mUri, flags);
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult((Uri) in.readParcelable(Uri.class.getClassLoader()));
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
