/*
 * Holds swipe attribute types, here just the two-value Mode enum.
 */
package com.mivator.jiujiugk.widget.swipe.util;

public class Attributes {
	public enum Mode {
		Single, Multiple
	}
}
