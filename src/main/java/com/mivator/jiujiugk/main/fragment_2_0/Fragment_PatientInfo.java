/*
 * Shows one patient's avatar, name, sex, age and phone, taken from the "patient" extra on the host
 * Activity's Intent, above a six-item grid menu that opens related screens. initView binds the
 * views, fills the header from the patient and then builds the menu. Every menu action reads from
 * the shared mPatient. The note and group screens are started for a result, and onActivityResult
 * writes the returned values back into that same object. Tapping the phone row places a call only
 * when the host is ActivityConsultationInfo.
 */
package com.mivator.jiujiugk.main.fragment_2_0;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.Adapter_HomeMenu;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.main.ActivityCommunionExpert;
import com.mivator.jiujiugk.main.ActivityMedicalHistory;
import com.mivator.jiujiugk.main.ActivityPatientGroupsManager;
import com.mivator.jiujiugk.main.ActivitySetPatientNote;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.main.activity.ActivityConsultationInfo;
import com.mivator.jiujiugk.main.activity.Activity_PatientImageList;
import com.mivator.jiujiugk.main.fragment.FragmentMyBase;
import com.mivator.jiujiugk.model.ModelHomeMenu;
import com.mivator.jiujiugk.model.ModelPatient;
import com.mivator.jiujiugk.view.common.RoundImageView;

import java.util.ArrayList;

/**
 * Implements OnClickListener so the phone row can route its clicks to onClick below.
 */
