/*
 * Shows one image with its time and note text, all taken from intent extras under the three keys
 * below, and loads the image through the ImageLoader singleton.
 */
package com.mivator.jiujiugk.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.main.ActivityBase;

/**
 * 图片浏览界面
 *
 */
public class ActivityViewImg extends ActivityBase {
	/**
	 * Extra keys that callers put into the intent when starting this screen; a missing extra shows
	 * as empty text or no image.
	 */
	public final static String IMG_URL = "img_url";
	public final static String DATE = "date";
	public final static String NOTE = "NOTE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_img);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		String img_url = intent.getStringExtra(IMG_URL);
		String time = intent.getStringExtra(DATE);
		String note = intent.getStringExtra(NOTE);

		ImageView iv_img = (ImageView) findViewById(R.id.tiv_img);
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		TextView tv_note = (TextView) findViewById(R.id.tv_note);

		tv_time.setText(time);
		tv_note.setText(note);
		ImageLoader.getInstance().displayImage(img_url, iv_img);
	}

	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
	}
}
