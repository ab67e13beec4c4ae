/*
 * Form for creating or editing a follow-up medical record. Without a MEDICAL extra, the form
 * starts empty and editable, and submission posts to createuser and then opens
 * ActivityPatientInfo. With the extra, the record is shown read-only, refreshed from adminuser,
 * and unlocked by the title edit icon before submission posts to updateuser. Typing an ID number
 * fills sex and age, and height plus weight fill BMI. Sex travels as 0 for 女, 1 for 男 and 2 for
 * unset, and an age of 0 means unset, in both setData and submitData.
 */
package com.mivator.jiujiugk.ui.follow_up;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelFollowUpMedical;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.TextWatcherBase;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.SingleSelectDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @des 添加随诊病历
 */

public class ActivityAddMedical extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the record to edit; it is also used when handing a new record to
     * ActivityPatientInfo.
     */
    public static final String MEDICAL = "medical";
    /**
     * Server id of the record being edited; it is only set, and only sent, in edit mode.
     */
    private int mMedicalId;
    /**
     * Chooses the create or update endpoint in submitData and the result handling after success;
     * it is false only when a record arrives in the intent.
     */
    private boolean misCreate;
    private LinearLayout btn_submit;
    private EditText met_recordId;
    private EditText met_name;
    private EditText met_idNum;
    private EditText met_phone;
    private EditText met_hospital;
    private EditText met_sex;
    private EditText met_age;
    private EditText met_height;
    private EditText met_weight;
    private EditText met_bmi;
    private EditText met_operDate;
    private EditText met_operDoc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medical);
        initView();
    }

    private void initView() {
        met_recordId = (EditText) findViewById(R.id.et_recordId);
        met_name = (EditText) findViewById(R.id.et_name);
        met_idNum = (EditText) findViewById(R.id.et_idnum);
        met_phone = (EditText) findViewById(R.id.et_phone);
        met_hospital = (EditText) findViewById(R.id.et_hospital);
        met_sex = (EditText) findViewById(R.id.et_sex);
        met_age = (EditText) findViewById(R.id.et_age);
        met_height = (EditText) findViewById(R.id.et_height);
        met_weight = (EditText) findViewById(R.id.et_weight);
        met_bmi = (EditText) findViewById(R.id.et_bmi);
        met_operDate = (EditText) findViewById(R.id.et_oper_date);
        met_operDoc = (EditText) findViewById(R.id.et_oper_doc);
        misCreate = true;
        btn_submit = (LinearLayout) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        met_idNum.addTextChangedListener(new TextWatcherBase() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only lengths of 15 and 18 are parsed. A correct length that fails the pattern
                // leaves the previous sex and age in place, while any other length clears both.
                String idNum = met_idNum.getText().toString();
                if (idNum.length() == 15 || idNum.length() == 18) {
                    if (isIdNum(idNum)) {
                        operateIdNum(idNum);
                    }
                } else {
                    met_sex.setText("");
                    met_age.setText("");
                }

            }
        });

        // 男 and 女 here must match the strings that submitData maps to 1 and 0.
        met_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonMethod.showSingleSelectDialog(mContext, "请选择", new String[]{"男", "女"},
                        new SingleSelectDialog.OnOptionItemClickListener() {
                            @Override
                            public void onOptionClicked(View v, int position) {
                                if (position == 0) {
                                    met_sex.setText("男");
                                } else {
                                    met_sex.setText("女");
                                }
                            }
                        });
            }
        });

        // One watcher serves both fields, so editing either height or weight recomputes BMI from
        // the current contents of both.
        BmiTextWatcher bmiTextWatcher = new BmiTextWatcher();
        met_height.addTextChangedListener(bmiTextWatcher);
        met_weight.addTextChangedListener(bmiTextWatcher);

        // These defaults come from the logged-in user and are set before setData, so an edited
        // record's own hospital and doctor replace them.
        met_hospital.setText(CommonField.user.getHospital_title());
        met_operDoc.setText(CommonField.user.getRealname());
        met_operDate.setOnClickListener(this);

        ModelFollowUpMedical mMedical = getIntent().getParcelableExtra(MEDICAL);
        if (mMedical != null) {
            misCreate = false;
            mMedicalId = mMedical.getWc_user_id();
            // setData shows the passed record immediately, and loadData later overwrites the
            // fields with the server's copy.
            setData(mMedical);
            loadData(mMedical.getWc_user_id());
            setCanEdit(false);
        }
    }

    /**
     * Every field except the record number is toggled. The submit button and the title edit icon
     * are mutually exclusive: read-only mode shows the icon, and tapping it re-enters this method
     * with true.
     */
    private void setCanEdit(boolean canEdit) {
        met_name.setEnabled(canEdit);
        met_idNum.setEnabled(canEdit);
        met_phone.setEnabled(canEdit);
        met_hospital.setEnabled(canEdit);
        met_sex.setEnabled(canEdit);
        met_age.setEnabled(canEdit);
        met_height.setEnabled(canEdit);
        met_weight.setEnabled(canEdit);
        met_bmi.setEnabled(canEdit);
        met_operDate.setEnabled(canEdit);
        met_operDoc.setEnabled(canEdit);

        if (canEdit) {
            btn_submit.setVisibility(View.VISIBLE);
            hideTitleRightIcon0();
        } else {
            btn_submit.setVisibility(View.GONE);
            setTitleRightIcon0(R.mipmap.ic_edit_black, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCanEdit(true);
                }
            });
        }
    }

    private void setData(ModelFollowUpMedical medical) {
        met_recordId.setText(medical.getRecord_id());
        met_name.setText(medical.getPatient_name());
        met_idNum.setText(medical.getId_card_no());
        met_phone.setText(medical.getMobile());
        met_hospital.setText(medical.getHospital());
        // Decodes the stored sex value: 2 gives an empty field, 0 gives 女, and any other value
        // gives 男.
        met_sex.setText(medical.getSex() == 2 ? "" : (medical.getSex() == 0 ? "女" : "男"));
        // Zero or a negative age is shown as empty, which submitData turns back into 0.
        if (medical.getAge() <= 0) {
            met_age.setText("");
        } else {
            met_age.setText("" + medical.getAge());
        }
        met_height.setText(medical.getHeight());
        met_weight.setText(medical.getWeight());
        met_bmi.setText(medical.getBmi());
        met_operDate.setText(medical.getOperation_at());
        met_operDoc.setText(medical.getOperation_doctor());
    }

    private boolean isIdNum(String idNum) {
        // Accepts 14 or 17 digits followed by one digit or letter. This guarantees that the birth
        // year and, for 18 characters, the 17th character are digits, so the parseInt calls in
        // operateIdNum do not fail.
        Pattern idNumPattern = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
        //通过Pattern获得Matcher
        Matcher idNumMatcher = idNumPattern.matcher(idNum);
        if (idNumMatcher.matches()) {
            return true;
        }
        return false;
    }

    private void operateIdNum(String idNum) {
        // Digits 7 to 10 are read as the birth year; a 15-character number has a two-digit year
        // after "19" at digits 7 and 8. Age is the current year minus that year, with
        // no month or day taken into account.
        Pattern birthDatePattern = Pattern.compile("\\d{6}(\\d{4})(\\d{2})(\\d{2}).*");
        // A 15-character number becomes 17 characters, with "19" after the first six digits, so
        // group 1 always sits at characters 7 to 10 in both formats.
        Matcher birthDateMather = birthDatePattern.matcher(idNum.length() == 15
                ? idNum.substring(0, 6) + "19" + idNum.substring(6) : idNum);
        if (birthDateMather.find()) {
            String birthYear = birthDateMather.group(1);
            SimpleDateFormat df = new SimpleDateFormat("yyyy");//设置日期格式
            String curYear = df.format(new Date());
            int age = Integer.parseInt(curYear) - Integer.parseInt(birthYear);
            met_age.setText("" + age);
            // A derived age is locked against focus, and typing is allowed again only when no year
            // could be read.
            met_age.setFocusable(false);
        } else {
            met_age.setText("");
            met_age.setFocusable(true);
        }

        // Only the 18-character format carries a sex digit. A 15-character number clears sex and
        // lets the user pick it from the dialog.
        if (idNum.length() == 18) {
            //取18位身份证的第17位，奇数为男，偶数为女
            String sex = idNum.substring(16, 17);
            if (Integer.parseInt(sex) % 2 == 0) {
                met_sex.setText("女");
            } else {
                met_sex.setText("男");
            }
            // setOnClickListener made the field clickable; turning that off now stops the picker
            // from overriding the sex read from the number.
            met_sex.setClickable(false);
        } else {
            met_sex.setText("");
            met_sex.setClickable(true);
        }

    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("随诊病历");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // submitData runs only when every required field is filled.
                if (checkData()) {
                    submitData();
                }
                break;
            case R.id.et_oper_date: {
                // The keyboard is hidden first so that it does not cover the date picker.
                CommonMethod.hideInputMethod(mContext, v);
                Calendar date = Calendar.getInstance(Locale.CHINESE);

                DatePickerDialog dateDialog = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based, hence the +1. Month and day
                                // are not zero-padded, so March 5 is written with "-3-5".
                                String mOperDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                met_operDate.setText(mOperDate);
                            }
                        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                dateDialog.show();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Checks run in on-screen priority order, and only the first empty required field is reported.
     * Sex, age, height, weight and BMI are optional.
     */
    private boolean checkData() {
        boolean valid = false;
        String name = met_name.getText().toString();
        String recordId = met_recordId.getText().toString();
        String phone = met_phone.getText().toString();
        String operDate = met_operDate.getText().toString();

        if (TextUtils.isEmpty(recordId)) {
            CommonMethod.showToast(mContext, "病历号不能为空");
        } else if (TextUtils.isEmpty(name)) {
            CommonMethod.showToast(mContext, "姓名不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            CommonMethod.showToast(mContext, "号码不能为空");
        } else if (TextUtils.isEmpty(operDate)) {
            CommonMethod.showToast(mContext, "手术日期不能为空");
        } else {
            valid = true;
        }
        return valid;
    }


    private void submitData() {
        showProgressDialog(getString(R.string.submiting));
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("user_id", "" + CommonField.user.getUser_id());
        dataMap.put("record_id", met_recordId.getText().toString());
        dataMap.put("patient_name", met_name.getText().toString());
        dataMap.put("id_card_no", met_idNum.getText().toString());
        dataMap.put("mobile", met_phone.getText().toString());
        dataMap.put("hospital", met_hospital.getText().toString());
        // An empty sex is sent as 2, 女 as 0, and any other text as 1.
        String sex = met_sex.getText().toString();
        if (TextUtils.isEmpty(sex)) {
            dataMap.put("sex", "2");
        } else {
            dataMap.put("sex", sex.equals("女") ? "0" : "1");
        }
        if (TextUtils.isEmpty(met_age.getText().toString())) {
            dataMap.put("age", "0");
        } else {
            dataMap.put("age", met_age.getText().toString());
        }
        dataMap.put("height", met_height.getText().toString());
        dataMap.put("weight", met_weight.getText().toString());
        dataMap.put("bmi", met_bmi.getText().toString());
        dataMap.put("operation_at", met_operDate.getText().toString());
        dataMap.put("operation_doctor", met_operDoc.getText().toString());
        // The local model is built from the form values before wc_user_id is added, so in create
        // mode its id is filled in from the server response.
        final ModelFollowUpMedical medical = new Gson().fromJson(CommonMethod.getJsonByMap(dataMap), ModelFollowUpMedical.class);

        String url = "";
        if (misCreate) {
            url = "wcsystem/createuser";
        } else {
            // The update request identifies the record by the id taken from the intent extra.
            dataMap.put("wc_user_id", "" + mMedicalId);
            url = "wcsystem/updateuser";
        }
        new SimpleTextRequest().post(url
                , dataMap, new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode encode) {
                        dismissProgressDialog();
                        CommonMethod.showToast(mContext,
                                encode == null ? getString(R.string.submit_error) : encode.getMsg());
                    }

                    @Override
                    public void onResultSuccess(String result) {
                        dismissProgressDialog();
                        try {
                            if (misCreate) {
                                // In create mode, a success response must contain wc_user_id.
                                // Result code 2 tells the caller that a record was created, and
                                // the new record, flagged as created, is handed to
                                // ActivityPatientInfo.
                                JSONObject jsonObject = new JSONObject(result);
                                medical.setWc_user_id(jsonObject.getInt("wc_user_id"));
                                setResult(2);
                                Intent intent = new Intent(mContext, ActivityPatientInfo.class);
                                intent.putExtra(MEDICAL, medical);
                                intent.putExtra("isCreate", true);
                                startActivity(intent);
                            } else {
                                // In update mode, the caller gets RESULT_OK and this screen simply
                                // closes.
                                setResult(RESULT_OK);
                            }
                            finish();
                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Fetches the stored record by id and refills the form. An empty result or a null parse leaves
     * the fields as setData first filled them.
     */
    private void loadData(final int id) {
        showProgressDialog(getString(R.string.loading));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("wc_user_id", "" + id);
        new SimpleTextRequest().execute("wcsystem/adminuser", map, new SimpleTextRequest.RequestCallback() {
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
                    if (medical != null) {
                        setData(medical);
                    }
                }
            }
        });

    }

    /**
     * Recomputes BMI after every change to height or weight, and clears it when either field is
     * empty.
     */
    private class BmiTextWatcher extends TextWatcherBase {

        @Override
        public void afterTextChanged(Editable s) {
            String sheight = met_height.getText().toString();
            String sweight = met_weight.getText().toString();
            if (TextUtils.isEmpty(sheight) || TextUtils.isEmpty(sweight)) {
                met_bmi.setText("");
            } else {
                // Height is read in centimetres and converted to metres before squaring. For
                // example, weight 70 and height 175 give 70 / 1.75² = 22.857, which is formatted
                // to one decimal as 22.9.
                double bmi = Integer.parseInt(sweight) / (Math.pow(Integer.parseInt(sheight) / 100.0, 2));
                DecimalFormat format = new DecimalFormat("0.0");
                met_bmi.setText(format.format(bmi));
            }
        }
    }
}
