/*
 * Holds two static lists, the selected image items and their Uris, that all code in the process
 * reads and changes in common.
 */
package com.mivator.jiujiugk.comm;

import android.net.Uri;

import com.mivator.jiujiugk.model.ModelImageItem;

import java.util.ArrayList;

public class SelectedBitmap {
	/**多图片选择时选中的位图列表*/
	public static ArrayList<ModelImageItem> bitmapList = new ArrayList<>();

	/**多图片选择时选中的图片Uri列表*/
	public static ArrayList<Uri> bitmapUris = new ArrayList<>();
}
