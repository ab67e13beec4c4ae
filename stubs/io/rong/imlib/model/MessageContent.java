/*
 * Stand-in for the Rong IM SDK (io.rong.imlib.model.MessageContent), which no registry serves:
 * the base of every message content (text, image, the app's own MessageReport), with only the
 * members that the app uses.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * What a message carries. Parcelable, so that a Message carries it in an Intent. A type goes over
 * the wire as encode() gives it and comes back through its constructor taking those bytes; the
 * type carries an io.rong.imlib.MessageTag and is registered with the client.
 */
public abstract class MessageContent implements Parcelable {

    /**
     * The content as the bytes that go over the wire (JSON in UTF-8).
     */
    public abstract byte[] encode();

    /** The JSON object in these UTF-8 bytes, empty when they hold none. */
    protected static JSONObject decodeJson(byte[] data) {
        try {
            return new JSONObject(new String(data, Charset.forName("UTF-8")));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The JSON object as UTF-8 bytes. */
    protected static byte[] encodeJson(JSONObject json) {
        return json.toString().getBytes(Charset.forName("UTF-8"));
    }
}
