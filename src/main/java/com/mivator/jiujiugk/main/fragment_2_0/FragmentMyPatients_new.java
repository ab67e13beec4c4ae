/*
 * Shows patients on a two-page ViewPager with tab headers. It also offers a search box that starts
 * a chat with the chosen patient, a button that manages groups for the current page, and an
 * add-patient row forwarded to a listener. The page position decides which underline view and tab
 * text are highlighted, and a tab tap pages only when its underline is hidden. A receiver
 * registered in onCreateView and unregistered in onDestroyView does two jobs. It refreshes a
 * group's page and the search data when groups change, and it updates unread counts when a patient
 * message arrives. When a user is set, groups 1 and 2 are both loaded at creation.
 */
package com.mivator.jiujiugk.main.fragment_2_0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterSearchPatient;
import com.mivator.jiujiugk.adapter.PagerAdaperPatient;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.ConsultationMethod;
import com.mivator.jiujiugk.comm.FilterOutPageTransformer;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.main.ActivityPatientGroupsManager;
import com.mivator.jiujiugk.main.fragment.FragmentMyBase;
import com.mivator.jiujiugk.model.ModelPatient;

import io.rong.imlib.model.Message;

public class FragmentMyPatients_new extends FragmentMyBase implements View.OnClickListener{

    private View view1,view2;
    private TextView textView1,textView2;
    private AdapterSearchPatient mAdapterSearch;
    private AutoCompleteTextView autoComplete1;

    private MyBroadcastReceiver receiverChangeGroup;
    private ViewPager viewPager1;
    private PagerAdaperPatient mPageAdapter;

    /**
     * Nullable; add-patient clicks are dropped while no listener is set.
     */
    private OnAddPatientClickListenter mAddPatientClickListenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mypatients, null);

        viewPager1 = (ViewPager) view.findViewById(R.id.viewPager1);
        viewPager1.setPageTransformer(true, new FilterOutPageTransformer());

        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);
        textView1 = (TextView) view.findViewById(R.id.textView1);
        textView2 = (TextView) view.findViewById(R.id.textView2);

        view.findViewById(R.id.ll_app_patient).setOnClickListener(this);
        autoComplete1  = (AutoCompleteTextView) view.findViewById(R.id.autoComplete1);
        mAdapterSearch = new AdapterSearchPatient(mContext);
        autoComplete1.setAdapter(mAdapterSearch);
        autoComplete1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped row's view carries its ModelPatient as tag. An is_consultation of 0
                // opens a common chat and 1 an expert chat; any other value only shows a toast
                // with that value.
                ModelPatient model = (ModelPatient) view.getTag();
                if(model.getIs_consultation() == 0) {
                    ConsultationMethod.getPatientInfoStartCommonChat(mContext, model.getPatient_id(), 1);
                }else if(model.getIs_consultation() == 1){
                    ConsultationMethod.getPatientInfoStartExpertChat(mContext, model.getPatient_id(), 1);
                }else{
                    CommonMethod.showToast(mContext, "开启会话失败："+model.getIs_consultation());
                }
            }
        });

        view.findViewById(R.id.linearLayout1).setOnClickListener(this);
        view.findViewById(R.id.linearLayout2).setOnClickListener(this);
        view.findViewById(R.id.linearLayout3).setOnClickListener(this);

        // The first tab starts selected to match page 0.
        textView1.setSelected(true);
        mPageAdapter = new PagerAdaperPatient(mContext);
        viewPager1.setAdapter(mPageAdapter);
        viewPager1.addOnPageChangeListener(new MyPageChangeListener());

        // Registered on mContext here and unregistered in onDestroyView, so each newly created
        // view registers a fresh receiver.
        receiverChangeGroup = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.mivator.jiujiugk.change_groups");
        intentFilter.addAction("com.mivator.jiujiugk.receive_message");
        mContext.registerReceiver(receiverChangeGroup, intentFilter);

        // Both patient groups are loaded only when a user is set.
        if(CommonField.user!=null){
            CommonMethod.loadPatients(1,mContext);
            CommonMethod.loadPatients(2, mContext);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        mContext.unregisterReceiver(receiverChangeGroup);
        super.onDestroyView();
    }

    /**
     * Type 1 maps to page 0 and type 2 to page 1; other types do nothing. A visible underline
     * means that page is already shown, so no jump happens.
     */
    private void changeView(int type){
        switch (type){
            case 1:
                if(view1.getVisibility()!=View.VISIBLE){
                    viewPager1.setCurrentItem(0,true);
                }
                break;
            case 2:
                if(view2.getVisibility()!=View.VISIBLE){
                    viewPager1.setCurrentItem(1,true);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linearLayout1:
                changeView(1);
                break;
            case R.id.linearLayout2:
                changeView(2);
                break;
            case R.id.linearLayout3:
                Intent intent = new Intent(getActivity(), ActivityPatientGroupsManager.class);
                // Page index 0 or 1 is sent as type 1 or 2, the same values the change_groups
                // receiver accepts.
                intent.putExtra("type",viewPager1.getCurrentItem()+1);
                startActivity(intent);
                break;
            case R.id.ll_app_patient:
                if (mAddPatientClickListenter!=null) {
                    mAddPatientClickListenter.onClick();
                }
                break;
        }
    }

    public void setOnAddPatientClickListener(OnAddPatientClickListenter listener){
        this.mAddPatientClickListenter = listener;
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the leftmost page on screen, so while dragging from page 0 toward page 1
            // the first tab stays highlighted. The second tab takes over only once page 1 fully
            // covers the screen.
            if (position == 0){
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.INVISIBLE);
                textView1.setSelected(true);
                textView2.setSelected(false);
            }else if (position == 1){
                view1.setVisibility(View.INVISIBLE);
                view2.setVisibility(View.VISIBLE);
                textView1.setSelected(false);
                textView2.setSelected(true);
            }
        }
        @Override
        public void onPageSelected(int position) {

        }
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.mivator.jiujiugk.change_groups".equals(action)){
                // A missing type reads as -1 and is ignored; only types 1 and 2 refresh that
                // page's adapter and the search data source.
                int patientGroupType = intent.getIntExtra("type",-1);
                if(patientGroupType>-1){
                    if(patientGroupType==1||patientGroupType==2) {
                        mPageAdapter.updateAdapter(patientGroupType);
                        mAdapterSearch.updateDataSource();
                    }
                }
            }else if("com.mivator.jiujiugk.receive_message".equals(action)){
                Message message = intent.getParcelableExtra("message");
                if(message != null) {
                    // Only messages without extra data change unread counts, and the sender id is
                    // parsed as an integer patient id.
                    if (message.getExtra() == null) {
                        String senderUserId = message.getSenderUserId();
                        MyLog.i("接收到患者消息，修改未读数量\t" + senderUserId);
                        mPageAdapter.changeMessageCoount(Integer.parseInt(senderUserId));
                    }
                }
            }
        }
    }

    /**
     * Callback for the add-patient row, set through setOnAddPatientClickListener.
     */
    public interface OnAddPatientClickListenter{
        void onClick();
    }
}
