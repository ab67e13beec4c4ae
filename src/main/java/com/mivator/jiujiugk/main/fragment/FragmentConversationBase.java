/*
 * Extends the imkit conversation screen so that an order-finished broadcast can close the chat
 * input for this patient. onCreateView reads the patient from the host activity's intent and
 * registers the receiver, and onDestroyView unregisters it, so the receiver lives only as long as
 * the view. On a matching broadcast, finishOrder hides the first InputView among the root's direct
 * children; subclasses that wrap the view override it.
 */
package com.mivator.jiujiugk.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.model.ModelPatient;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.InputView;

public class FragmentConversationBase extends ConversationFragment {
    protected Context mContext;
    protected ModelPatient patient;
    private BroadcastReceiver myReceiver;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Set before the super call, because the receiver compares against it and subclasses read
        // it right after this method returns.
        patient = (ModelPatient) getActivity().getIntent().getSerializableExtra("patient");
        myReceiver=new MyBroadcastReceiver();
        mContext.registerReceiver(myReceiver,new IntentFilter("com.mivator.jiujiugk.finish_order_message"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView(){
        // Pairs with the registration in onCreateView on the same activity, so broadcasts stop
        // once the view is gone.
        getActivity().unregisterReceiver(myReceiver);
        super.onDestroyView();
    }
    protected void finishOrder() {
        ViewGroup view = (ViewGroup) getView();
        for (int i = 0, count = view.getChildCount(); i < count; i++) {
            if (view.getChildAt(i) instanceof InputView) {
                view.getChildAt(i).setVisibility(View.GONE);
                break;
            }
        }
    }

    private  class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.mivator.jiujiugk.finish_order_message":
                    int patient_id = intent.getIntExtra("patient_id", -1);
                    // Broadcasts for other patients are ignored; a missing extra reads as -1.
                    if (patient_id == patient.getPatient_id()) {
                        MyLog.i("订单结束信息：" + patient_id);
                        // Input is hidden only for a non-consultation order, or when the logged-in
                        // user is the patient's doctor.
                        if (patient.getIs_consultation() == 0 || patient.getDoctor_id() == CommonField.user.getUser_id())
                            finishOrder();//订单结束广播
                    }
                    break;
            }

        }
    }


    /**
     * Field names match the JSON keys that Gson maps from the medicalHistory/detail response.
     */
    protected static class ModelReport {
        String complaint;
        int doctor_id;
        String doctor;
        String expert;
        int medical_history_id;
        String expert_id;
        String title;
        String report;
        String past_history;
        String created_at;
        String updated_at;
    }
}
