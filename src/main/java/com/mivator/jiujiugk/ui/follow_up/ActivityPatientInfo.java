/*
 * Shows and edits one patient's follow-up record: name, age, sex, treatment, diagnosis, coexisting
 * diseases, prosthesis brand and system, and patellar replacement. The record comes in as an
 * intent extra and is shown at once through setData, then replaced by a fresh copy from loadData.
 * Picker option lists are fetched on first tap by getSelectorData and parsed by handleSelectData
 * into shared lists. The dialogs read those lists and write back into the text fields and the
 * current IDs. The chosen treatment supplies the diagnosis list and the chosen brand supplies the
 * system list, and submitting needs a resolved treatment ID.
 */
package com.mivator.jiujiugk.ui.follow_up;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelFollowUpMedical;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelOption;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MultiSelectDialog;
import com.mivator.jiujiugk.widget.SingleSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 随访模块，患者资料页面
 */
public class ActivityPatientInfo extends BaseActivity implements View.OnClickListener {

    /**
     * 病历传递key
     */
    public static final String MEDICAL = "medical";

    /**
     * Intent key for a boolean. When it is true, a successful submit also opens
     * ActivityFollowUpInfo with the submitted record.
     */
    public static final String ISCREATE = "isCreate";

    /**
     * 病历是否可编辑 传递参数key
     */
    public static final String CANEDIT = "canedit";

    /**
     * 诊断下拉框控件
     */
    private EditText met_diagnose;

    /**
     * 治疗方式下拉框控件
     */
    private EditText met_treatment;

    /**
     * 并存疾病下拉框控件
     */
    private EditText met_coexist;

    /**
     * 手术日期控件
     */
    private EditText met_operDate;

    /**
     * 假体品牌下拉框控件
     */
    private EditText met_prosthesisBrand;

    /**
     * 假体系统下拉框控件
     */
    private EditText met_prosthesisSystem;

    /**
     * 病历model
     */
    private ModelFollowUpMedical mMedical;

    /**
     * 是否有并存疾病其他的标识（默认false）
     */
    private boolean mHasOtherCoexist;

    /**
     * 是否需要创建随访信息标识
     */
    private boolean mIsCreate;

    /**
     * 并存疾病其他 输入框
     */
    private EditText met_coexistOther;

    /**
     * 诊断其他输入框
     */
    private EditText met_diagnoseOther;

    /**
     * 用户姓名
     */
    private TextView mtv_name;

    /**
     * 性别
     */
    private TextView mtv_sex;

    /**
     * 年龄
     */
    private TextView mtv_age;

    /**
     * 髌骨置换控件
     */
    private EditText met_bgzh;

    /**
     * 当前选择的治疗方式ID
     */
    private int mCurrentTreatmentId;

    /**
     * 当前选择的诊断ID
     */
    private int mCurrentDiagnoseId;

    /**
     * 点击提交选择治疗方式时标识
     */
    private static final int SEL_TREATMENT_FOR_SUBMIT = 3;

    /**
     * 点击治疗方式时标识
     */
    private static final int SEL_TREATMENT = 1;

    /**
     * 诊断框时标识
     */
    private static final int SEL_DIAGNOSE = 2;

