/*
 * Shows the hospital medical record images of one patient in a swipe gallery, with a date and a
 * note beneath each image. It reuses the photo base class's pager, the paths list and the adapter
 * fields. initData reads patient_id from the intent and requests the image list. A non-empty
 * result re-runs initViews, keeps the models and builds the URL list in the same order, then
 * installs a new UrlPagerAdapter. The scroll callback indexes medicalImages by pager position, so
 * medicalImages and paths must stay aligned.
 */
package com.mivator.jiujiugk.main;

import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.ui.common.ActivityPhotos;
import com.mivator.jiujiugk.widget.touchgallery.GalleryWidget.UrlPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 医院病历
 */
public class ActivityHospitalMedicalHistoryImage extends ActivityPhotos {

	
	/**
	 * This stays null until the first non-empty response, and its order matches paths entry for
	 * entry.
	 */
	private List<ModelHospitalMedicalHistoryImage> medicalImages;
	// The current gallery base holds no caption views: they are looked up here.
	private TextView textView1, textView2;

	@Override
	protected void initViews() {
		super.initViews();
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
	}
	
	
	@Override
	public void onGalleryViewPagerPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The check skips scrolls that happen before data arrives or at positions past the end of
		// the list.
		if (medicalImages != null && position < medicalImages.size()) {
			ModelHospitalMedicalHistoryImage model = medicalImages.get(position);
			textView1.setText(model.treat_at);
			textView2.setText(model.note);
		}
	}
	
	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
		setTitleCenterText("医院病历");
	}

	@Override
	public void initData() {
		int patient_id = getIntent().getIntExtra("patient_id", -1);
		// A value of -1 means the extra is absent; no request is then made and the gallery stays
		// as the base class set it up.
		if (patient_id != -1) {
			new SimpleTextHttpResponse().excute(
					"hospitalMedicalHistoryImage/list",
					String.format("{\"patient_id\":%d}", patient_id),
					new SimpleTextHttpResponse.ISimpleResponseResult() {

						@Override
						public void resultSuceess(String result) {
							ModelDataHospitalMedicalHistoryImage data = new Gson()
									.fromJson(
											result,
											ModelDataHospitalMedicalHistoryImage.class);
							// A null, item-less or empty response leaves the current gallery
							// unchanged.
							if (data != null && data.items != null && data.items.size() > 0) {
								// This re-runs the base view setup and looks up the caption views
								// again before the new adapter is set.
								initViews();

								medicalImages = new ArrayList<ModelHospitalMedicalHistoryImage>(
										data.items);
								paths = new ArrayList<String>();
								for (int i = 0, count = data.items.size(); i < count; i++) {
									paths.add(data.items.get(i).img_url);
								}

								mAdapter = new UrlPagerAdapter(mContext, paths);
								galleryViewPager1.setAdapter(mAdapter);
							}

						}

						@Override
						public void resultError(ModelJsonEncode json) {
							super.resultError(json);
							// After the base class handles the error, only error code 1006 also
							// shows the server message as a toast.
							if (json.getError() == 1006) {
								CommonMethod.showToast(mContext, json.getMsg());
							}
						}
					});
		}

	}

	/**
	 * This is the Gson target for the response; page and pageCount are parsed but not read here.
	 */
	private class ModelDataHospitalMedicalHistoryImage {
		private int page;
		private int pageCount;
		private List<ModelHospitalMedicalHistoryImage> items;

	}

	private class ModelHospitalMedicalHistoryImage {
		private String hospitalMedicalHistoryImage_id;
		private String patient_id;
		private String img_url;
		private String note;
		private String treat_at;

	}
}
