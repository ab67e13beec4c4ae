/*
 * Shows one patient's profile (avatar, name, sex, age, phone) from the "patient" parcelable in the
 * host activity's intent, plus a six-entry grid menu that opens related screens for that patient.
 * Building the view fills the header, builds the menu, and asks the server whether the phone
 * shortcut is enabled. That answer is kept in isCanCallPhone and read only when the phone row is
 * tapped. The note and group entries start their screens for a result, and onActivityResult copies
 * the returned values into the same mPatient, so later menu taps pass the updated values.
 */
package com.mivator.jiujiugk.ui.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPatient;
import com.mivator.jiujiugk.bean.ModelPatientMenu;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityCallPhone;
import com.mivator.jiujiugk.ui.common.ActivityWebView;
import com.mivator.jiujiugk.ui.consultation.ActivityConsultationInfo;
import com.mivator.jiujiugk.ui.patient.adapter.AdapterPatientMenu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FragmentPatientInfo extends Fragment implements View.OnClickListener{

    private ImageView mIV_avatar;
    private TextView mTV_name, mTV_sex, mTV_age, mTV_phone;
    private GridView mGV_patient;
    private LinearLayout mll_phone;
    /**
     * Read from the host activity's intent. Every menu action and the phone shortcut take their
     * ids and values from it.
     */
    private ModelPatient mPatient;

    private ArrayList<ModelPatientMenu> mMenuList;
    /**
     * Titles and icons are parallel arrays: index i of each forms menu entry i. The click switch
     * in initMenu relies on this order, so reordering must change all three together.
     */
    private final String[] mMenuText = {"医院病历", "既往史", "病历",  "影像资料", "修改备注", "分组管理"};
    private final int[] mMenuImage =
            {R.mipmap.ic_patient_menu01, R.mipmap.ic_patient_menu02, R.mipmap.ic_patient_menu03,
                    R.mipmap.ic_patient_menu04, R.mipmap.ic_patient_menu05, R.mipmap.ic_patient_menu06};

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so they must
     * stay distinct.
     */
    private final int RequestUpdateGroup = 256;
    private final int RequestUpdateReport = 259;
    private final int RequestUpdateNote = 257;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters on the XML root element are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_patient_info, null);
        initView(view);
        return view;
    }

    private void initView(View view) {

        mIV_avatar = (ImageView) view.findViewById(R.id.iv_patient_avatar);
        mTV_name = (TextView) view.findViewById(R.id.tv_patient_name);
        mTV_sex = (TextView) view.findViewById(R.id.tv_patient_sex);
        mTV_age = (TextView) view.findViewById(R.id.tv_patient_age);
        mTV_phone = (TextView) view.findViewById(R.id.tv_patient_phone);
        mGV_patient = (GridView) view.findViewById(R.id.gv_patient);
        mll_phone = (LinearLayout) view.findViewById(R.id.ll_patient_phone);
        mll_phone.setOnClickListener(this);
        // The views must be bound before initData writes into them. The phone switch request is
        // sent last and answers asynchronously.
        initData();
        initMenu();
        getIsShowCallPhone();
    }

    private void initData() {
        mPatient = getActivity().getIntent().getParcelableExtra("patient");
        if (mPatient != null) {
            GlideImageLoader.getInstance().displayCircleImage(getContext(), mPatient.getAvatar(), mIV_avatar);
            mTV_name.setText(mPatient.getRealname());
            // Sex code 1 shows the male label, and every other code shows the female label.
            if (mPatient.getSex() == 1)
                mTV_sex.setText("男");
            else
                mTV_sex.setText("女");
            mTV_age.setText(mPatient.getAge() + "岁");

            mTV_phone.setText(mPatient.getMobile());
        }
    }
    /**
     * Starts false and becomes true only when the switch request succeeds with switch 0, so taps
     * on the phone row do nothing before then.
     */
    private boolean isCanCallPhone;

    private void initMenu() {
        mMenuList = new ArrayList<>();

        for (int i = 0; i < mMenuText.length; i++) {
            ModelPatientMenu menu = new ModelPatientMenu();
            menu.setTitle_name(mMenuText[i]);
            menu.setImg(mMenuImage[i]);
            // The badge count starts at 0 for every entry, and this class never changes it.
            menu.setPoint_num(0);
            mMenuList.add(menu);

        }
        AdapterPatientMenu adapter = new AdapterPatientMenu(mMenuList, getActivity());
        mGV_patient.setAdapter(adapter);
        mGV_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Cases 0 and 3 open the same image list screen and differ only in type 0
                        // or 1.
                        Intent intent = new Intent(getContext(), ActivityPatientImageList.class);
                        intent.putExtra("type", 0);
                        intent.putExtra("patient_id", mPatient.getPatient_id());
                        intent.putExtra("expert_id", mPatient.getExpert_id());
                        startActivity(intent);
                        break;
                    case 1:

                        ActivityWebView.startActivityWebView(getContext(), mPatient.getPast_history(), false);
                        break;
                    case 2:
                        Intent medicalIntent = new Intent(getContext(), ActivityMedicalHistory.class);
                        medicalIntent.putExtra("patient_id", mPatient.getPatient_id());
                        medicalIntent.putExtra("patient_name", mPatient.getRealname());
                        startActivity(medicalIntent);
                        break;
                    case 3:
                        intent = new Intent(getContext(), ActivityPatientImageList.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("patient_id", mPatient.getPatient_id());
                        intent.putExtra("expert_id", mPatient.getExpert_id());
                        startActivity(intent);
                        break;
                    case 4:
                        // The note screen gets the current note to fill its field, plus the
                        // patient and doctor ids it uses to choose the request type. Its result
                        // updates mPatient's note.
                        intent = new Intent(getContext(), ActivitySetPatientNote.class);
                        intent.putExtra("note", mPatient.getNote());
                        intent.putExtra("patient_id", mPatient.getPatient_id());
                        intent.putExtra("doc_id", mPatient.getDoctor_id());
                        startActivityForResult(intent, RequestUpdateNote);
                        break;

                    case 5:
                        intent = new Intent(getContext(), ActivityPatientGroupsManager.class);
                        // The current group is passed for preselection. type is the consultation
                        // flag plus one; for example, flag 0 sends 1 and flag 1 sends 2.
                        intent.putExtra("select_group_id", mPatient.getPatient_group_id());
                        intent.putExtra("can_select", true);
                        intent.putExtra("type", mPatient.getIs_consultation() + 1);
                        intent.putExtra("patient_id", mPatient.getPatient_id());
                        startActivityForResult(intent, RequestUpdateGroup);

                        break;
                }
            }
        });
    }

    /**
     * Only stores the flag that onClick reads; it changes no view.
     */
    public void showPhoneView(boolean isShow) {
        isCanCallPhone = isShow;
    }

    private void getIsShowCallPhone() {
        HashMap<String, String> params = new HashMap<>();
        // Asks the server for function switch type 4, then reads the reply's "switch" field as an
        // int.
        params.put("type_id", "4");
        new SimpleTextRequest().execute("functionswitch/switch", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                showPhoneView(false);
            }

            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);

                    int isShow = object.getInt("switch");
                    // A switch of 0 enables calling. Any other value, a failed request, a missing
                    // field or unparsable JSON disables it.
                    if (isShow == 0) {
                        showPhoneView(true);
                    } else {
                        showPhoneView(false);
                    }
                } catch (Exception e) {
                    showPhoneView(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a back press, leave mPatient unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RequestUpdateGroup:
                    // If no group_id comes back, the current id is kept, while the group title is
                    // replaced by whatever the extra holds.
                    mPatient.setPatient_group_id(data.getIntExtra("group_id", mPatient.getPatient_group_id()));
                    mPatient.setPatient_group_title(data.getStringExtra("group_name"));
                    break;

                case RequestUpdateReport:
                    mPatient.setReport(data.getStringExtra("report"));
                    break;

                case RequestUpdateNote:
                    String note = data.getStringExtra("note");
                    mPatient.setNote(note);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_patient_phone:
                // Calling needs both the server switch and a host that is the consultation info
                // screen; otherwise the tap is ignored.
                if(isCanCallPhone && getActivity() instanceof ActivityConsultationInfo) {
                    Intent intent = new Intent(getContext(), ActivityCallPhone.class);
                    intent.putExtra("id", mPatient.getPatient_id());
                    intent.putExtra("img_url", mPatient.getAvatar());
                    intent.putExtra("name", mPatient.getRealname());
                    startActivity(intent);
                }
                break;
        }
    }
}
