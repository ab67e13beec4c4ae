/*
 * Names the app's three custom permissions as string constants in the nested permission class,
 * each prefixed with the app's package name.
 */
package com.mivator.jiujiugk;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.mivator.jiujiugk.permission.C2D_MESSAGE";

    public static final String JPUSH_MESSAGE = "com.mivator.jiujiugk.permission.JPUSH_MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.mivator.jiujiugk.permission.MIPUSH_RECEIVE";
  }
}
