/*
 * Stand-in for the Rong IM SDK (io.rong.imlib.MessageTag), which no registry serves: the tag that
 * names a message content type on the wire, with only the members that the app uses.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * value: the type's name on the wire. flag: bit 1, the message is kept in its conversation; bit 2,
 * it counts as unread (3: kept and counted).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String value();

    int flag();
}
