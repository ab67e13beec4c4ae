/*
 * Shows one case-discussion category: a header with its image, title, case count and description,
 * above a ViewPager holding one FragmentCaseDiscussPart for that label. The label id and name
 * arrive as intent extras, and the name is displayed at once. When getHeaderData's request
 * succeeds, the server's text replaces both the shown title and mLabelTitle. The publish button
 * passes the current id and title to the post editor, so after the header loads it carries the
 * server's title.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelMenu;
import com.mivator.jiujiugk.common.AdapterFragmentViewPager;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.expert_studio.ActivityPublishDiscussPost;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 病例研讨-按部位分类
 */
public class ActivityCaseDiscussPartCenter extends BaseActivity implements View.OnClickListener{
	
	private int mLabelId;// 标签id
	private String mLabelTitle;// 标签标题
	
	private ImageView mivPart;// 图片
	private TextView mtvTitle,mtvMedicalCount,mtvDec;
	
	/**
	 * The extras "id" and "name" are read back in initView as the label id and title.
	 */
	public static void startActivityPartCenter(Context context,int menuId,String menuName){
		Intent intent = new Intent(context, ActivityCaseDiscussPartCenter.class);
		intent.putExtra("id", menuId);
		intent.putExtra("name", menuName);
		context.startActivity(intent);
	}
	
	@Override
	protected void initTitle() {
		setTitleCenterText("病例研讨");
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_discuss_part);
		initView();
	}

	private void initView() {
		// -1 is the marker for a missing id, which shows the error message.
		mLabelId = getIntent().getIntExtra("id", -1);
		mLabelTitle = getIntent().getStringExtra("name");
		if(mLabelId == -1)
			CommonMethod.showTransferParameterError(this, "获取类型失败，请返回重试");
		mivPart = (ImageView) findViewById(R.id.iv_part);
		mtvTitle = (TextView) findViewById(R.id.tv_title);
		mtvMedicalCount = (TextView) findViewById(R.id.tv_dis_count);
		mtvDec = (TextView) findViewById(R.id.tv_dec);
		if(!TextUtils.isEmpty(mLabelTitle))
			mtvTitle.setText(mLabelTitle);
		findViewById(R.id.ll_publish).setOnClickListener(this);
		// The header request runs asynchronously, so the pager below is set up before the header
		// fields are filled.
		getHeaderData();// 获取头部信息
		FragmentCaseDiscussPart fragment1 = new FragmentCaseDiscussPart();
		Bundle bundle = new Bundle();
		// The fragment receives the label id under "label_id" together with type 0.
		bundle.putInt("label_id", mLabelId);
		bundle.putInt("type", 0);
		fragment1.setArguments(bundle);
		ArrayList<Fragment> list = new ArrayList<>();
		list.add(fragment1);
		AdapterFragmentViewPager adapter = new AdapterFragmentViewPager(getSupportFragmentManager(), list);
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_case_dis);
		viewPager.setAdapter(adapter);
	}
	
	private void getHeaderData(){
		HashMap<String, String> params = new HashMap<>();
		params.put("label_id", mLabelId+"");
		new SimpleTextRequest().execute("expertstudio/titlelabel", params, new SimpleTextRequest.RequestCallback() {
			@Override
			public void onResultSuccess(String result) {
				// The reply is parsed directly as a ModelMenu, and the views are only updated when
				// parsing yields an object.
				ModelMenu menu = new Gson().fromJson(result, ModelMenu.class);
				if(menu != null){
					GlideImageLoader.getInstance().displayImageWithoutPlaceHolder(mContext, menu.getImage(), mivPart);
					mtvMedicalCount.setText("病例数:"+menu.getCount());
					mtvDec.setText(menu.getDescribe());
					mtvTitle.setText(menu.getText());
					// Storing the server's text means a later publish tap sends that title instead
					// of the one passed in the intent.
					mLabelTitle = menu.getText();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_publish:
			ActivityPublishDiscussPost.startPublishCaseDis(mContext, mLabelId, mLabelTitle, 0);
			break;

		default:
			break;
		}
	}

}
