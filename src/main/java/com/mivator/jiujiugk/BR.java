/*
 * Gives each listed name a distinct int constant, from 0 for _all up to 16 for url, numbered in
 * name order. These are compile-time constants, so they are copied into any code that reads them,
 * and a renumbering needs that code recompiled.
 */
package com.mivator.jiujiugk;

public class BR {
  public static final int _all = 0;

  public static final int activityItem = 1;

  public static final int home_menu = 2;

  public static final int is_apply = 3;

  public static final int itemManager = 4;

  public static final int menu_img = 5;

  public static final int menu_num = 6;

  public static final int menu_size = 7;

  public static final int myStudio = 8;

  public static final int paymentType = 9;

  public static final int payment_money = 10;

  public static final int pro_station_part = 11;

  public static final int selected = 12;

  public static final int state = 13;

  public static final int title_name = 14;

  public static final int unread_num = 15;

  public static final int url = 16;
}