    /**
     * 是否可编辑
     */
    private boolean mCanEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up every view by ID.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_patient);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {

        //获取病历信息
        mMedical = getIntent().getParcelableExtra(MEDICAL);
        //显示参数错误
        if (mMedical == null || mMedical.getWc_user_id() <= 0) {
            // Execution continues after this call. When the record is non-null but its ID is not
            // positive, the views are still bound and loadData below still runs.
            CommonMethod.showTransferParameterError(this, "获取病历信息失败，请返回重试");
        }

        mtv_name = (TextView) findViewById(R.id.tv_name);
        mtv_sex = (TextView) findViewById(R.id.tv_sex);
        mtv_age = (TextView) findViewById(R.id.tv_age);
        met_diagnose = (EditText) findViewById(R.id.et_diagnose);
        met_treatment = (EditText) findViewById(R.id.et_treatment);
        met_coexist = (EditText) findViewById(R.id.et_coexist);
        met_operDate = (EditText) findViewById(R.id.et_oper_date);
        met_prosthesisBrand = (EditText) findViewById(R.id.et_prosthesis_brand);
        met_prosthesisSystem = (EditText) findViewById(R.id.et_prosthesis_system);
        met_bgzh = (EditText) findViewById(R.id.et_patellar_replace);
        met_coexistOther = (EditText) findViewById(R.id.et_coexist_other);
        met_diagnoseOther =(EditText) findViewById(R.id.et_diagnose_other);

        // The lists are created here, before any click or callback can reach them, so the handlers
        // can clear and refill them without null checks.
        mList_diagnoseModel = new ArrayList<>();
        mList_treatmentModel = new ArrayList<>();
        mList_coexistModel = new ArrayList<>();
        mList_prosthesisBrandModel = new ArrayList<>();
        mList_prosthesisSystemString = new ArrayList<>();

        // Each picker field, the patient-info row and the submit button share this activity's
        // onClick, which dispatches on the view ID.
        met_diagnose.setOnClickListener(this);
        met_coexist.setOnClickListener(this);
        met_treatment.setOnClickListener(this);
        findViewById(R.id.ll_patient_info).setOnClickListener(this);
        met_prosthesisBrand.setOnClickListener(this);
        met_prosthesisSystem.setOnClickListener(this);
        met_bgzh.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        //是否需要创建随访信息
        mIsCreate = getIntent().getBooleanExtra(ISCREATE, false);
        //获取是否可编辑标识
        mCanEdit = getIntent().getBooleanExtra(CANEDIT, true);
        //设置是否可编辑
        setCanEdit(mCanEdit);
        // 填充数据
        setData(mMedical);
        //从服务器获取数据
        if (mMedical != null) {
            loadData(mMedical.getWc_user_id());
        }
    }

    /**
     * 设置是否可以编辑
     *
     * @param canEdit 是否可编辑标示
     */
    private void setCanEdit(boolean canEdit) {
        // The flag is stored because handleSelectData reads mCanEdit to decide whether to match
        // the current field text against the fetched options.
        mCanEdit = canEdit;
        met_treatment.setEnabled(canEdit);
        met_diagnose.setEnabled(canEdit);
        met_coexist.setEnabled(canEdit);
        met_prosthesisBrand.setEnabled(canEdit);
        met_prosthesisSystem.setEnabled(canEdit);
        met_bgzh.setEnabled(canEdit);
        met_diagnoseOther.setEnabled(canEdit);
        //显示隐藏提交按钮
        if (canEdit) {
            findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);
            hideTitleRightIcon0();
        } else {
            findViewById(R.id.btn_submit).setVisibility(View.GONE);
            setTitleRightIcon0(R.mipmap.ic_edit_black, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCanEdit(true);
                }
            });
        }
    }

    /**
     * 设置病历信息到页面显示
     *
     * @param medical 要显示的病历
     */
    private void setData(ModelFollowUpMedical medical) {
        if (medical != null) {
            mtv_name.setText(medical.getPatient_name());

            // A non-positive age shows as blank. For example, 0 gives "" and 35 gives "35".
            if (medical.getAge() <= 0) {
                mtv_age.setText("");
            } else {
                mtv_age.setText("" + medical.getAge());
            }
            // Sex code 2 shows blank, 0 shows 女, and any other value, such as 1, shows 男.
            mtv_sex.setText(medical.getSex() == 2 ? "" :
                    medical.getSex() == 0 ? "女" : "男");
            met_operDate.setText(medical.getOperation_at());
            TextView tv_createAt = (TextView) findViewById(R.id.tv_create_at);
            tv_createAt.setText(medical.getCreated_at());
            met_treatment.setText(medical.getZl_title());
            met_diagnose.setText(medical.getDiagnose());
            // Both spellings of "other" count. The result sets mIsOtherDiagnose, which submitData
            // reads to decide whether diagnose_other carries the extra input's text or an empty
            // string.
            if ("其他".equals(medical.getDiagnose()) || "其它".equals(medical.getDiagnose())) {
                mIsOtherDiagnose = true;
                met_diagnoseOther.setVisibility(View.VISIBLE);
                met_diagnoseOther.setText(medical.getDiagnose_other());
            } else {
                mIsOtherDiagnose = false;
                met_diagnoseOther.setVisibility(View.GONE);
            }
            met_coexist.setText(medical.getCoexist_disease());
            met_prosthesisBrand.setText(medical.getProsthetic_brand());
            met_prosthesisSystem.setText(medical.getProsthetic_system());
            // A stored 0 shows 否 and any other value shows 是. submitData maps the text back to "0"
            // or "1".
            met_bgzh.setText(medical.getPatella_replacement() == 0 ? "否" : "是");
        }
    }

    @Override
    protected void initTitle() {
        // Puts the default back action on the left of the title bar and the page title in the
        // centre.
        setTitleLeftDefaultReturn();
        setTitleCenterText("患者资料");
    }

    /**
     * 到服务器请求下拉框数据
     * @param r 请求类型
     * @param showWhitchDialog 选择后显示那个对话框
     */
    private void getSelectorData(final String r, final int showWhitchDialog) {
        // With no network the method returns at once, with no progress dialog and no callback, so
        // the tap has no effect.
        if (!CommonMethod.isNetworkConnections(mContext)) {
            return;
        }
        showProgressDialog(getString(R.string.loading));
        HashMap<String, String> map = new HashMap<>();
        map.put("r", r);
        // The endpoint path r is also the key that handleSelectData and makeEditTextCanFocus
        // switch on, so the same literal strings must be used in all three places.
        new SimpleTextRequest().execute(r, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                dismissProgressDialog();
                // Focus is restored only when the failure carries an encode object. A null encode
                // leaves the fields as they are.
                if (encode != null) {
                    makeEditTextCanFocus(r);
                }
            }

            @Override
            public void onResultSuccess(String result) {
                dismissProgressDialog();
                // An empty body is handled like a failure: the matching fields are made focusable
                // and no dialog opens.
                if (!TextUtils.isEmpty(result)) {
                    handleSelectData(r, result, showWhitchDialog);
                } else {
                    makeEditTextCanFocus(r);
                }
            }
        });
    }

    /**
     * 处理对应选择控件返回的数据
     *
     * @param r                要获取的请求类型
     * @param result           返回结果
     * @param showWhitchDialog 要显示那个选项框
     */
    private void handleSelectData(final String r, String result, int showWhitchDialog) {
        try {
            Gson gson = new Gson();
            // The response must have an "items" array of options. A parse error, or any exception
            // thrown in the switch, is caught below and falls back to makeEditTextCanFocus.
            ModelOptionResult modelResult = gson.fromJson(result, ModelOptionResult.class);
            switch (r) {
                //治疗项目
                case "wcsystem/projecttitle":
                    // The treatment branch does nothing when the list is empty or missing. That
                    // includes a pending submit requested with SEL_TREATMENT_FOR_SUBMIT.
                    if (modelResult != null && modelResult.items != null && modelResult.items.size() > 0) {
                        mList_treatmentModel.clear();
                        mList_treatmentModel.addAll(modelResult.items);
                        //只有一个选项时要默认选择此选项
                        if (mList_treatmentModel.size() == 1
                                && TextUtils.isEmpty(met_treatment.getText().toString())) {
                            ModelOption option = mList_treatmentModel.get(0);
                            met_treatment.setText(option.getTitle());
                            mCurrentTreatmentId = option.getId();
                            if (option.getArr() != null && option.getArr().size() > 0) {
                                mList_diagnoseModel.clear();
                                mList_diagnoseModel.addAll(option.getArr());
                            }
                        } else if (mCanEdit) {
                            for (ModelOption to : mList_treatmentModel) {
                                if (TextUtils.isEmpty(to.getTitle()))
                                    continue;
                                String title = met_treatment.getText().toString();
                                if (to.getTitle().equals(title)) {
                                    mCurrentTreatmentId = to.getId();
                                    if (to.getArr() != null && to.getArr().size() > 0) {
                                        mList_diagnoseModel.clear();
                                        mList_diagnoseModel.addAll(to.getArr());
                                    }
                                    break;
                                }
                            }
                        }
                        // After the lists are ready, the request's purpose decides the next step.
                        // SEL_TREATMENT_FOR_SUBMIT resumes the submit that
                        // checkTreatmentIdAndSubmit deferred.
                        if (showWhitchDialog == SEL_TREATMENT) {
                            showTreatmentSelectDialog();
                        } else if (showWhitchDialog == SEL_DIAGNOSE) {
                            showDiagnoseSelectDialog();
                        } else if (showWhitchDialog == SEL_TREATMENT_FOR_SUBMIT) {
                            submitData();
                        }
                    }
                    break;
                //假体品牌
                case "wcsystem/brandsystem":
                    // Only modelResult is checked here. A null items makes addAll throw, and the
                    // catch turns that into makeEditTextCanFocus.
                    if (modelResult != null) {
                        mList_prosthesisBrandModel.clear();
                        mList_prosthesisBrandModel.addAll(modelResult.items);
                        // Matching the current brand text rebuilds the system title list from that
                        // brand's nested options. This lets the system picker work for a brand
                        // loaded by setData.
                        if (mCanEdit) {
                            for (ModelOption to : mList_prosthesisBrandModel) {
                                if (TextUtils.isEmpty(to.getTitle()))
                                    continue;
                                String title = met_prosthesisBrand.getText().toString();
                                if (to.getTitle().equals(title)) {
                                    if (to.getArr() != null && to.getArr().size() > 0) {
                                        mList_prosthesisSystemString.clear();
                                        for (ModelOption so : to.getArr()) {
                                            mList_prosthesisSystemString.add(so.getTitle());
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                        // Here 1 opens the brand dialog and 2 opens the system dialog. onClick
                        // passes SEL_TREATMENT and SEL_DIAGNOSE, whose values are 1 and 2.
                        if (showWhitchDialog == 1) {
                            showProsthesisBeandSelectDialog();
                        } else if (showWhitchDialog == 2) {
                            showProthesisSystemSelectDialog();
                        }
                    }
                    break;
                //并发症类型
                case "wcsystem/complications":
                    if (modelResult != null) {
                        mList_coexistModel.clear();
                        mList_coexistModel.addAll(modelResult.items);
                        // Only the value 1 opens the multi-select dialog after the coexist list is
                        // loaded.
                        if (showWhitchDialog == 1) {
                            showCoexistSelectDialog();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            makeEditTextCanFocus(r);
        }
    }

    /**
     * 使文本框可焦点
     *
     * @param r 请求类型
     */
    private void makeEditTextCanFocus(String r) {
        // Request types other than these three literals do nothing.
        switch (r) {
            //治疗项目
            case "wcsystem/projecttitle":
                treatmentCanBeFocused();
                diagnoseCanBeFocus();
                break;
            //假体品牌
            case "wcsystem/brandsystem":
                prosthesisCanBeFocus();
                break;
            //并发症类型
            case "wcsystem/complications":
                coexistCanBeFocus();
                break;
        }
    }

    /**
     * 治疗方式文本框不做处理
     */
    private void treatmentCanBeFocused() {
    }

    /**
     * 假体可焦点
     */
    private void prosthesisCanBeFocus() {
        // Both flags are needed for the field to take focus from touch as well as from keys.
        met_prosthesisBrand.setFocusable(true);
        met_prosthesisBrand.setFocusableInTouchMode(true);
        met_prosthesisSystem.setFocusable(true);
        met_prosthesisSystem.setFocusableInTouchMode(true);
    }

    /**
     * 设置诊断文本框可编辑
     */
    private void diagnoseCanBeFocus() {
        met_diagnose.setFocusable(true);
        met_diagnose.setFocusableInTouchMode(true);
    }

    /**
     * 设置并存疾病文本框可编辑
     */
    private void coexistCanBeFocus() {
        met_coexist.setFocusable(true);
        met_coexist.setFocusableInTouchMode(true);
    }

    /**
     * 显示诊断选择对话框
     */
    private void showDiagnoseSelectDialog() {
        // An empty diagnosis list shows no dialog. onClick handles that case by resolving the
        // treatment first.
        if (mList_diagnoseModel != null && mList_diagnoseModel.size() > 0) {
            String[] options = new String[mList_diagnoseModel.size()];
            for (int i = 0; i < mList_diagnoseModel.size(); i++) {
                options[i] = mList_diagnoseModel.get(i).getTitle();
            }
            CommonMethod.showSingleSelectDialog(mContext, "选择主要诊断", options, new SingleSelectDialog.OnOptionItemClickListener() {
                @Override
                public void onOptionClicked(View v, int which) {
                    // The index from the dialog is bounds-checked before it is used on the list.
                    if (which < mList_diagnoseModel.size() && which > -1) {
                        ModelOption diagnose = mList_diagnoseModel.get(which);
                        met_diagnose.setText(diagnose.getTitle());
                        mCurrentDiagnoseId = diagnose.getId();
                        // Picking either spelling of "other" shows the extra diagnosis input. Any
                        // other pick hides it, and its text is then not submitted.
                        if ("其他".equals(diagnose.getTitle())
                                || "其它".equals(diagnose.getTitle())) {
                            mIsOtherDiagnose = true;
                            met_diagnoseOther.setVisibility(View.VISIBLE);
                        } else {
                            mIsOtherDiagnose = false;
                            met_diagnoseOther.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示并存疾病选择对话框
     */
    private void showCoexistSelectDialog() {
        CommonMethod.showMultiSelectDialog(mContext, "选择并存疾病", mList_coexistModel, new MultiSelectDialog.OnOkClickListener() {
            @Override
            public void onOkClick(View v, ArrayList<ModelOption> modelOptions) {
                // The flag is reset before the scan, so that dropping "other" from the selection
                // hides the extra input again.
                mHasOtherCoexist = false;
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < modelOptions.size(); i++) {
                    ModelOption modelOption = modelOptions.get(i);
                    // "Other" is left out of the joined text when it is picked with anything else,
                    // because submitData appends the extra input's text. For example, [A, 其他]
                    // gives "A" and [其他] gives "其他", with the flag true in both cases.
                    if (("其他".equals(modelOption.getTitle())
                            || "其它".equals(modelOption.getTitle()))) {
                        mHasOtherCoexist = true;
                        if (modelOptions.size() > 1)
                            continue;
                    }
                    // A comma goes only between entries, so no separator leads or trails.
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(modelOption.getTitle());
                }
                if (mHasOtherCoexist) {
                    met_coexistOther.setVisibility(View.VISIBLE);
                } else {
                    met_coexistOther.setVisibility(View.GONE);
                }
                met_coexist.setText(stringBuilder.toString());
            }
        });
    }

    /**
     * 显示治疗方式选择对话框
     */
    private void showTreatmentSelectDialog() {
        if (mList_treatmentModel != null && mList_treatmentModel.size() > 0) {
            String[] options = new String[mList_treatmentModel.size()];
            for (int i = 0; i < mList_treatmentModel.size(); i++) {
                options[i] = mList_treatmentModel.get(i).getTitle();
            }
            CommonMethod.showSingleSelectDialog(mContext, "选择治疗方式", options, new SingleSelectDialog.OnOptionItemClickListener() {
                @Override
                public void onOptionClicked(View v, int which) {
                    if (which < mList_treatmentModel.size() && which > -1) {
                        ModelOption treatment = mList_treatmentModel.get(which);
                        met_treatment.setText(treatment.getTitle());
                        mCurrentTreatmentId = treatment.getId();
                        // The diagnosis list is replaced only when the new treatment has
                        // diagnoses. Otherwise the previous list stays, and the diagnosis field is
                        // not cleared either way.
                        if (treatment.getArr() != null && treatment.getArr().size() > 0) {
                            mList_diagnoseModel.clear();
                            mList_diagnoseModel.addAll(treatment.getArr());
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示假体品牌选择框
     */
    private void showProsthesisBeandSelectDialog() {
        if (mList_prosthesisBrandModel != null && mList_prosthesisBrandModel.size() > 0) {
            String[] options = new String[mList_prosthesisBrandModel.size()];
            for (int i = 0; i < mList_prosthesisBrandModel.size(); i++) {
                options[i] = mList_prosthesisBrandModel.get(i).getTitle();
            }
            CommonMethod.showSingleSelectDialog(mContext, "选择假体品牌", options, new SingleSelectDialog.OnOptionItemClickListener() {
                @Override
                public void onOptionClicked(View v, int which) {
                    if (which < mList_prosthesisBrandModel.size() && which > -1) {
                        ModelOption brand = mList_prosthesisBrandModel.get(which);
                        met_prosthesisBrand.setText(brand.getTitle());
                        // Unlike the treatment case, a non-null but empty nested list still clears
                        // the system titles, which leaves the system picker with nothing to show.
                        if (brand.getArr() != null) {
                            mList_prosthesisSystemString.clear();
                            for (ModelOption om : brand.getArr()) {
                                mList_prosthesisSystemString.add(om.getTitle());
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示假体系统选择框
     */
    private void showProthesisSystemSelectDialog() {
        // With no system titles the dialog is skipped. onClick then derives the titles from the
        // brand.
        if (mList_prosthesisSystemString != null && mList_prosthesisSystemString.size() > 0) {
            String[] options = new String[mList_prosthesisSystemString.size()];
            for (int i = 0; i < mList_prosthesisSystemString.size(); i++) {
                options[i] = mList_prosthesisSystemString.get(i);
            }
            CommonMethod.showSingleSelectDialog(mContext, "选择假体系统", options, new SingleSelectDialog.OnOptionItemClickListener() {
                @Override
                public void onOptionClicked(View v, int which) {
                    if (which < mList_prosthesisSystemString.size() && which > -1) {
                        String title = mList_prosthesisSystemString.get(which);
                        met_prosthesisSystem.setText(title);
                    }
                }
            });
        }
    }

    /**
     * 并存疾病选择model
     */
    private ArrayList<ModelOption> mList_coexistModel;

    /**
     * 治疗方式选择model
     */
    private ArrayList<ModelOption> mList_treatmentModel;

    /**
     * 诊断model
     */
    private ArrayList<ModelOption> mList_diagnoseModel;

    /**
     * 假体品牌model
     */
    private ArrayList<ModelOption> mList_prosthesisBrandModel;

    /**
     * 假体系统名称列表
     */
    private ArrayList<String> mList_prosthesisSystemString;

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first, because these EditTexts work as picker triggers.
        CommonMethod.hideInputMethod(mContext, v);
        switch (v.getId()) {
            //诊断
            case R.id.et_diagnose:
                // The diagnosis list comes from the chosen treatment. With no list, a treatment
                // title is required. It is matched against cached treatments if they exist, or
                // else the treatments are fetched with SEL_DIAGNOSE so handleSelectData can match
                // them and open the dialog.
                if (mList_diagnoseModel != null && mList_diagnoseModel.size() > 0) {
                    showDiagnoseSelectDialog();
                } else {
                    String treatment = met_treatment.getText().toString();
                    if (TextUtils.isEmpty(treatment)) {
                        CommonMethod.showToast(mContext, "请先选择治疗方式");
                    } else {
                        if (mList_treatmentModel != null && mList_treatmentModel.size() > 0) {
                            // The loop does not break. A treatment that is not found, or one
                            // without diagnoses, shows nothing.
                            for (ModelOption to : mList_treatmentModel) {
                                if (treatment.equals(to.getTitle())) {
                                    mCurrentTreatmentId = to.getId();
                                    if (to.getArr() != null && to.getArr().size() > 0) {
                                        mList_diagnoseModel.clear();
                                        mList_diagnoseModel.addAll(to.getArr());
                                        showDiagnoseSelectDialog();
                                    }
                                }
                            }
                        } else {
                            getSelectorData("wcsystem/projecttitle", SEL_DIAGNOSE);
                        }
                    }
                }
                break;
            //并存疾病
            case R.id.et_coexist:
                if (mList_coexistModel != null && mList_coexistModel.size() > 0) {
                    showCoexistSelectDialog();
                } else {
                    // The value 1 tells the complications branch of handleSelectData to open the
                    // multi-select dialog once the list loads.
                    getSelectorData("wcsystem/complications", 1);
                }
                break;
            //治疗方式
            case R.id.et_treatment:
                if (mList_treatmentModel != null && mList_treatmentModel.size() > 0) {
                    showTreatmentSelectDialog();
                } else {
                    getSelectorData("wcsystem/projecttitle", SEL_TREATMENT);
                }
                break;
            //患者基本信息
            case R.id.ll_patient_info:
                // Request code 7 is what onActivityResult checks to reload after the basic info
                // has been edited.
                Intent intent = new Intent(mContext, ActivityAddMedical.class);
                intent.putExtra(MEDICAL, mMedical);
                startActivityForResult(intent, 7);
                break;
            //假体品牌
            case R.id.et_prosthesis_brand:
                if (mList_prosthesisBrandModel != null && mList_prosthesisBrandModel.size() > 0) {
                    showProsthesisBeandSelectDialog();
                } else {
                    // SEL_TREATMENT has the value 1, which the brandsystem branch reads as "open
                    // the brand dialog".
                    getSelectorData("wcsystem/brandsystem", SEL_TREATMENT);
                }
                break;
            //假体系统
            case R.id.et_prosthesis_system:
                if (mList_prosthesisSystemString != null && mList_prosthesisSystemString.size() > 0) {
                    showProthesisSystemSelectDialog();
                } else {
                    // A brand title is required. With cached brands, this only fills the system
                    // list and opens no dialog, so the next tap shows it. Without cached brands,
                    // the fetch below opens the system dialog itself.
                    String str = met_prosthesisBrand.getText().toString();
                    if (TextUtils.isEmpty(str)) {
                        CommonMethod.showToast(mContext, "请先选择假体品牌");
                    } else {
                        if (mList_prosthesisBrandModel != null && mList_prosthesisBrandModel.size() > 0) {
                            for (ModelOption to : mList_prosthesisBrandModel) {
                                if (str.equals(to.getTitle())) {
                                    if (to.getArr() != null && to.getArr().size() > 0) {
                                        mList_prosthesisSystemString.clear();
                                        for (ModelOption so : to.getArr()) {
                                            mList_prosthesisSystemString.add(so.getTitle());
                                        }
                                    }
                                }
                            }
                        } else {
                            // The value 2 makes the brandsystem branch open the system dialog
                            // after the fetch.
                            getSelectorData("wcsystem/brandsystem", SEL_DIAGNOSE);
                        }
                    }
                }
                break;
            //膝关节髌骨置换
            case R.id.et_patellar_replace:
                // Index 0 sets 是 and any other index sets 否.
                CommonMethod.showSingleSelectDialog(mContext, "请选择", new String[]{"是", "否"},
                        new SingleSelectDialog.OnOptionItemClickListener() {
                            @Override
                            public void onOptionClicked(View v, int which) {
                                if (which == 0) {
                                    met_bgzh.setText("是");
                                } else {
                                    met_bgzh.setText("否");
                                }
                            }
                        });
                break;
            case R.id.btn_submit:
                checkTreatmentIdAndSubmit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the server only when the edit screen reports success, so changed name, age
        // or sex show up here.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            loadData(mMedical.getWc_user_id());
        }
    }

    /**
     * 检测是否获取治疗方式ID
     */
    private void checkTreatmentIdAndSubmit() {
        // A positive ID means the treatment was resolved by the picker, by auto-selection or by
        // title matching. Otherwise the treatments are fetched and handleSelectData calls
        // submitData.
        if (mCurrentTreatmentId > 0) {
            submitData();
        } else {
            getSelectorData("wcsystem/projecttitle", SEL_TREATMENT_FOR_SUBMIT);
        }
    }

    /**
     * 上传当前数据
     */
    private void submitData() {
        showProgressDialog(getString(R.string.submiting));
        HashMap<String, String> map = new HashMap<>();
        // With "other" picked, its free text is appended after a comma. For example, field "A" and
        // extra text "B" give "A,B", and "其他" alone gives "其他,B".
        String coexist = "";
        if (mHasOtherCoexist) {
            coexist = met_coexist.getText().toString() + "," + met_coexistOther.getText().toString();
        } else {
            coexist = met_coexist.getText().toString();
        }
        map.put("wc_user_id", mMedical.getWc_user_id() + "");
        map.put("prosthetic_brand", met_prosthesisBrand.getText().toString());
        map.put("prosthetic_system", met_prosthesisSystem.getText().toString());
        // Only 否 maps to "0". 是, and even a blank field, map to "1".
        map.put("patella_replacement", "否".equals(met_bgzh.getText().toString()) ? "0" : "1");
        map.put("coexist_disease", coexist);
        map.put("diagnose", met_diagnose.getText().toString());
        map.put("type_id", mCurrentTreatmentId + "");
        // The extra diagnosis text is sent only while the chosen diagnosis is "other". Otherwise
        // an empty string is sent, even if the hidden input still holds text.
        if (mIsOtherDiagnose) {
            map.put("diagnose_other", met_diagnoseOther.getText().toString() + "");
        } else {
            map.put("diagnose_other", "");
        }

        // The request map is turned into JSON and then into a ModelFollowUpMedical, so the result
        // intent carries the values as they were at submit time.
        final ModelFollowUpMedical medical = new Gson().fromJson(CommonMethod.getJsonByMap(map), ModelFollowUpMedical.class);
        new SimpleTextRequest().execute("wcsystem/createprosthesis", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                dismissProgressDialog();
                // A null encode shows the generic submit error, and otherwise the server message
                // is shown.
                CommonMethod.showToast(mContext, encode == null ? getText(R.string.submit_error) : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                dismissProgressDialog();
                Intent intent = new Intent();
                intent.putExtra(MEDICAL, medical);
                setResult(RESULT_OK, intent);
                // The result is set before any navigation, and the activity finishes whether or
                // not the follow-up screen is opened.
                if (mIsCreate) {
                    Intent infoIntent = new Intent(mContext, ActivityFollowUpInfo.class);
                    infoIntent.putExtra(MEDICAL, medical);
                    startActivity(infoIntent);
                }
                finish();
            }
        });
    }

    private void loadData(int wc_userId) {
        // Fetches the record by user ID. A non-empty response is parsed and passed to setData,
        // which overwrites the displayed fields, including any edits not yet submitted.
        showProgressDialog(getString(R.string.loading));
        HashMap<String, String> map = new HashMap<>();
        map.put("wc_user_id", wc_userId + "");
        new SimpleTextRequest().execute("wcsystem/adminprosthesis", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                dismissProgressDialog();
                CommonMethod.showToast(mContext, encode == null ? getString(R.string.get_data_error) : encode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                dismissProgressDialog();
                if (!TextUtils.isEmpty(result)) {
                    ModelFollowUpMedical medical = new Gson().fromJson(result, ModelFollowUpMedical.class);
                    setData(medical);
                }
            }
        });

    }

    /**
     * Set by setData and by the diagnosis dialog, and read by submitData to decide what
     * diagnose_other sends.
     */
    private boolean mIsOtherDiagnose;

    /**
     * Gson target for every picker response: items is filled from the "items" array, and each
     * option's nested arr holds the diagnoses of a treatment or the systems of a brand.
     */
    private class ModelOptionResult {
        ArrayList<ModelOption> items;
    }
}
