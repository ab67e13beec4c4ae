/*
 * Stand-in for the Rong IM SDK (io.rong.imlib.model.MessageContent), which no registry serves:
 * the base of every message content (text, image, the app's own MessageReport), with only the
 * members that the app uses.
 */
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * What a message carries. Parcelable, so that a Message carries it in an Intent.
 */
public abstract class MessageContent implements Parcelable {

    /**
     * The content as the bytes that go over the wire (JSON in UTF-8).
     */
    public abstract byte[] encode();
}
