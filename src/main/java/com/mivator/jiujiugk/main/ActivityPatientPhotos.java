/*
 * Shows a patient's medical images in a swipeable gallery with a shooting-time and note caption.
 * initData posts the patient id to the medicalImage/list endpoint. On a non-empty reply it builds
 * the views, keeps the image models and an index-aligned URL list, and sets the pager adapter.
 * Page scrolls then look up captions by position.
 */
package com.mivator.jiujiugk.main;

import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.model.ModelMedicalImage;
import com.mivator.jiujiugk.ui.common.ActivityPhotos;
import com.mivator.jiujiugk.widget.touchgallery.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ActivityPatientPhotos extends ActivityPhotos {
	/**
	 * Null until a successful reply. It is kept in the same order as paths, so one pager position
	 * indexes both.
	 */
	private List<ModelMedicalImage> medicalImages;
	// The current gallery base holds no caption views: they are looked up here.
	private TextView textView1, textView2;

	@Override
	protected void initViews() {
		super.initViews();
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
	}

	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
		setTitleCenterText("影像资料");
	}

	@Override
	public void onGalleryViewPagerPageScrolled(int position,
			float positionOffset, int positionOffsetPixels) {
		// Guards against scrolls with no data yet and against positions past the list.
		if (medicalImages != null && position < medicalImages.size()) {
			ModelMedicalImage model = medicalImages.get(position);
			textView1.setText(model.getShoot_at());
			textView2.setText(model.getNote());
		}
	}

	@Override
	public void initData() {
		// -1 marks a missing extra. In that case no request is sent and the gallery stays empty.
		int patient_id = getIntent().getIntExtra("patient_id", -1);
		if (patient_id != -1) {

			// The JSON body is built by hand, so id 42 gives {"patient_id":42}.
			new SimpleTextHttpResponse().excute("medicalImage/list", String.format("{\"patient_id\":%d}", patient_id),
					new SimpleTextHttpResponse.ISimpleResponseResult() {

						@Override
						public void resultSuceess(String result) {
							// Gson fills the private items field by matching the JSON key items.
							ModelDataMedicalImage data = new Gson().fromJson(result, ModelDataMedicalImage.class);
							if (data != null && data.items != null && data.items.size() > 0) {
                                // Views are built only when there is something to show, so a
                                // missing or empty list leaves the screen bare.
                                initViews();
								medicalImages = new ArrayList<ModelMedicalImage>(data.items);
								paths = new ArrayList<String>();

								for (int i = 0, count = data.items.size(); i < count; i++) {
									paths.add(data.items.get(i).getImg_url());
								}
								mAdapter = new UrlPagerAdapter(mContext, paths);
								galleryViewPager1.setAdapter(mAdapter);
							}
						}

						@Override
						public void resultError(ModelJsonEncode json) {
							super.resultError(json);
							// Only error 1006 shows the server message as a toast; other codes get
							// just the default handling.
							if (json.getError() == 1006) {
								CommonMethod.showToast(mContext, json.getMsg());
							}
						}
					});
		}
	}

	private class ModelDataMedicalImage {
		private List<ModelMedicalImage> items;
	}
}
