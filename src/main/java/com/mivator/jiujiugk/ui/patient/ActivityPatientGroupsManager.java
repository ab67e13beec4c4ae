/*
 * Lists one type of patient groups (type 1 or 2, each with its own title and cache key) read from
 * CacheUtil rather than fetched directly. Through the long start method it can run in select mode,
 * where tapping a group moves one patient into it via "patient/updateGroup", then returns group_id
 * and group_name as the result and finishes. A "change_groups" broadcast whose type matches
 * re-reads the cache into the same list and refreshes the adapter. The add row opens
 * ActivityPatientGroupAdd for this type.
 */
package com.mivator.jiujiugk.ui.patient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPatientGroup;
import com.mivator.jiujiugk.common.CacheUtil;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.consultation.AdapterPatientGroups;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityPatientGroupsManager extends BaseActivity {
  private ListView listView1;
  private List<ModelPatientGroup> groups;
  private AdapterPatientGroups mAdapter;
  /**
   * type stays -1 if not passed, which reads no cache; oldGroupdId is the patient's current group,
   * or -1.
   */
  private int type = -1, oldGroupdId = -1;
  private boolean canSelect;
  private BroadcastReceiverChangeGroup receiverChangeGroup;

  public static void startActivityPatientGroupsManager(Context context, int type) {
    // Browse mode: no preselected group, no selecting and no patient.
    startActivityPatientGroupsManager(context, type, -1, false, -1);
  }

  public static void startActivityPatientGroupsManager(Context context, int type,
      int selectGroupId, boolean canSelect, int patientId) {
    Intent intent = new Intent(context, ActivityPatientGroupsManager.class);
    intent.putExtra("type", type);
    intent.putExtra("select_group_id", selectGroupId);
    intent.putExtra("can_select", canSelect);
    intent.putExtra("patient_id", patientId);
    context.startActivity(intent);
  }

  /**
   * Left empty because the title is set in setGroupData, according to type.
   */
  @Override protected void initTitle() {

  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_paint_groups);
    Intent intent = getIntent();
    type = intent.getIntExtra("type", -1);
    oldGroupdId = intent.getIntExtra("select_group_id", -1);
    canSelect = intent.getBooleanExtra("can_select", false);
    // setGroupData can leave groups null, for an unknown type or a failed first read, so an empty
    // list is used instead.
    setGroupData();
    if (groups == null) {
      groups = new ArrayList<>();
    }
    mAdapter = new AdapterPatientGroups(mContext, groups, oldGroupdId, canSelect, type);
    listView1 = (ListView) findViewById(R.id.listView1);
    listView1.setAdapter(mAdapter);
    listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ModelPatientGroup group = groups.get(position);
        // The row is marked selected before the update; outside select mode updatePatientGroup
        // does nothing else.
        mAdapter.changeSelect(group.getPatient_group_id());
        updatePatientGroup(group);
      }
    });
    receiverChangeGroup = new BroadcastReceiverChangeGroup();
    IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.change_groups");
    // Registered on mContext, and onDestroy unregisters it from the same context.
    mContext.registerReceiver(receiverChangeGroup, filter);
    findViewById(R.id.linearLayout1).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(mContext, ActivityPatientGroupAdd.class);
        intent.putExtra("type", type);
        startActivity(intent);
      }
    });
  }

  private void setGroupData() {
    if (type == 1) {
      setTitleCenterText("咨询分组管理");
      try {
        ModelItems<ModelPatientGroup> groupItems = ModelItems.fromJson(
            CacheUtil.getCachedData(mContext, "newpatient/newlist1"), ModelPatientGroup.class);
        // The first call adopts the parsed list; later calls refill the existing list in place
        // because the adapter holds that reference.
        if (groups != null) {
          groups.clear();
          groups.addAll(groupItems.getItems());
        } else {
          groups = groupItems.getItems();
        }
      } catch (Exception ex) {

      }
    } else if (type == 2) {
      setTitleCenterText("会诊分组管理");
      try {
        ModelItems<ModelPatientGroup> groupItems = ModelItems.fromJson(
            CacheUtil.getCachedData(mContext, "newpatient/newlist2"), ModelPatientGroup.class);
        if (groups != null) {
          groups.clear();
          groups.addAll(groupItems.getItems());
        } else {
          groups = groupItems.getItems();
        }
      } catch (Exception ex) {

      }
    }
  }

  private class BroadcastReceiverChangeGroup extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      int changedType = intent.getIntExtra("type", -1);
      // Broadcasts with no type or with another type are ignored.
      if (changedType > -1 && changedType == type) {
        setGroupData();
        mAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override protected void onDestroy() {
    mContext.unregisterReceiver(receiverChangeGroup);
    super.onDestroy();
  }

  /**
   * 修改患者所属分组
   */
  private void updatePatientGroup(final ModelPatientGroup patientGroup) {
    // Only select mode changes the patient's group.
    if (canSelect) {
      // Choosing the current group sends no request and finishes with RESULT_CANCELED.
      if (oldGroupdId == patientGroup.getPatient_group_id()) {//未改变分组
        setResult(Activity.RESULT_CANCELED, getIntent());
        finish();
      } else {
        int patientId = getIntent().getIntExtra("patient_id", -1);
        // Without a patient id no request is sent and the screen stays open.
        if (patientId != -1) {
          HashMap<String, String> params = new HashMap<>();
          // The type picks the owner key; any other type sends neither doctor_id nor expert_id.
          if (type == 1) {
            params.put("doctor_id", "" + CommonField.user.getUser_id());
          } else if (type == 2) {
            params.put("expert_id", "" + CommonField.user.getUser_id());
          }
          params.put("patient_group_id", "" + patientGroup.getPatient_group_id());
          params.put("patient_id", "" + patientId);
          final AlertDialog alertDialog = MyProgressDialog.createDialog(mContext, "处理中...");
          alertDialog.show();
          SimpleTextRequest request = new SimpleTextRequest();
          request.execute("patient/updateGroup", params,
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
                  Intent intent = getIntent();
                  // The result reuses the launching intent, with the new group's id and title
                  // added.
                  intent.putExtra("group_id", patientGroup.getPatient_group_id());
                  intent.putExtra("group_name", patientGroup.getTitle());
                  setResult(Activity.RESULT_OK, intent);
                  // Group data of this type is reloaded before the screen closes.
                  CommonMethod.loadPatientGroups(type, mContext);
                  finish();
                }
              });
        }
      }
    }
  }
}
