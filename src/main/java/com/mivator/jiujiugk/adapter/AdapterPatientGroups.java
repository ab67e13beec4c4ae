/*
 * Backs a patient-group list in which each row is a SwipeItemLayout that joins the group row with
 * a swipe panel holding two actions. The row shows the group title, plus a marker image only for
 * the group whose id equals selectGroudId; changeSelect moves that marker. The first action opens
 * ActivityPatientGroupAdd with the group's id, title and this adapter's type. The second action
 * deletes the group through deleteGroup, asking for confirmation first when the group still holds
 * patients. Group id 0 is the default group, and both actions refuse it with a toast instead.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.ActivityPatientGroupAdd;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelPatientGroup;
import com.mivator.jiujiugk.view.common.MyDialog;
import com.mivator.jiujiugk.view.common.SwipeItemLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class AdapterPatientGroups extends AdapterMyBase {

	/**
	 * Id of the group whose marker image is visible; getView compares every row's
	 * getPatient_group_id against it.
	 */
	private int selectGroudId;
	private boolean canSelect = false;
	private List<ModelPatientGroup> groupList;
	/**
	 * Kept only to pass on: it goes into the edit Intent extra and into CommonMethod.loadPatients
	 * after a successful delete.
	 */
	private int type;

	public AdapterPatientGroups(Context mContext,
			List<ModelPatientGroup> groups, int groupdId, boolean canSelect,int type) {
		super(mContext);
		this.selectGroudId = groupdId;
		this.canSelect = canSelect;
		this.groupList = groups;
		this.type=type;
	}

	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public ModelPatientGroup getItem(int position) {
		// Returns null only for a null list; with a list present, an out-of-range position still
		// throws from List.get.
		return groupList == null ? null : groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Has no effect unless canSelect was true at construction, and skips the redraw when the id
	 * has not changed.
	 */
	public void changeSelect(int groupdId) {
		if (canSelect) {
			if (groupdId != selectGroudId) {
				selectGroudId = groupdId;
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder holder;
		// A new row inflates both layouts and wraps them in a SwipeItemLayout; the holder is
		// tagged on the wrapper so a recycled row skips inflation and the findViewById lookups.
		if (contentView == null) {
			holder = new ViewHolder();
			View view01 = LayoutInflater.from(mContext).inflate(
					R.layout.item_patient_groups, null);
			View view02 = LayoutInflater.from(mContext).inflate(
					R.layout.item_swipe_operate, null);
			contentView = new SwipeItemLayout(view01, view02);
			holder.imageView1 = (ImageView) view01.findViewById(R.id.imageView1);
			holder.textView1 = (TextView) view01.findViewById(R.id.textView1);
			holder.textView2 = (TextView) view02.findViewById(R.id.textView2);
			holder.textView3 = (TextView) view02.findViewById(R.id.textView3);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Both click listeners are set again on every bind so that a recycled row's buttons act on
		// the group now shown at this position, not the group it showed before.
		final ModelPatientGroup group = getItem(position);
		holder.textView1.setText(group.getTitle());
		holder.imageView1.setVisibility(selectGroudId == group
				.getPatient_group_id() ? View.VISIBLE : View.GONE);
		
		holder.textView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(group.getPatient_group_id()==0)
				{
					CommonMethod.showToast(mContext, "默认分组不可修改");
				}
				else
				{
					Intent intent=new Intent(mContext, ActivityPatientGroupAdd.class);
					intent.putExtra("groupd_id", group.getPatient_group_id());
					intent.putExtra("groupd_name", group.getTitle());
					intent.putExtra("type", type);
					mContext.startActivity(intent);
				}
			}
		});
		holder.textView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(group.getPatient_group_id()==0)
				{
					CommonMethod.showToast(mContext, "默认分组不可删除");
				}
				else
				{
					// A group with patients goes through a dialog whose confirm button calls
					// deleteGroup and whose cancel button only closes it; an empty group is
					// deleted at once.
					if(group.getCount()>0)
					{
						MyDialog.Builder builder = new MyDialog.Builder(mContext);
				          builder.setTitle("提示")
				          .setMsg("删除后该分组中的患者将转移至默认分组中")
				                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                    	deleteGroup(group.getPatient_group_id());
				                    }
				                })
				                .setNegativeButton("取消", null);
				          builder.create().show();
					}
					else
					deleteGroup(group.getPatient_group_id());
				}
			}
		});

		return contentView;
	}
	
	/**
	 * Builds the delete request from the current user's id and the group id, and reloads the
	 * patients when the server reports success. For example, user 12 and group 5 give
	 * {"doctor_id":"12","patient_group_id":"5"}, with both values quoted as strings.
	 */
	private void deleteGroup(int groudId)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("r", "patientGroup/delete");
		
		// The same value from getKeyIV is passed to des3EncodeCBC and sent in the map under "iv",
		// so the request carries what it was encoded with.
		String iv = CommonMethod.getKeyIV();
		
		String code = ThreeDESUtil.des3EncodeCBC(
				iv,
				String.format(
						"{\"doctor_id\":\"%s\",\"patient_group_id\":\"%d\"}",
						CommonField.user.getUser_id()+"",groudId));
		
		map.put("iv", iv);
		map.put("code", code);
		
		HttpUtil.get(map, new MyTextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				JsonEncode json= CommonMethod.getJsonEncode(responseString);
				// On error 0 the reply is decoded only when getIv is non-empty, and then only for
				// logging; loadPatients(type, ...) refreshes the data either way. Any other error
				// code shows the server's message.
				if(json.getError()==0)
				{
					if(json.getIv()!=null&&json.getIv().length()>0)
					{
						String result=ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
						MyLog.i(result);
					}
					CommonMethod.loadPatients(type,mContext);
					CommonMethod.showToast(mContext, "分组已删除");
				}
				else
				{
					CommonMethod.showToast(mContext, json.getMsg());
					MyLog.i(json.getMsg());
				}
			}
		});
	}

	private static class ViewHolder {
		ImageView imageView1;
		TextView textView1;
		TextView textView2;
		TextView textView3;
	}
}
