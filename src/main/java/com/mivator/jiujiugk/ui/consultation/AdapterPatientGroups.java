/*
 * Backs a list of patient groups in which each row is a swipe layout: the front shows the group
 * title and an image that is visible only for the selected group id, and the second part holds
 * edit and delete actions. Edit opens ActivityPatientGroupAdd with the group's id, title and this
 * adapter's type. Delete asks for confirmation only when the group holds patients, then posts a
 * delete request and reloads the groups for the same type. Group id 0 is the default group, and
 * both actions refuse it with a toast.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPatientGroup;
import com.mivator.jiujiugk.common.AdapterOldBase;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.patient.ActivityPatientGroupAdd;
import com.mivator.jiujiugk.widget.SwipeItemLayout;

import java.util.HashMap;
import java.util.List;

public class AdapterPatientGroups extends AdapterOldBase {
	/**
	 * Id of the group whose row shows imageView1; it is compared with each row's
	 * getPatient_group_id during binding.
	 */
	private int selectGroudId;
	private List<ModelPatientGroup> groupList;
	private boolean canSelect = false;
	private int type;

	public AdapterPatientGroups(Context mContext,List<ModelPatientGroup> groups, int groupdId, boolean canSelect,int type) {
		super(mContext);
		selectGroudId = groupdId;
		this.canSelect = canSelect;
		groupList = groups;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView and getItem are never asked for a position.
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public ModelPatientGroup getItem(int position) {
		// getItem returns null only when the list is null; an out-of-range position still throws
		// from List.get.
		return groupList == null ? null : groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell groups apart.
		return 0;
	}

	public void changeSelect(int groupdId) {
		// Does nothing when selection was turned off in the constructor, and skips the redraw when
		// the id is unchanged; moving from 3 to 5 redraws so only the row with id 5 shows the
		// image.
		if (canSelect && groupdId != selectGroudId) {
			selectGroudId = groupdId;
			notifyDataSetChanged();
		}

	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row inflates both halves and wraps them in one SwipeItemLayout; a recycled row
		// reuses the holder stored in its tag.
		if(contentView == null){
			holder = new ViewHolder();
			View view01 = LayoutInflater.from(mContext).inflate(R.layout.item_patient_groups, null);
			View view02 = LayoutInflater.from(mContext).inflate(R.layout.item_swipe_operate, null);
			contentView = new SwipeItemLayout(view01, view02);
			
			holder.imageView1 = (ImageView) view01.findViewById(R.id.imageView1);
			holder.textView1 = (TextView) view01.findViewById(R.id.textView1);
			
			holder.textView2 = (TextView) view02.findViewById(R.id.textView2);
			holder.textView3 = (TextView) view02.findViewById(R.id.textView3);
			contentView.setTag(holder);
		}else{
			holder = (ViewHolder) contentView.getTag();
		}
		
		final ModelPatientGroup group = getItem(position);
		

		holder.textView1.setText(group.getTitle());
		holder.imageView1.setVisibility(selectGroudId == group.getPatient_group_id() ? View.VISIBLE :View.GONE);		
		
		// Listeners are set again on every bind so that a recycled row acts on the group now at
		// its position, not the one it first showed.
		holder.textView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(group.getPatient_group_id() == 0){
					CommonMethod.showToast(mContext, "默认分组不可修改");
				}else{
					Intent intent = new Intent(mContext, ActivityPatientGroupAdd.class);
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
				if(group.getPatient_group_id() == 0){
					CommonMethod.showToast(mContext, "默认分组不可删除");
				}else{
					// Only a group with patients gets the confirm dialog, because its patients
					// move to the default group; an empty group is deleted at once.
					if(group.getCount()>0){
						CommonMethod.getAlertDialog(mContext, "提示", "删除后该分组中的患者将转移至默认分组中", "确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteGroup(group.getPatient_group_id());
							}
						}, "取消", null).show();
					}else{
						deleteGroup(group.getPatient_group_id());
					}
				}
			}
		});
		
		return contentView;
	}
	
	/**
	 * Sends the logged-in doctor's id and the group id to patientGroup/delete. On success it does
	 * not edit groupList itself but reloads the groups for this type through CommonMethod; on
	 * failure it shows the server message, or a generic text when there is no parsed reply.
	 */
	private void deleteGroup(int groudId){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("doctor_id", ""+CommonField.user.getUser_id());
		params.put("patient_group_id", ""+groudId);
		
		new SimpleTextRequest().execute("patientGroup/delete", params, new SimpleTextRequest.RequestCallback() {
			
			@Override
			public void onResultFail(ModelJsonEncode encode) {
				if(encode != null){
					CommonMethod.showToast(mContext, encode.getMsg());
				}else{
					CommonMethod.showToast(mContext, "删除失败，请稍后再试");
				}
			}
			@Override
			public void onResultSuccess(String result) {
				super.onResultSuccess(result);
				CommonMethod.loadPatientGroups(type, mContext);
				CommonMethod.showToast(mContext, "分组已删除");
			}
		});
	}

	private static class ViewHolder {
		public TextView textView1;
		public ImageView imageView1;
		public TextView textView2;
		public TextView textView3;
	}

}