public class Fragment_PatientInfo extends FragmentMyBase implements View.OnClickListener {
    private GridView mGV_patient;
    private RoundImageView mIV_avatar;
    private TextView mTV_name, mTV_sex, mTV_age, mTV_phone;
    private ArrayList<ModelHomeMenu> mList;
    /**
     * Labels and icons are parallel arrays: index i of each describes grid item i, so both must
     * keep the same length and order.
     */
    private final String[] mMenuText = {"医院病历", "既往史", "病例", "影像资料", "修改备注", "分组管理"};
    private final int[] mMenuImage = {R.mipmap.ic_patient_menu01, R.mipmap.ic_patient_menu02, R.mipmap.ic_patient_menu03,
            R.mipmap.ic_patient_menu04, R.mipmap.ic_patient_menu05, R.mipmap.ic_patient_menu06};
    /**
     * Request codes for startActivityForResult; onActivityResult matches on these values to know
     * which returned extras to read.
     */
    private final int RequestUpdateGroup = 0x100,
            RequestUpdateReport = 0x103,
            RequestUpdateNote = 0x101;
    /**
     * Set once in initData; the menu handlers and onActivityResult read and update this one
     * instance.
     */
    private ModelPatient mPatient;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_info_new, null);
        initView(view);
        return view;
    }

    /**
     * initData must run before the menu is clicked, because every grid action dereferences
     * mPatient.
     */
    private void initView(View view) {
        mIV_avatar = (RoundImageView) view.findViewById(R.id.iv_patient_avatar);
        mTV_name = (TextView) view.findViewById(R.id.tv_patient_name);
        mTV_sex = (TextView) view.findViewById(R.id.tv_patient_sex);
        mTV_age = (TextView) view.findViewById(R.id.tv_patient_age);
        mTV_phone = (TextView) view.findViewById(R.id.tv_patient_phone);
        mGV_patient = (GridView) view.findViewById(R.id.gv_patient);
        view.findViewById(R.id.ll_patient_phone).setOnClickListener(this);
        initData();
        initMenu();
    }

    private void initData() {
        // Reads the patient the launching screen put on the Activity Intent; if the extra is
        // absent, the header views keep their layout defaults.
        mPatient = (ModelPatient) getActivity().getIntent().getSerializableExtra("patient");
        if (mPatient != null){
            ImageLoader instance = ImageLoader.getInstance();
            instance.displayImage(mPatient.getAvatar(),mIV_avatar);
            mTV_name.setText(mPatient.getRealname());
            // Only sex == 1 gets the first label; 0, 2 or any other value shows the second.
            if (mPatient.getSex() == 1) {
                mTV_sex.setText("男");
            } else {
                mTV_sex.setText("女");
            }
            // Appends the unit to the number, so an age of 45 displays as "45" followed by the
            // suffix.
            mTV_age.setText(mPatient.getAge()+"岁");
            mTV_phone.setText(mPatient.getMobile());
        }
    }

    private void initMenu() {
        mList = new ArrayList<>();
        ModelHomeMenu menu;
        // Builds one menu model per label, pairing it with the icon at the same index.
        for (int i = 0; i < mMenuText.length; i++) {
            menu = new ModelHomeMenu();
            menu.setTitle_name(mMenuText[i]);
            menu.setImg(mMenuImage[i]);
            // Every item starts with a point count of 0.
            menu.setPoint_num(0);
            mList.add(menu);
        }
        Adapter_HomeMenu adapter = new Adapter_HomeMenu(mList, getActivity(),1);
        mGV_patient.setAdapter(adapter);

        mGV_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Positions follow the array order: 0 and 3 open the same image list with type 0
                // and 1, 1 loads the past-history URL in a web view, 2 opens the record list, and
                // 4 and 5 edit the note and group.
                switch (position) {
                    case 0:
                        intent = new Intent(mContext, Activity_PatientImageList.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("patient_id", mPatient.getPatient_id());
                        intent.putExtra("expert_id", mPatient.getExpert_id());
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(mContext, ActivityWebView.class);
                        intent.putExtra("url", mPatient.getPast_history());
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(mContext, ActivityMedicalHistory.class);
                        intent.putExtra("patient_id", mPatient.getPatient_id());
                        intent.putExtra("patient_name", mPatient.getRealname());
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(mContext, Activity_PatientImageList.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("patient_id", mPatient.getPatient_id());
                        intent.putExtra("expert_id", mPatient.getExpert_id());
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(mContext, ActivitySetPatientNote.class);
                        intent.putExtra("note",mPatient.getNote());
                        intent.putExtra("patient_id", mPatient.getPatient_id());
                        intent.putExtra("doc_id",mPatient.getDoctor_id());
                        // Started for a result so that a saved note comes back through
                        // onActivityResult under RequestUpdateNote.
                        startActivityForResult(intent,RequestUpdateNote);
                        break;
                    case 5:
                        intent = new Intent(mContext,ActivityPatientGroupsManager.class);
                        intent.putExtra("select_group_id",mPatient.getPatient_group_id());
                        intent.putExtra("can_select",true);
                        // Shifts the consultation flag by one, so a flag of 0 sends type 1 and a
                        // flag of 1 sends type 2.
                        intent.putExtra("type",mPatient.getIs_consultation()+1);
                        intent.putExtra("patient_id",mPatient.getPatient_id());
                        startActivityForResult(intent,RequestUpdateGroup);
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as the user backing out, leaves mPatient unchanged.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case RequestUpdateGroup:
                    // Falls back to the current group id when the extra is missing, so the id is
                    // not reset to 0.
                    mPatient.setPatient_group_id(data.getIntExtra("group_id",mPatient.getPatient_group_id()));
                    mPatient.setPatient_group_title(data.getStringExtra("group_name"));
                    break;
                case RequestUpdateNote:
                    String note = data.getStringExtra("note");
                    mPatient.setNote(note);
                    break;
                case RequestUpdateReport:
                    mPatient.setReport(data.getStringExtra("report"));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_patient_phone://咨询信息电话有权限
                // Calls with the patient id rather than the displayed number; any other host type
                // ignores the tap.
                if (getActivity() instanceof ActivityConsultationInfo)
                    CommonMethod.call(mContext,mPatient.getPatient_id());
                else if (getActivity() instanceof ActivityCommunionExpert){
                    //无权限
                }
                break;
        }
    }
}
