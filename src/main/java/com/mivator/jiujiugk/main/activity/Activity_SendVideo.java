/*
 * Lets the signed-in user publish either a video or a "技术邦" course, picked by the "type" extra of
 * the starting Intent. onCreate reads the mode, and initView fills the labels and pre-fills the
 * name, hospital and department from CommonField.user. Tapping the hospital field opens a hospital
 * picker whose choice returns through onActivityResult. Tapping the department field loads the
 * department list once and caches it for a bottom select dialog. Sending validates all five
 * fields, encodes them as JSON with a fresh IV and posts them to a route that depends on the mode.
 */
package com.mivator.jiujiugk.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.comm.http.RequestParams;
import com.mivator.jiujiugk.comm.http.TextHttpResponseHandler;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelHospital;
import com.mivator.jiujiugk.view.common.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 发布视频
 *
 */
public class Activity_SendVideo extends ActivityBase implements View.OnClickListener {

  /**
   * Set only in initDepartements; its order matches mTitle_Keshi, so a dialog index selects the
   * same department here.
   */
  private List<ModelDepartment> departments;// 科室列表
  /**
   * Chooses the labels, the JSON key for the title field and the request route.
   */
  private int mType;// 0是视频、其他是技术邦
  /**
   * Stays null until the department list has loaded; onClick uses null to decide whether to fetch
   * or to reuse the cached titles.
   */
  private String[] mTitle_Keshi;// 用来实例化弹出框

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_send_video);
    // A missing extra gives 0, so the screen opens in video mode.
    mType = getIntent().getIntExtra("type", 0);
    initView();
  }

  private EditText met_name;// 姓名
  private EditText met_hospital;// 医院
  private EditText met_keshi;// 科室
  private EditText met_title;// 视频名/课程名称
  private EditText met_note;// 简介

  private void initView() {
    met_name = (EditText) findViewById(R.id.et_send_video_name);
    met_hospital = (EditText) findViewById(R.id.et_send_video_hospital);
    met_keshi = (EditText) findViewById(R.id.et_send_video_keshi);
    met_title = (EditText) findViewById(R.id.et_send_video_title);
    met_note = (EditText) findViewById(R.id.et_send_video_note);
    TextView tv_title = (TextView) findViewById(R.id.tv_send_video_title);
    TextView tv_explain = (TextView) findViewById(R.id.tv_explain);
    if (mType == 0) {
      tv_title.setText("视频名称:");
      setTitleCenterText("发布视频");
      tv_explain.setText(getResources().getText(R.string.send_video));
    } else {
      tv_title.setText("课程名称:");
      setTitleCenterText("发布技术邦");
      tv_explain.setText(getResources().getText(R.string.send_tech));
    }
    met_hospital.setOnClickListener(this);
    met_keshi.setOnClickListener(this);
    findViewById(R.id.btn_video_send).setOnClickListener(this);
    // CommonField.user is dereferenced without a check, so it must be set before this screen
    // starts.
    met_name.setText(CommonField.user.getRealname());
    met_hospital.setText(CommonField.user.getHospital_title());
    met_keshi.setText(CommonField.user.getHospital_department_title());

    // Created here rather than at the declaration; maps the chosen index back to departments, e.g.
    // which=1 writes the second department's title into the field.
    onKeshiClick = new SelectDialog.OnOptionClickListener() {

      @Override
      public void onOptionClick(android.view.View v, int which) {
        met_keshi.setText(departments.get(which).title);

      }
    };
  }

  @Override
  protected void initTitle() {
    setTitleLeftDefaultReturn();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // 医院
      case R.id.et_send_video_hospital:
        Intent intentHospital = new Intent(Activity_SendVideo.this, Activity_SelectHospital.class);
        startActivityForResult(intentHospital, 0);
        break;
      // 选择科室
      case R.id.et_send_video_keshi:
        // The first tap starts a request, and its callback opens the dialog itself; a second tap
        // before the reply arrives sends another request.
        if (mTitle_Keshi == null) {
          initDepartements();
        } else {
          CommonMethod.showBottomSelectDialog(mContext, "选择科室", mTitle_Keshi, onKeshiClick);
        }
        break;
      case R.id.btn_video_send:
        if (checkText()) {
          sendText();
        }
        break;

      default:
        break;
    }
  }

  /**
   * Checks the fields in screen order and stops at the first empty one, so only one toast appears;
   * TextUtils.isEmpty does not trim, so a field holding only spaces passes.
   */
  private boolean checkText() {
    boolean isSucess = false;
    if (TextUtils.isEmpty(met_name.getText().toString())) {
      CommonMethod.showToast(mContext, "姓名不能为空");
    } else if (TextUtils.isEmpty(met_hospital.getText().toString())) {
      CommonMethod.showToast(mContext, "医院不能为空");
    } else if (TextUtils.isEmpty(met_keshi.getText().toString())) {
      CommonMethod.showToast(mContext, "科室不能为空");
    } else if (TextUtils.isEmpty(met_title.getText().toString())) {
      CommonMethod.showToast(mContext, "名称不能为空");
    } else if (TextUtils.isEmpty(met_note.getText().toString())) {
      CommonMethod.showToast(mContext, "简介不能为空");
    } else {
      isSucess = true;
    }
    return isSucess;
  }

  private void sendText() {
    HashMap<String, String> map = new HashMap<String, String>();
    // Appending "" turns the id into a string, so the JSON carries it as text.
    map.put("user_id", CommonField.user.getUser_id() + "");
    map.put("name", met_name.getText().toString());
    map.put("hospital", met_hospital.getText().toString());
    map.put("hospital_department", met_keshi.getText().toString());// 科室
    // For example, with mType 1 the title goes under "jishu_name" instead of "shipin_name".
    if (mType == 0) {
      map.put("shipin_name", met_title.getText().toString());// 视频名称
    } else {
      map.put("jishu_name", met_title.getText().toString());// 技术名称
    }
    map.put("note", met_note.getText().toString());// 简介

    // The same IV is used to encode the JSON and is sent beside it as the "iv" parameter.
    String iv = CommonMethod.getKeyIV();
    String code = ThreeDESUtil.des3EncodeCBC(iv, CommonMethod.getJsonByHashMap(map));// 用户信息
    // params carries only the route key "r" and is separate from the encoded body in para.
    Map<String, String> params = new HashMap<String, String>();
    if (mType == 0) {
      params.put("r", "release/video");
    } else {
      params.put("r", "release/technology");
    }
    RequestParams para = new RequestParams();
    para.put("iv", iv);
    para.put("code", code);

    HttpUtil.post(params, para, new TextHttpResponseHandler() {
      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString,
          Throwable throwable) {
        Log.d("test", String.valueOf(responseString));
        CommonMethod.showToast(mContext, "提交失败，请稍后再试");
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // An HTTP success alone is not enough; the screen closes only when the returned error is
        // 0, and any other value shows the same toast as a network failure.
        JsonEncode json = CommonMethod.getJsonEncode(responseString);
        if (json.getError() == 0) {
          CommonMethod.showToast(mContext, "提交成功");
          Activity_SendVideo.this.finish();
        } else {
          CommonMethod.showToast(mContext, "提交失败，请稍后再试");
        }
      }
    });
  }

  // 初始化科室列表
  public void initDepartements() {
    // The request body is a JSON string built by hand that holds only the user id.
    new SimpleTextHttpResponse().excute("hospitalDepartment/list", String.format(
        "{\"user_id\":\"%s\"}", CommonField.user.getUser_id() + ""),
        new SimpleTextHttpResponse.ISimpleResponseResult() {

          @Override
          public void resultSuceess(String result) {
            ModelDataDepartment modelDepartment = new Gson().fromJson(result,
                ModelDataDepartment.class);
            departments = new ArrayList<ModelDepartment>(modelDepartment.items);
            int size = departments.size();
            mTitle_Keshi = new String[size];
            ModelDepartment department;
            // For example, items A and B give mTitle_Keshi {"A", "B"}, the option labels shown in
            // the dialog.
            for (int i = 0; i < size; i++) {
              department = departments.get(i);
              mTitle_Keshi[i] = department.title;
            }
            CommonMethod.showBottomSelectDialog(mContext, "选择科室", mTitle_Keshi, onKeshiClick);
          }

        });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any result other than RESULT_OK is ignored, so backing out of the picker keeps the current
    // hospital text.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
      case 0:
        // Request code 0 is the hospital picker started in onClick, which returns the choice as a
        // Serializable extra named "hospital".
        ModelHospital hospital = (ModelHospital) data.getSerializableExtra("hospital");
        met_hospital.setText(hospital.getTitle());
        break;
      }
    }
  }

  /**
   * Gson fills these private fields by name from each entry of the "items" array; only title is
   * read in this class.
   */
  private class ModelDepartment {
    private int hospital_department_id;
    private String title;
  }

  /**
   * Matches the response object, whose "items" array holds the department entries.
   */
  private class ModelDataDepartment {
    private List<ModelDepartment> items;
  }


  /**
   * Assigned in initView, so it is set before any click can reach onClick.
   */
  private SelectDialog.OnOptionClickListener onKeshiClick;
}
