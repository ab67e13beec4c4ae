/*
 * Reuses the single-text edit screen to either create a patient group or rename one, choosing the
 * mode by whether a group id extra was passed. submit trims the text, ignores blank input and
 * sends it to "patientGroup/add" or "patientGroup/update" while a progress dialog is shown. On
 * success it calls CommonMethod.loadPatientGroups for the group type and closes; on failure it
 * shows the server's message or a fixed fallback text and stays open.
 */
package com.mivator.jiujiugk.ui.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityCommonUpdateText;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.HashMap;

public class ActivityPatientGroupAdd extends ActivityCommonUpdateText {
  /**
   * groupId -1 means create mode; type is the caller's group category, sent as type_id when adding
   * and used for the group reload after either call.
   */
  private int groupId = -1, type;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    type = intent.getIntExtra("type", -1);
    // The extra keys are spelled "groupd_id" and "groupd_name", so callers must use exactly these
    // keys.
    groupId = intent.getIntExtra("groupd_id", -1);
    // Any id of 0 or more selects edit mode and pre-fills the current name.
    if (groupId > -1) {
      String groupName = intent.getStringExtra("groupd_name");
      editText1.setText(groupName);
      setTitleCenterText("修改患者分组");
    } else {
      setTitleCenterText("新建患者分组");
    }
  }

  @Override protected void submit() {
    String groupName = editText1.getText().toString().trim();
    // Empty or whitespace-only names do nothing and show no message.
    if (!groupName.equals("")) {
      if (groupId > -1) {
        updateGroup(groupName);
      } else {
        addGroup(groupName);
      }
    }
  }

  private void addGroup(String groupName) {
    // The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
    // fails.
    final AlertDialog alertDialog = MyProgressDialog.createDialog(mContext, "处理中...");
    alertDialog.show();
    HashMap<String, String> params = new HashMap<>();
    params.put("doctor_id", "" + CommonField.user.getUser_id());
    // If the caller passed no type, -1 is sent as is.
    params.put("type_id", "" + type);
    params.put("title", groupName);
    SimpleTextRequest request = new SimpleTextRequest();
    request.execute("patientGroup/add", params,
        new SimpleTextRequest.RequestCallback() {
          @Override public void onResultFail(ModelJsonEncode encode) {
            alertDialog.dismiss();
            if (encode != null) {
              CommonMethod.showToast(mContext, encode.getMsg());
            } else {
              CommonMethod.showToast(mContext, "添加分组失败，请稍后再试");
            }
          }

          @Override public void onResultSuccess(String result) {
            alertDialog.dismiss();
            CommonMethod.loadPatientGroups(type, mContext);
            finish();
          }
        });
  }

  private void updateGroup(String groupName) {
    final AlertDialog alertDialog = MyProgressDialog.createDialog(mContext, "处理中...");
    alertDialog.show();
    HashMap<String, String> params = new HashMap<>();
    params.put("doctor_id", "" + CommonField.user.getUser_id());
    // Renaming sends only the group id and title; type is used here only for the reload on
    // success.
    params.put("patient_group_id", "" + groupId);
    params.put("title", groupName);
    SimpleTextRequest request = new SimpleTextRequest();
    request.execute("patientGroup/update", params,
        new SimpleTextRequest.RequestCallback() {
          @Override public void onResultFail(ModelJsonEncode encode) {
            alertDialog.dismiss();
            if (encode != null) {
              CommonMethod.showToast(mContext, encode.getMsg());
            } else {
              CommonMethod.showToast(mContext, "修改分组失败，请稍后再试");
            }
          }

          @Override public void onResultSuccess(String result) {
            alertDialog.dismiss();
            CommonMethod.loadPatientGroups(type, mContext);
            finish();
          }
        });
  }
}
