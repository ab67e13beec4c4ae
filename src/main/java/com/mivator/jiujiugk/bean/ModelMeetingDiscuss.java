/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.mivator.jiujiugk.bean;

public class ModelMeetingDiscuss {
}
