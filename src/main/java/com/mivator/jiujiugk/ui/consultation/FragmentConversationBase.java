/*
 * Base conversation fragment that reads the patient parcel from the hosting activity's intent and,
 * while its view exists, listens for the finish-order broadcast. When the broadcast's patient id
 * matches this patient and either the patient is not a consultation or the logged-in user is the
 * patient's doctor, it calls finishOrder, which subclasses override to change the screen. The
 * receiver is registered in onCreateView and unregistered in onDestroyView, so the two must stay
 * paired.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.common.CommonField;

import io.rong.imkit.fragment.ConversationFragment;

public class FragmentConversationBase extends ConversationFragment{
    protected Context mContext;
	private BroadcastReceiver myReceiver;
	protected ModelPatient patient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		
		// Subclasses read patient right after calling this method, so it has to be set here,
		// before super.onCreateView.
		patient = (ModelPatient) getActivity().getIntent().getParcelableExtra(
				"patient");
		
		myReceiver = new MyBroadcastReceiver();
		// Registered on the activity context, which is the same object that onDestroyView
		// unregisters from.
		mContext.registerReceiver(myReceiver, new IntentFilter(
				"com.mivator.jiujiugk.finish_order_message"));
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(myReceiver);
		super.onDestroyView();
	}
	
	protected void finishOrder(){
		
		ViewGroup view = (ViewGroup) getView();
		int count = view.getChildCount();
		for (int i = 0; i < count; i++) {
		}
	}
	// 接收完成订单的广播
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.mivator.jiujiugk.finish_order_message":

				// A broadcast without the extra yields -1.
				int patient_id = intent.getIntExtra("patient_id", -1);

				// Example: with patient id 7 and is_consultation 1, only the doctor whose user id
				// equals the patient's doctor_id reacts to a broadcast for patient 7.
				if (patient_id == patient.getPatient_id()
						&& (patient.getIs_consultation() == 0 || patient
								.getDoctor_id() == CommonField.user.getUser_id())) {
					finishOrder();
				}
				break;
			}
		}
	}
	
	protected static class ModelReport {
		String title;
		String complaint;
		int medical_history_id;
		int doctor_id;
		String doctor;
		String past_history;
		String expert;
		String report;
		String updated_at;
		String created_at;
		String expert_id;
	}
}
