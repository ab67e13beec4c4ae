/*
 * Shows and edits the four fee settings of the signed-in user held in CommonField.user:
 * consultation price and length, and expert consultation price and length. findViews fills the
 * four text views from that shared user object and wires the five rows to onClick. Price rows
 * fetch their option list from the server on the first tap, cache it, then open a bottom selection
 * dialog; length rows use a hour list built locally. Each dialog listener posts the chosen value
 * to the server, and only in the success callback writes it into CommonField.user and redraws the
 * matching text view.
 */
package com.mivator.jiujiugk.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.CommonMethod.IFinishSelect;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse.ISimpleResponseResult;
import com.mivator.jiujiugk.model.ModelDataPrice;
import com.mivator.jiujiugk.model.ModelDataPrice.ModelPrice;
import com.mivator.jiujiugk.view.common.SelectDialog.OnOptionClickListener;

import java.util.List;

/**
 * 收费设置页面
 * 
 */
public class ActivitySetCharge extends ActivityBase implements OnClickListener{
	/**
	 * Each of these views is written only through the setText* helpers, which read the current
	 * value from CommonField.user each time.
	 */
	private TextView textView1, textView2, textView3, textView4;// 分别对应：平台咨询服务费，咨询时长， 平台会诊服务费和，会诊时长
	/**
	 * times is built once by initTimes; the two price title arrays stay null until their list
	 * request succeeds, and onClick relies on that null to decide whether to fetch. Their entries
	 * line up index for index with pricesDoctor and pricesExpert, so a dialog position picks the
	 * matching ModelPrice.
	 */
	private String[] times, titleDoctorPrice, titleExpertPrice;// 时长列表，平台咨询服务费，专家会诊服务费
	// 价格列表数据
	private List<ModelPrice> pricesDoctor, pricesExpert;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_charge);
		findViews();
	}
	
	/**
	 * 寻找和初始化变量
	 */
	private void findViews(){
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		// The text views must be found before these four calls, since each helper writes straight
		// into one of them.
		setTextDoctorPrice();
		setTextDoctorTime();
		setTextExpertPrice();
		setTextExpertTime();
		findViewById(R.id.linearLayout1).setOnClickListener(this);
		findViewById(R.id.linearLayout2).setOnClickListener(this);
		findViewById(R.id.linearLayout3).setOnClickListener(this);
		findViewById(R.id.linearLayout4).setOnClickListener(this);
		findViewById(R.id.linearLayout5).setOnClickListener(this);
		//普通会员隐藏我的会诊部分
		if(CommonField.user.getGroup_id() == 3){
			// The expert price row is shown only when the user's group id is 3; for any other
			// group it is removed from the layout with GONE.
			findViewById(R.id.linearLayout3).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.linearLayout3).setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置平台咨询服务的时间
	 */
	private void setTextDoctorTime(){
		// Lengths are stored in minutes and shown in whole hours with integer division, e.g. 150
		// minutes gives "2小时/次".
		textView2.setText((CommonField.user.getDoctor_time_length() / 60) + "小时/次");
	}
	
	/**
	 * 设置平台咨询服务的价格
	 */
	private void setTextDoctorPrice(){
		// The price is appended as stored, followed by a per-visit unit, with no formatting or
		// rounding.
		textView1.setText(CommonField.user.getDoctor_price() + "元/次");
	}
	
	/**
	 * 设置专家会诊服务的时间
	 */
	private void setTextExpertTime(){
		textView4.setText((CommonField.user.getExpert_time_length() / 60) + "小时/次");
	}
	
	/**
	 * 设置专家会诊服务的价格
	 */
	private void setTextExpertPrice(){
		textView3.setText(CommonField.user.getExpert_price() + "元/次");
	}
	
	@Override
	protected void initTitle() {
		setTitleLeftDefaultReturn();
		setTitleCenterText("收费设置");
	}
	
	@Override
	public void onClick(View v) {
		// Price rows open their dialog only once the list exists: the first tap starts the request
		// and the dialog appears from its callback, while later taps reuse the cached array.
		// Length rows build times synchronously, so their dialog opens on the same tap.
		switch (v.getId()) {
		case R.id.linearLayout1:
			if(titleDoctorPrice == null){
				initTitleDoctorPrice();
			}else{
				showSelect("平台咨询服务费", titleDoctorPrice, onDoctorPriceClick);
			}
			break;
		case R.id.linearLayout2:
			if(times == null){
				initTimes();
			}
			showSelect("咨询时长", times, onDoctorItemClick);
			break;
		case R.id.linearLayout3:
			if(titleExpertPrice == null){
				initTitleExpertPrice();
			}else{
				showSelect("平台会诊服务费", titleExpertPrice, onExpertPriceClick);
			}
			break;
		case R.id.linearLayout4:
			if(times == null){
				initTimes();
			}
			showSelect("会诊时长", times, onExpertTimeClick);
			break;
		case R.id.linearLayout5:
			startActivity(new Intent(mContext, ActivitySetUserBank.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 请求会诊服务费数据
	 */
	private void initTitleExpertPrice(){
		// The user id is sent as a JSON string through %s; on success the response items become
		// pricesExpert and each integer price becomes its label, e.g. a price of 200 becomes
		// "200", before the dialog opens.
		new SimpleTextHttpResponse().excute("user/expertPriceList", String.format("{\"user_id\":\"%s\"}", "" + CommonField.user.getUser_id()), new ISimpleResponseResult() {
			@Override
			public void resultSuceess(String result) {
				ModelDataPrice data = new Gson().fromJson(result, ModelDataPrice.class);
				pricesExpert = data.getItems();
				// The label array is sized to the list, so dialog index i and pricesExpert.get(i)
				// refer to the same entry.
				titleExpertPrice = new String[pricesExpert.size()];
				for (int i = 0; i < titleExpertPrice.length; i++) {
					int value = pricesExpert.get(i).getPrice();
					titleExpertPrice[i] = value + "";
				}
				showSelect("平台会诊服务费", titleExpertPrice, onExpertPriceClick);
			}
		});
	}
	
	/**
	 * 设置时时长数据
	 */
	private void initTimes(){
		// 24 options from 2 to 48 hours in steps of 2: index 0 gives "2小时" and index 23 gives
		// "48小时".
		times = new String[24];
		for (int i = 0; i < times.length; i++) {
			int value = i * 2 + 2;
			times[i] = value + "小时";
		}
	}
	
	/**
	 * 获取收费数据
	 */
	private void initTitleDoctorPrice(){
		// Same flow as initTitleExpertPrice but for the consultation price list, filling
		// pricesDoctor and titleDoctorPrice before opening the dialog.
		new SimpleTextHttpResponse().excute("user/doctorPriceList", String.format("{\"user_id\":\"%s\"}", "" + CommonField.user.getUser_id()), new ISimpleResponseResult() {
			@Override
			public void resultSuceess(String result) {
				ModelDataPrice data = new Gson().fromJson(result, ModelDataPrice.class);
				pricesDoctor = data.getItems();
				titleDoctorPrice = new String[pricesDoctor.size()];
				for (int i = 0; i < titleDoctorPrice.length; i++) {
					int value = pricesDoctor.get(i).getPrice();
					titleDoctorPrice[i] = value + "";
				}
				showSelect("平台咨询服务费", titleDoctorPrice, onDoctorPriceClick);
			}
		});
	}
	
	/**
	 * 平台咨询服务，时间设置监听
	 */
	private OnOptionClickListener onDoctorItemClick = new OnOptionClickListener() {
		@Override
		public void onOptionClick(View v, int which) {
			// The hour count is recovered by stripping the unit from the label, so this parse
			// depends on the label format built in initTimes; choosing "6小时" sends time_length 360
			// minutes.
			final int time = Integer.parseInt(times[which].replace("小时", ""));
			new SimpleTextHttpResponse().excute("user/updateDoctorTimeLength", String.format("{\"user_id\":\"%s\",\"time_length\":%d}", "" + CommonField.user.getUser_id(), time * 60), new ISimpleResponseResult() {
				@Override
				public void resultSuceess(String result) {
					// The local user is updated only after the server accepts the change, so the
					// shown value matches what was saved.
					CommonField.user.setDoctor_time_length(time * 60);
					setTextDoctorTime();
				}
			});
		}
	};
	
	/**
	 * 平台咨询服务，收费设置监听
	 */
	private OnOptionClickListener onDoctorPriceClick = new OnOptionClickListener() {
		@Override
		public void onOptionClick(View v, int which) {
			// which indexes pricesDoctor directly, which works because titleDoctorPrice was built
			// from that list in the same order; the price goes into the JSON as a bare number.
			new SimpleTextHttpResponse().excute("user/updateDoctorPrice", String.format("{\"user_id\":\"%s\",\"price\":%d}", "" + CommonField.user.getUser_id(), pricesDoctor.get(which).getPrice()), new ISimpleResponseResult() {
				@Override
				public void resultSuceess(String result) {
					CommonField.user.setDoctor_price(pricesDoctor.get(which).getPrice());
					setTextDoctorPrice();
				}
			});
		}
	};
	
	/**
	 * 平台会诊服务，会诊时间设置监听
	 */
	private OnOptionClickListener onExpertTimeClick = new OnOptionClickListener() {
		@Override
		public void onOptionClick(View v, int which) {
			// Same conversion as the consultation length listener: the label's hours times 60 are
			// sent and stored as minutes.
			final int time = Integer.parseInt(times[which].replace("小时", ""));
			new SimpleTextHttpResponse().excute("user/updateExpertTimeLength", String.format("{\"user_id\":\"%s\",\"time_length\":%d}", "" + CommonField.user.getUser_id(), time * 60), new ISimpleResponseResult() {
				@Override
				public void resultSuceess(String result) {
					CommonField.user.setExpert_time_length(time * 60);
					setTextExpertTime();
				}
			});
		}
	};
	
	/**
	 * 平台会诊服务，收费设置监听
	 */
	private OnOptionClickListener onExpertPriceClick = new OnOptionClickListener() {
		@Override
		public void onOptionClick(View v, int which) {
			// The expert price is read from pricesExpert at the dialog position and stored locally
			// only once the update call succeeds.
			new SimpleTextHttpResponse().excute("user/updateExpertPrice", String.format("{\"user_id\":\"%s\",\"price\":%d}", "" + CommonField.user.getUser_id(), pricesExpert.get(which).getPrice()), new ISimpleResponseResult() {
				@Override
				public void resultSuceess(String result) {
					CommonField.user.setExpert_price(pricesExpert.get(which).getPrice());
					setTextExpertPrice();
				}
			});
		}
	};
	
	/**
	 * 显示底部选择对话框
	 */
	private void showSelect(String title, String[] items, OnOptionClickListener listener){
		// All four selection dialogs go through this helper, which passes the activity context,
		// title, labels and listener to the shared bottom dialog.
		CommonMethod.showBottomSelectDialog(mContext, title, items, listener);
	}
	
	private IFinishSelect finishDoctorTime = new IFinishSelect() {
		@Override
		public void result(final int which) {
			final int time = Integer.parseInt(times[which].replace("小时", ""));
			new SimpleTextHttpResponse().excute("user/updateDoctorTimeLength", String.format("{\"user_id\":\"%s\",\"time_length\":%d}", "" + CommonField.user.getUser_id(), time * 60), new ISimpleResponseResult() {
				@Override
				public void resultSuceess(String result) {
					CommonField.user.setDoctor_time_length(time * 60);
					setTextDoctorTime();
				}
			});
		}
	};
	
	private IFinishSelect finishDoctorPrice = new IFinishSelect() {
		@Override
		public void result(final int which) {
			new SimpleTextHttpResponse().excute("user/updateDoctorPrice", String.format("{\"user_id\":\"%s\",\"price\":%d}", "" + CommonField.user.getUser_id(), pricesDoctor.get(which).getPrice()), new ISimpleResponseResult() {
				@Override
				public void resultSuceess(String result) {
					CommonField.user.setDoctor_price(pricesDoctor.get(which).getPrice());
					setTextDoctorPrice();
				}
			});
		}
	};
	
	private IFinishSelect finishExpertTime = new IFinishSelect() {
		@Override
		public void result(final int which) {
			final int time = Integer.parseInt(times[which].replace("小时", ""));
			new SimpleTextHttpResponse().excute("user/updateExpertTimeLength", String.format("{\"user_id\":\"%s\",\"time_length\":%d}", "" + CommonField.user.getUser_id(), time * 60), new ISimpleResponseResult() {
				@Override
				public void resultSuceess(String result) {
					CommonField.user.setExpert_time_length(time * 60);
					setTextExpertTime();
				}
			});
		}
	};
	
	private IFinishSelect finishExpertPrice = new IFinishSelect() {
		@Override
		public void result(final int which) {
			new SimpleTextHttpResponse().excute("user/updateExpertPrice", String.format("{\"user_id\":\"%s\",\"price\":%d}", "" + CommonField.user.getUser_id(), pricesExpert.get(which).getPrice()), new ISimpleResponseResult() {
				@Override
				public void resultSuceess(String result) {
					CommonField.user.setExpert_price(pricesExpert.get(which).getPrice());
					setTextExpertPrice();
				}
			});
		}
	};
}
