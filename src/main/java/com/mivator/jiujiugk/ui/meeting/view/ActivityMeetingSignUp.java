/*
 * Drives the meeting sign-up form: it fills in the meeting's name and fee from the launching
 * intent and the applicant's details from the logged-in user, then lets the user choose
 * accommodation, payment method and invoice options. Paired round radio buttons act as exclusive
 * choices whose listeners store the choice in int fields and show or hide the matching panels.
 * Tapping sign-up runs checkData, which copies every input into fields and stops at the first
 * invalid one, and then submit, which sends those fields to the server. Depending on the server's
 * error code, the reply opens an order-info screen or a ticket screen and closes this one.
 */
package com.mivator.jiujiugk.ui.meeting.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMeeting;
import com.mivator.jiujiugk.bean.ModelPaymentOrder;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityOrderInfo;
import com.mivator.jiujiugk.ui.common.ActivityTicket;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.RoundRadioButton;
import com.mivator.jiujiugk.widget.SingleSelectDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议报名
 */
public class ActivityMeetingSignUp extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the parcelled meeting; the payment id travels under the literal key
     * "payment_id", which initView reads back with -1 as its default.
     */
    private static final String ExtraModelMeeting = "meeting";
    /**
     * Sent as the pay_type parameter; mPayType holds -1 while neither method has been chosen.
     */
    private static final int PAY_TYPE_OFFLINE = 0;
    private static final int PAY_TYPE_ONLINE = 1;

    private EditText etSignName;
    private EditText etSignHospital;
    private EditText etSignPhone;
    private LinearLayout llAccommodationInfo;
    private RoundRadioButton rbNeedAccommodation;
    private RoundRadioButton rbUneedAccommodation;
    private EditText etRoomType;
    private EditText etRoomNum;

    private RoundRadioButton rbOnlinePay;
    private RoundRadioButton rbOfflinePay;
    private LinearLayout llOnlinePayInfo;
    private RoundRadioButton rbNeedInvoice;
    private RoundRadioButton rbUneedInvoice;
    private LinearLayout llInvoiceInfo;
    private EditText etInvoiceType;

    private ModelMeeting mMeeting;
    private ArrayList<CharSequence> mRoomTypes;
    private String mName;
    private String mHospital;
    private String mPhone;
    /**
     * Tri-state: -1 means not chosen yet, 0 no, 1 yes; checkData rejects -1, and submit sends the
     * number as is_zhusu.
     */
    private int mNeedAccommodation;
    private String mRoomType;
    private String mRoomNum;
    /**
     * Same -1/0/1 scheme as mNeedAccommodation, sent as is_invoice; it is only checked when paying
     * online.
     */
    private int mNeedInvoice;
    private int mPayType;
    private String mInvoiceType;
    private int mPaymentId;

    private class ModelSubmitData {
        String meeting_id;
        String name;
        String hospital;
        String mobile;
        String is_zhusu;
        String room_size;
        String room_num;
        String is_invoice;
        String invoice_title;
        String invoice_type;
        int pay_type;
    }

    /**
     * Starts this screen; both extras must be set here because initView reads the meeting and the
     * payment id back under the same keys.
     */
    public static void startActivityMeetingSignUp(Context context, ModelMeeting meeting, int paymentId) {
        Intent intent = new Intent(context, ActivityMeetingSignUp.class);
        intent.putExtra(ExtraModelMeeting, meeting);
        intent.putExtra("payment_id", paymentId);
        context.startActivity(intent);
    }

    private LinearLayout mllProInvoiceForm;
    private LinearLayout mllInvoiceInfo;
    private EditText metEnterpriseName;
    private EditText metIdNumTaxpayer;
    private EditText metOpeningBank;
    private EditText metOpeningBankAccount;
    private EditText metEnterpriseAddress;
    private EditText metEnterprisePhone;
    private EditText metEmail;
    private RoundRadioButton mrbPaper;
    private RoundRadioButton mrbElectronics;
    /**
     * 0 means a paper invoice and 1 an electronic one; it starts at the field default 0 unless the
     * electronic button is checked, and 1 makes an email address both required and sent.
     */
    private int mPaperOrElectron;
    /**
     * These hold the trimmed invoice inputs that checkData copies in and submit sends.
     */
    private String mInvoiceCompanyName;
    private String mInvoiceDutyParagraph;
    private String mInvoiceOpeningBank;
    private String mInvoiceCardNumber;
    private String mInvoiceRegisterAddress;
    private String mInvoiceRegisterMobile;
    private LinearLayout mllEmail;

    @Override
    protected void initTitle() {
        setTitleCenterText("报名");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_sign_up);
        initView();
    }

    /**
     * Reads the intent, prefills the form and wires every click target; it runs once from onCreate
     * after the layout is set.
     */
    private void initView() {
        // The -1 values mark "not chosen" so checkData can tell an untouched choice from an
        // explicit no.
        mPayType = -1;
        mNeedInvoice = -1;
        mNeedAccommodation = -1;
        mMeeting = getIntent().getParcelableExtra(ExtraModelMeeting);
        mPaymentId = getIntent().getIntExtra("payment_id", -1);
        // Without a meeting the user gets a dialog that cannot be cancelled and whose OK button
        // finishes the activity; the views below are still set up, but initPayView returns before
        // the fee-based setup.
        if (mMeeting == null) {
            AlertDialog alertDialog = CommonMethod.getAlertDialog(mContext, getString(R.string.app_tip), "获取会议信息失败，请返回重试", getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }, null, null);
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else {
            EditText etTitle = (EditText) findViewById(R.id.et_meeting_sign_title);    //会议名称
            etTitle.setText(mMeeting.getName());

            EditText etMeetingCost = (EditText) findViewById(R.id.et_meeting_cost);
            // The meeting's money amount is shown after a yuan sign, for example 300 shows as
            // ￥300.
            etMeetingCost.setText("￥" + mMeeting.getMoney_amount());
        }

        etSignName = (EditText) findViewById(R.id.et_meeting_sign_name);        //姓名
        etSignHospital = (EditText) findViewById(R.id.et_meeting_sign_hospital);    //医院
        etSignPhone = (EditText) findViewById(R.id.et_meeting_sign_phone);     //电话
        // Name, hospital and phone start as the logged-in user's values; submit later compares the
        // phone typed here with the user's mobile.
        etSignName.setText(CommonField.user.getRealname());
        etSignHospital.setText(CommonField.user.getHospital_title());
        etSignPhone.setText(CommonField.user.getMobile());
        // Accommodation views are set up before payment views, and both are set up before the row
        // click listeners below.
        initAccommodationView();
        initPayView();
        findViewById(R.id.ll_need_accommodation).setOnClickListener(this);
        findViewById(R.id.ll_unneed_accommodation).setOnClickListener(this);
        findViewById(R.id.ll_pay_online).setOnClickListener(this);
        findViewById(R.id.ll_pay_offline).setOnClickListener(this);
        findViewById(R.id.ll_need_invoice).setOnClickListener(this);
        findViewById(R.id.ll_unneed_invoice).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_meeting_sign_up).setOnClickListener(this);
    }

    private void initAccommodationView() {
        llAccommodationInfo = (LinearLayout) findViewById(R.id.ll_accommodation_info);
        rbNeedAccommodation = (RoundRadioButton) findViewById(R.id.rb_need_accommodation);
        rbUneedAccommodation = (RoundRadioButton) findViewById(R.id.rb_unneed_accommodation);
        // Each listener acts only when its own button becomes checked: it shows or hides the room
        // panel, records the flag and unchecks the partner; the partner's listener gets false and
        // does nothing, so the pair cannot loop.
        rbNeedAccommodation.setOnCheckedChangeListener(new RoundRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RoundRadioButton checkBox, boolean isChecked) {
                if (isChecked) {
                    llAccommodationInfo.setVisibility(View.VISIBLE);
                    mNeedAccommodation = 1;
                    rbUneedAccommodation.setChecked(false, true);
                }
            }
        });
        rbUneedAccommodation.setOnCheckedChangeListener(new RoundRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RoundRadioButton checkBox, boolean isChecked) {
                if (isChecked) {
                    llAccommodationInfo.setVisibility(View.GONE);
                    mNeedAccommodation = 0;
                    rbNeedAccommodation.setChecked(false, true);
                }
            }
        });
        // Listeners are registered first, so this default selection of "no accommodation" can run
        // the listener that hides the room fields and sets the flag to 0.
        rbUneedAccommodation.setChecked(true, true);
        etRoomType = (EditText) findViewById(R.id.et_meeting_sign_roomtype);
        etRoomNum = (EditText) findViewById(R.id.et_meeting_sign_roomnum);
        // The room-type field opens a picker instead of taking typed text; see
        // showRoomTypeSelectDialog.
        etRoomType.setOnClickListener(this);
    }

    private void initPayView() {
        // Invoice detail views must be looked up first, because the invoice-type picker in onClick
        // and checkData both use them.
        initInvoiceView();
        rbOnlinePay = (RoundRadioButton) findViewById(R.id.rb_pay_online);
        // This listener refers to llOnlinePayInfo, which is assigned further down; that is fine
        // because the default selections at the end of this method run only after every layout
        // field has been found.
        rbOnlinePay.setOnCheckedChangeListener(new RoundRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RoundRadioButton checkBox, boolean isChecked) {
                if (isChecked) {
                    llOnlinePayInfo.setVisibility(View.VISIBLE);
                    mPayType = PAY_TYPE_ONLINE;
                    rbOfflinePay.setChecked(false, true);
                }
            }
        });
        rbOfflinePay = (RoundRadioButton) findViewById(R.id.rb_pay_offline);
        rbOfflinePay.setOnCheckedChangeListener(new RoundRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RoundRadioButton checkBox, boolean isChecked) {
                if (isChecked) {
                    llOnlinePayInfo.setVisibility(View.GONE);
                    mPayType = PAY_TYPE_OFFLINE;
                    rbOnlinePay.setChecked(false, true);
                }
            }
        });
        llOnlinePayInfo = (LinearLayout) findViewById(R.id.ll_online_pay_info);
        rbNeedInvoice = (RoundRadioButton) findViewById(R.id.rb_need_invoice);
        rbNeedInvoice.setOnCheckedChangeListener(new RoundRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RoundRadioButton checkBox, boolean isChecked) {
                if (isChecked) {
                    llInvoiceInfo.setVisibility(View.VISIBLE);
                    mNeedInvoice = 1;
                    rbUneedInvoice.setChecked(false, true);
                }
            }
        });
        rbUneedInvoice = (RoundRadioButton) findViewById(R.id.rb_unneed_invoice);
        rbUneedInvoice.setOnCheckedChangeListener(new RoundRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RoundRadioButton checkBox, boolean isChecked) {
                if (isChecked) {
                    llInvoiceInfo.setVisibility(View.GONE);
                    mNeedInvoice = 0;
                    rbNeedInvoice.setChecked(false, true);
                }
            }
        });
        llInvoiceInfo = (LinearLayout) findViewById(R.id.ll_invoice);
        etInvoiceType = (EditText) findViewById(R.id.et_invoice_type);
        etInvoiceType.setOnClickListener(this);
        // The default type is the ordinary invoice, which matches the professional form that
        // initInvoiceView hides.
        etInvoiceType.setText("增值税普通发票");

        metEmail = (EditText) findViewById(R.id.et_invoice_email);
        mllEmail = (LinearLayout) findViewById(R.id.ll_email);
        mrbPaper = (RoundRadioButton) findViewById(R.id.rb_invoice_paper);
        mrbElectronics = (RoundRadioButton) findViewById(R.id.rb_invoice_electronics);
        // Paper and electronic form another exclusive pair; choosing electronic shows the email
        // row.
        mrbPaper.setOnCheckedChangeListener(new RoundRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RoundRadioButton checkBox, boolean isChecked) {
                if (isChecked) {
                    mPaperOrElectron = 0;
                    mllEmail.setVisibility(View.GONE);
                    mrbElectronics.setChecked(false, true);
                }
            }
        });
        mrbElectronics.setOnCheckedChangeListener(new RoundRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RoundRadioButton checkBox, boolean isChecked) {
                if (isChecked) {
                    mPaperOrElectron = 1;
                    mllEmail.setVisibility(View.VISIBLE);
                    mrbPaper.setChecked(false, true);
                }
            }
        });

        findViewById(R.id.ll_invoice_paper).setOnClickListener(this);
        findViewById(R.id.ll_invoice_electronics).setOnClickListener(this);
        // With no meeting there is no fee to decide on, so the payment defaults below are skipped
        // and mPayType stays -1.
        if (mMeeting == null)
            return;
        // A fee above 0 with is_pay 0 hides the payment section and fixes offline payment with no
        // invoice; a fee with any other is_pay shows it and preselects an invoice, online payment
        // and an electronic invoice; a fee of 0 hides both cost and payment and marks it online
        // with no invoice.
        if (mMeeting.getMoney_amount() > 0L) {     //会议有费用，则要填写支付信息
            if (mMeeting.getIs_pay() == 0) {     //只能线下支付
                findViewById(R.id.ll_pay_info).setVisibility(View.GONE);
                mPayType = PAY_TYPE_OFFLINE;
                mNeedInvoice = 0;
            } else {
                findViewById(R.id.ll_pay_info).setVisibility(View.VISIBLE);
                rbNeedInvoice.setChecked(true, true);
                rbOnlinePay.setChecked(true, true);
                mrbElectronics.setChecked(true, true);
            }
        } else {
            findViewById(R.id.ll_meeting_cost).setVisibility(View.GONE);
            findViewById(R.id.ll_pay_info).setVisibility(View.GONE);
            // A free meeting is marked online, yet startOrder still opens the ticket because it
            // also requires a fee above 0.
            mPayType = PAY_TYPE_ONLINE;
            mNeedInvoice = 0;
        }
    }

    /**
     * Looks up the invoice detail views and starts with only the common fields visible; the bank,
     * account, address and phone form stays hidden until the special VAT type is picked.
     */
    private void initInvoiceView() {
        mllInvoiceInfo = (LinearLayout) findViewById(R.id.ll_invoice_info);
        mllProInvoiceForm = (LinearLayout) findViewById(R.id.ll_professional_invoice_form);

        metEnterpriseName = (EditText) findViewById(R.id.et_enterprise_name);
        metIdNumTaxpayer = (EditText) findViewById(R.id.et_id_num_taxpayer);
        metOpeningBank = (EditText) findViewById(R.id.et_opening_bank);
        metOpeningBankAccount = (EditText) findViewById(R.id.et_opening_bank_account);
        metEnterpriseAddress = (EditText) findViewById(R.id.et_enterprise_address);
        metEnterprisePhone = (EditText) findViewById(R.id.et_enterprise_phone);

        mllInvoiceInfo.setVisibility(View.VISIBLE);
        mllProInvoiceForm.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Each row click forwards to its radio button, and only when that button is not already
        // checked, so the listener does not run again for the current choice.
        switch (v.getId()) {
            case R.id.ll_need_accommodation:
                if (!rbNeedAccommodation.isChecked()) {
                    rbNeedAccommodation.setChecked(true, true);
                }
                break;
            case R.id.ll_unneed_accommodation:
                if (!rbUneedAccommodation.isChecked()) {
                    rbUneedAccommodation.setChecked(true, true);
                }
                break;
            case R.id.ll_pay_online:
                if (!rbOnlinePay.isChecked()) {
                    rbOnlinePay.setChecked(true, true);
                }
                break;
            case R.id.ll_pay_offline:
                if (!rbOfflinePay.isChecked()) {
                    rbOfflinePay.setChecked(true, true);
                }
                break;
            case R.id.ll_need_invoice:
                if (!rbNeedInvoice.isChecked()) {
                    rbNeedInvoice.setChecked(true, true);
                }
                break;
            case R.id.ll_unneed_invoice:
                if (!rbUneedInvoice.isChecked()) {
                    rbUneedInvoice.setChecked(true, true);
                }
                break;
            case R.id.et_meeting_sign_roomtype:
                showRoomTypeSelectDialog();
                break;
            case R.id.tv_agreement:
                // Opens the sign-up agreement; the argument is passed as is.
                CommonMethod.openAgreement(mContext, 3);
                break;
            case R.id.tv_meeting_sign_up:
                // The request is sent only when validation passes, and checkData must run first
                // because it fills the fields that submit reads.
                if (checkData()) {
                    submit();
                }
                break;
            case R.id.ll_invoice_paper:
                if (!mrbPaper.isChecked()) {
                    mrbPaper.setChecked(true, true);
                }
                break;
            case R.id.ll_invoice_electronics:
                if (!mrbElectronics.isChecked()) {
                    mrbElectronics.setChecked(true, true);
                }
                break;
            case R.id.et_invoice_type:
                // Picker positions follow this array: 0 selects the ordinary VAT invoice and 1 the
                // special VAT invoice, whose text checkData and submit compare against.
                final String[] invoiceType = {"增值税普通发票", "增值税专用发票"};
                new SingleSelectDialog
                        .Builder(mContext)
                        .setTitle("选择发票类型")
                        .setOptions(invoiceType)
                        .setOnOptionClickListener(new SingleSelectDialog.OnOptionItemClickListener() {
                            @Override
                            public void onOptionClicked(View v, int position) {
                                // Closes the keyboard, sets the chosen text and shows the extra
                                // company form only for position 1.
                                CommonMethod.hideInputMethod(mContext, v);
                                mllInvoiceInfo.setVisibility(View.VISIBLE);
                                etInvoiceType.setText(invoiceType[position]);
                                if (position == 0) {
                                    mllProInvoiceForm.setVisibility(View.GONE);
                                } else {
                                    mllProInvoiceForm.setVisibility(View.VISIBLE);
                                }
                            }
                        })
                        .create()
                        .show();
                break;
        }
    }

    /**
     * Room types are loaded lazily: an empty or missing list triggers a fetch, and the fetch calls
     * back into this method once it has data, so the second call shows the picker.
     */
    private void showRoomTypeSelectDialog() {
        if (mRoomTypes == null || mRoomTypes.size() <= 0) {
            getRoomType();
        } else {
            new SingleSelectDialog
                    .Builder(mContext)
                    .setTitle("选择房间类型")
                    .setOptions(mRoomTypes)
                    .setOnOptionClickListener(new SingleSelectDialog.OnOptionItemClickListener() {
                        @Override
                        public void onOptionClicked(View v, int position) {
                            etRoomType.setText(mRoomTypes.get(position));
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Fetches room types, shows a loading dialog, and appends the "norms" string of each element
     * of the response's items array.
     */
    private void getRoomType() {
        // A fresh list each time keeps a repeated fetch from adding duplicates; if the network
        // check fails the list stays empty and the next tap tries again.
        mRoomTypes = new ArrayList<>();
        if (!CommonMethod.checkNetwork(mContext)) {
            return;
        }
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.loading));
        progressDialog.show();

        new SimpleTextRequest().execute("newmeeting/norms", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode encode) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onResultSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        JSONArray jsonArray = jObject.getJSONArray("items");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            mRoomTypes.add(jsonObject.getString("norms"));
                        }
                        // Re-entering showRoomTypeSelectDialog only here, with a non-empty list,
                        // stops it from fetching again in a loop; an empty reply shows a toast
                        // instead.
                        if (mRoomTypes.size() > 0) {
                            showRoomTypeSelectDialog();
                        } else {
                            CommonMethod.showToast(mContext, getString(R.string.get_data_error));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    CommonMethod.showToast(mContext, getString(R.string.get_data_error));
                }
                // The loading dialog is dismissed after every success outcome, including a JSON
                // parse failure.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 检查表单数据合法性
     */
    private boolean checkData() {
        //获取各选项值
        mName = etSignName.getText().toString().trim();
        // Every input is read and trimmed before any check, so submit sends exactly the values
        // that passed validation.
        mHospital = etSignHospital.getText().toString().trim();
        mPhone = etSignPhone.getText().toString().trim();
        mRoomType = etRoomType.getText().toString().trim();
        mRoomNum = etRoomNum.getText().toString().trim();
        mInvoiceType = etInvoiceType.getText().toString().trim();

        mInvoiceCompanyName = metEnterpriseName.getText().toString().trim();
        mInvoiceDutyParagraph = metIdNumTaxpayer.getText().toString().trim();
        mInvoiceOpeningBank = metOpeningBank.getText().toString().trim();
        mInvoiceCardNumber = metOpeningBankAccount.getText().toString().trim();
        mInvoiceRegisterAddress = metEnterpriseAddress.getText().toString().trim();
        mInvoiceRegisterMobile = metEnterprisePhone.getText().toString().trim();
        String email = metEmail.getText().toString().trim();

        //检验数据合法性
        if (TextUtils.isEmpty(mName)) {
            etSignName.setError("姓名不能为空！");
            CommonMethod.showToast(mContext, "姓名不能为空！");
            return false;
        }
        if (TextUtils.isEmpty(mHospital)) {
            etSignHospital.setError("医院不能为空！");
            CommonMethod.showToast(mContext, "医院不能为空！");
            return false;
        }
        if (TextUtils.isEmpty(mPhone)) {
            etSignPhone.setError("电话不能为空！");
            CommonMethod.showToast(mContext, "电话不能为空！");
            return false;
        }
        // Room type and count are required only when accommodation is 1; with 0 the room fields,
        // whether empty or not, are still sent by submit.
        if (mNeedAccommodation == -1) {
            CommonMethod.showToast(mContext, "请选择是否需要住宿！");
            return false;
        } else if (mNeedAccommodation == 1) {
            if (TextUtils.isEmpty(mRoomType)) {
                // This failure marks the field with an error but shows no toast, unlike the other
                // checks.
                etRoomType.setError("请选择房间类型！");
                return false;
            }
            if (TextUtils.isEmpty(mRoomNum)) {
                etRoomNum.setError("请填写房间数量！");
                CommonMethod.showToast(mContext, "请填写房间数量！");
                return false;
            }
        }
        if (mPayType == -1) {
            CommonMethod.showToast(mContext, "请选择付费方式！");
            return false;
        } else if (mPayType == PAY_TYPE_ONLINE) {
            // All invoice checks apply only to online payment; with offline payment the invoice
            // choice and fields are not validated.
            if (mNeedInvoice == -1) {
                CommonMethod.showToast(mContext, "请选择是否需要发票！");
                return false;
            } else if (mNeedInvoice == 1) {
                if (TextUtils.isEmpty(mInvoiceType)) {
                    CommonMethod.showToast(mContext, "发票类型不能为空！");
                    return false;
                }
                // The email is required only for an electronic invoice (mPaperOrElectron 1).
                if (mPaperOrElectron == 1 && TextUtils.isEmpty(email)) {
                    CommonMethod.showToast(mContext, "电子发票收取邮箱不能为空！");
                    return false;
                }
                if (TextUtils.isEmpty(mInvoiceCompanyName)) {
                    metEnterpriseName.setError("企业名称不能为空！");
                    CommonMethod.showToast(mContext, "企业名称不能为空！");
                    return false;
                }
                if (TextUtils.isEmpty(mInvoiceDutyParagraph)) {
                    metIdNumTaxpayer.setError("纳税人识别号不能为空！");
                    CommonMethod.showToast(mContext, "纳税人识别号不能为空！");
                    return false;
                }
                // Bank, account, address and phone are required only for the special VAT type,
                // matched by its exact text from the picker.
                if ("增值税专用发票".equals(mInvoiceType)) {
                    if (TextUtils.isEmpty(mInvoiceOpeningBank)) {
                        metOpeningBank.setError("开户行不能为空！");
                        CommonMethod.showToast(mContext, "开户行不能为空！");
                        return false;
                    }
                    if (TextUtils.isEmpty(mInvoiceCardNumber)) {
                        metOpeningBankAccount.setError("开户行账号不能为空！");
                        CommonMethod.showToast(mContext, "开户行账号不能为空！");
                        return false;
                    }
                    if (TextUtils.isEmpty(mInvoiceRegisterAddress)) {
                        metEnterpriseAddress.setError("企业注册地址不能为空！");
                        CommonMethod.showToast(mContext, "企业注册地址不能为空！");
                        return false;
                    }
                    if (TextUtils.isEmpty(mInvoiceRegisterMobile)) {
                        metEnterprisePhone.setError("企业注册电话不能为空！");
                        CommonMethod.showToast(mContext, "企业注册电话不能为空！");
                        return false;
                    }
                }
            }
        }

        // The agreement checkbox is checked last, so a form with other errors reports those first.
        CheckBox cbAgreed = (CheckBox) findViewById(R.id.cb_agreed);
        if (!cbAgreed.isChecked()) {
            CommonMethod.showToast(mContext, "您未同意《玖玖骨科报名协议》！");
            return false;
        }
        return true;
    }

    /**
     * Builds the join request from the fields that checkData filled, shows a progress dialog and
     * handles the encoded reply.
     */
    private void submit() {
        if (!CommonMethod.checkNetwork(mContext)) {
            return;
        }
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.submiting));
        progressDialog.show();

        HashMap<String, String> urlMap = new HashMap<>();
        // The route goes in its own map under "r", while the form values go in params.
        urlMap.put("r", "three_Five_Meeting/join");
        HashMap<String, String> params = new HashMap<>();
        params.put("meeting_id", "" + mMeeting.getId());
        params.put("name", mName);
        params.put("mobile", mPhone);
        params.put("hospital", mHospital);
        params.put("is_zhusu", "" + mNeedAccommodation);        //是否选择住宿
        params.put("room_size", mRoomType);      //房间类型
        params.put("room_num", mRoomNum);        //房间数量
        params.put("is_invoice", "" + mNeedInvoice);            //是否选择发票
        params.put("pay_type", "" + mPayType);                     //缴费方式：0 线下；1 线上
        // Invoice type, company name and taxpayer id are sent even when no invoice was chosen; the
        // server gets is_invoice to tell them apart.
        params.put("invoice_type", mInvoiceType);
        params.put("company_name", mInvoiceCompanyName);
        params.put("duty_paragraph", mInvoiceDutyParagraph);
        params.put("electron_paper", String.valueOf(mPaperOrElectron));//纸质发票 或 电子发票
        params.put("payment_id", "" + mPaymentId);
        // Email is added only for electronic invoices, and the four special-invoice fields only
        // when the special type text is selected.
        if (mPaperOrElectron == 1) {
            params.put("email", metEmail.getText().toString().trim());
        }

        if ("增值税专用发票".equals(mInvoiceType)) {
            params.put("opening_bank", mInvoiceOpeningBank);
            params.put("card_number", mInvoiceCardNumber);
            params.put("registered_address", mInvoiceRegisterAddress);
            params.put("register_mobile", mInvoiceRegisterMobile);
        }

        // The request goes through HttpUtils.get, with the route and params passed as separate
        // maps.
        HttpUtils.get(urlMap, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                CommonMethod.showToast(mContext, getString(R.string.submit_error));
            }

            @Override
            public void onResponse(String response, int id) {
                final ModelJsonEncode jsonEncode = CommonMethod.getJsonEncode(response);
                if (jsonEncode != null) {
                    // Error 0 or 1005 leads to startOrder, and 1003 or 1004 to startTicket; in
                    // every case the payload comes from des3DecodeCBC using the reply's iv and
                    // code.
                    if (jsonEncode.getError() == 0 || jsonEncode.getError() == 1005) {
                        startOrder(ThreeDESUtil.des3DecodeCBC(jsonEncode.getIv(), jsonEncode.getCode()));
                    } else if (jsonEncode.getError() == 1003 || jsonEncode.getError() == 1004) {
                        // The ticket screen opens only when the phone on the form equals the
                        // logged-in user's mobile; otherwise only the server message is shown.
                        if (mPhone.equals(CommonField.user.getMobile())) {
                            startTicket(ThreeDESUtil.des3DecodeCBC(jsonEncode.getIv(), jsonEncode.getCode()));
                        }

                        CommonMethod.showToast(mContext, jsonEncode.getMsg());
                    } else {
                        CommonMethod.showToast(mContext, jsonEncode.getMsg());
                    }
                } else {
                    // A reply that cannot be decoded into ModelJsonEncode is reported as a submit
                    // error.
                    CommonMethod.showToast(mContext, getString(R.string.submit_error));
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Parses the decoded order JSON and closes this screen only after it has opened the next one;
     * an empty string or a null parse result leaves the user on the form.
     */
    private void startOrder(String result) {
        if (!TextUtils.isEmpty(result)) {
            ModelPaymentOrder order = new Gson().fromJson(result, ModelPaymentOrder.class);
            if (order != null) {
                // Only a paid online sign-up goes to order info with the order id; offline or free
                // sign-ups go straight to the ticket using the order serial number, for example a
                // fee of 0 marked online still gets the ticket.
                if (mPayType == PAY_TYPE_ONLINE && mMeeting.getMoney_amount() > 0) {
                    ActivityOrderInfo.startActivityOrderInfo(mContext, order.getOrder_id());
                } else {
                    ActivityTicket.startActivityTick(mContext, order.getOrder_sn(), 2);
                }
                finish();
            }
        }
    }

    /**
     * Opens the ticket screen for a sign-up that the server answered with 1003 or 1004, using the
     * order serial number from the decoded payload, and finishes this activity.
     */
    private void startTicket(String result) {
        if (!TextUtils.isEmpty(result)) {
            ModelPaymentOrder order = new Gson().fromJson(result, ModelPaymentOrder.class);
            ActivityTicket.startActivityTick(mContext, order.getOrder_sn(), 2);
            finish();
        }
    }

}
