/*
 * Stand-in for the Rong IM SDK (io.rong.message.ImageMessage), which no registry serves: an image message content, with only the
 * members that the app uses.
 */
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * An image: the local file (or content URI) and its thumbnail, and an extra string that the app fills with JSON of its own (who the chat is about).
 */
@MessageTag(value = "RC:ImgMsg", flag = 3)
public class ImageMessage extends MessageContent {

    private Uri thumUri;
    private Uri localUri;
    private String extra;

    private ImageMessage(Uri thumUri, Uri localUri) {
        this.thumUri = thumUri;
        this.localUri = localUri;
    }

    /** An image message for this picture and its thumbnail. */
    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage(thumUri, localUri);
    }

    /** The message as it comes off the wire: what encode() gave. */
    public ImageMessage(byte[] data) {
        JSONObject json = decodeJson(data);
        thumUri = json.has("thumUri") ? Uri.parse(json.optString("thumUri")) : null;
        localUri = json.has("localUri") ? Uri.parse(json.optString("localUri")) : null;
        extra = json.has("extra") ? json.optString("extra") : null;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** {"thumUri":..,"localUri":..,"extra":..}, each left out when there is none. */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            if (thumUri != null) {
                json.put("thumUri", thumUri.toString());
            }
            if (localUri != null) {
                json.put("localUri", localUri.toString());
            }
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return encodeJson(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(thumUri, flags);
        dest.writeParcelable(localUri, flags);
        dest.writeString(extra);
    }

    protected ImageMessage(Parcel in) {
        thumUri = in.readParcelable(Uri.class.getClassLoader());
        localUri = in.readParcelable(Uri.class.getClassLoader());
        extra = in.readString();
    }

    public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
