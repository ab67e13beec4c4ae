/*
 * Stand-in for the Rong IM SDK (io.rong.message.RichContentMessage), which no registry serves: a rich content (picture and text) message content, with only the
 * members that the app uses.
 */
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A title, a text and a picture URL, and an extra string that the app fills with JSON of its own (who the chat is about).
 */
@MessageTag(value = "RC:ImgTextMsg", flag = 3)
public class RichContentMessage extends MessageContent {

    private String title;
    private String content;
    private String imgUrl;
    private String extra;

    private RichContentMessage(String title, String content, String imgUrl) {
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
    }

    /** A rich content message with this title, text and picture. */
    public static RichContentMessage obtain(String title, String content, String imgUrl) {
        return new RichContentMessage(title, content, imgUrl);
    }

    /** The message as it comes off the wire: what encode() gave. */
    public RichContentMessage(byte[] data) {
        JSONObject json = decodeJson(data);
        title = json.optString("title");
        content = json.optString("content");
        imgUrl = json.optString("imageUri");
        extra = json.has("extra") ? json.optString("extra") : null;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** {"title":..,"content":..,"imageUri":..,"extra":..}, the extra left out when there is none. */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title == null ? "" : title);
            json.put("content", content == null ? "" : content);
            json.put("imageUri", imgUrl == null ? "" : imgUrl);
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
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeString(extra);
    }

    protected RichContentMessage(Parcel in) {
        title = in.readString();
        content = in.readString();
        imgUrl = in.readString();
        extra = in.readString();
    }

    public static final Parcelable.Creator<RichContentMessage> CREATOR = new Parcelable.Creator<RichContentMessage>() {
        @Override
        public RichContentMessage createFromParcel(Parcel source) {
            return new RichContentMessage(source);
        }

        @Override
        public RichContentMessage[] newArray(int size) {
            return new RichContentMessage[size];
        }
    };
}
