/*
 * Lets the user sign up for a training course passed in through the launching Intent, using one of
 * two forms chosen by the course's is_pay flag. When payment is required, the first form collects
 * name, hospital, phone and optional invoice details. checkInput validates them and submitData
 * posts them. A successful reply is decrypted into a payment order and opens the order screen,
 * while some other reply codes open a ticket screen instead. Otherwise a shorter form collects
 * only name, hospital and phone, which checkInput1 validates and submitData1 sends with a GET
 * request. The radio-button listeners and checkInput write the invoice state into fields that
 * submitData reads, so checkInput must run before submitData.
 */
package com.mivator.jiujiugk.ui.technology.view;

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
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelPaymentOrder;
import com.mivator.jiujiugk.bean.ModelTechnology;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.ui.common.ActivityOrderInfo;
import com.mivator.jiujiugk.ui.common.ActivityTicket;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.RoundRadioButton;
import com.mivator.jiujiugk.widget.SingleSelectDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class ActivityTechSignUp extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the Parcelable course. startActivityTechSignUp writes it and initView
     * reads it back, so both must use this same key.
     */
    private static final String ExtraTech = "tech_tech";

    private ModelTechnology mTechnology;       //研修班信息

    /**
     * These fields are bound only in the paid branch of initView; when the free form is shown they
     * stay null.
     */
    private EditText etName, etHospital, etPhone, etInvoiceTitle, etInvoiceType;    //支付时信息

    /**
     * Bound only in the free branch of initView, so they are null whenever the paid form is shown.
     */
    private EditText etApplyName, etApplyHospital, etApplyPhone;   //报名信息

    /**
     * Two pairs of radios: need or no invoice, and paper or electronic. Each listener unchecks its
     * partner when its own radio becomes checked.
     */
    private RoundRadioButton mRbNeedInvoice ,mRbUnneedInvoice , mrbElectronics, mrbPaper;
    /**
     * Read from the "payment_id" extra. It is -1 when the launcher supplied none, and it is passed
     * unchanged to the paid sign-up request.
     */
    private int mPaymentId;
    /**
     * True while the need-invoice radio is checked. It decides whether checkInput validates the
     * invoice fields, and it is sent as is_invoice "1" or "0".
     */
    private boolean mNeedInvoice = false;

    private EditText metEmail, metEnterpriseName, metIdNumTaxpayer, metOpeningBank, metOpeningBankAccount,
            metEnterpriseAddress, metEnterprisePhone;
    private LinearLayout mllEmail, mllInvoiceInfo, mllProInvoiceForm;
    /**
     * 0 when the paper radio is checked and 1 for electronic. initView selects electronic at
     * start, so the value is 1 unless the user picks paper. At 1 the email row is shown and
     * submitData adds the email parameter.
     */
    private int mPaperOrElectron;
    /**
     * Trimmed invoice inputs captured by checkInput. submitData sends these cached values instead
     * of rereading the views, so it must only run after checkInput.
     */
    private String mInvoiceOpeningBank, mInvoiceCardNumber, mInvoiceRegisterMobile, mInvoiceCompanyName,
            mInvoiceDutyParagraph, mInvoiceRegisterAddress;


    /**
     * 启动报名页面
     */
    public static void startActivityTechSignUp(Context context, ModelTechnology technology, int paymentId) {
        // The course must be Parcelable for putExtra. The payment id goes under a literal key that
        // initView reads back with the same string.
        Intent intent = new Intent(context, ActivityTechSignUp.class);
        intent.putExtra(ExtraTech, technology);
        intent.putExtra("payment_id", paymentId);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText(R.string.str_sign_up_title);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_sign_up);
        initView();
    }

    private void initView() {
        mTechnology = getIntent().getParcelableExtra(ExtraTech);
        mPaymentId = getIntent().getIntExtra("payment_id", -1);

        // Nothing below can be filled without the course. A non-cancelable dialog whose only
        // button finishes the activity is shown, setup stops, and none of the other views are
        // bound.
        if (mTechnology == null) {
            AlertDialog alertDialog = CommonMethod.getAlertDialog(mContext, getString(R.string.app_tip),
                    "获取研修班信息失败，请返回重试", getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }

                    }, null, null);
            alertDialog.setCancelable(false);
            alertDialog.show();
            return;
        } else {//填充研修班信息
            // Fills the title in the paid layout; the free layout has its own title view, which is
            // set further down.
            TextView tvTitle = (TextView) findViewById(R.id.tv_tech_title);
            tvTitle.setText(mTechnology.getTitle());
        }

        LinearLayout llType0 = (LinearLayout) findViewById(R.id.ll_type0);
        LinearLayout llType1 = (LinearLayout) findViewById(R.id.ll_type1);
        // An is_pay of 1 shows the paid form (ll_type0) and binds its invoice views. Any other
        // value shows the free application form (ll_type1), so only one set of EditText fields is
        // ever non-null.
        if (mTechnology.getIs_pay() == 1) {//是否需要支付：1：是
            // Binds the enterprise fields before anything else, because checkInput reads all of
            // them even when no invoice is wanted.
            initInvoiceView();
            llType0.setVisibility(View.VISIBLE);
            llType1.setVisibility(View.GONE);

            TextView tvCost = (TextView) findViewById(R.id.tv_tech_sign_cost);
            etName = (EditText) findViewById(R.id.et_tech_sign_name);
            etHospital = (EditText) findViewById(R.id.et_tech_sign_hos);
            etPhone = (EditText) findViewById(R.id.et_tech_sign_phone);
            etInvoiceTitle = (EditText) findViewById(R.id.et_tech_invoice_title);
            etInvoiceType = (EditText) findViewById(R.id.et_tech_invoice_type);
            etInvoiceType.setOnClickListener(this);
            // Defaults to the plain invoice. The type changes only through the selection dialog
            // that opens when this field is tapped.
            etInvoiceType.setText("增值税普通发票");
            // Prefills the contact fields from the logged-in user held in CommonField; the user
            // can still edit them.
            etName.setText(CommonField.user.getRealname());
            etPhone.setText(CommonField.user.getMobile());
            etHospital.setText(CommonField.user.getHospital_title());
            tvCost.setText("￥" + mTechnology.getMoney_amount());
            // A zero or negative amount hides the price and the whole invoice choice. The default
            // chosen further down then selects no invoice, so the hidden block is never validated.
            if (mTechnology.getMoney_amount() <= 0) {
                findViewById(R.id.ll_cost).setVisibility(View.GONE);
                findViewById(R.id.ll_is_need_invoice).setVisibility(View.GONE);
                findViewById(R.id.line_need_invoice).setVisibility(View.GONE);
            }
            LinearLayout ll_invoice = (LinearLayout) findViewById(R.id.ll_invoice);
            mRbNeedInvoice = (RoundRadioButton) findViewById(R.id.rb_need_invoice);
            mRbUnneedInvoice = (RoundRadioButton) findViewById(R.id.rb_unneed_invoice);
            // Checking one radio of the pair records the choice, toggles the invoice block and
            // unchecks its partner. Both listeners ignore unchecked events, so the partner's
            // uncheck does not bounce back.
            mRbNeedInvoice.setOnCheckedChangeListener(new RoundRadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RoundRadioButton checkBox, boolean isChecked) {
                    if (isChecked) {
                        mNeedInvoice = true;
                        ll_invoice.setVisibility(View.VISIBLE);
                        mRbUnneedInvoice.setChecked(false, true);
                    }
                }
            });
            mRbUnneedInvoice.setOnCheckedChangeListener(new RoundRadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RoundRadioButton checkBox, boolean isChecked) {
                    if (isChecked) {
                        mNeedInvoice = false;
                        ll_invoice.setVisibility(View.GONE);
                        mRbNeedInvoice.setChecked(false, true);
                    }
                }
            });

            // The listeners are attached first so this default goes through them. That sets
            // mNeedInvoice to true and shows the invoice block, just as a tap would. A course
            // with no cost has its invoice choice hidden, so it defaults to no invoice instead.
            if (mTechnology.getMoney_amount() <= 0) {
                mRbUnneedInvoice.setChecked(true, true);
            } else {
                mRbNeedInvoice.setChecked(true, true);
            }
            // Tapping the whole row, not only the radio, selects that option; the matching case in
            // onClick does this.
            findViewById(R.id.ll_need_invoice).setOnClickListener(this);
            findViewById(R.id.ll_unneed_invoice).setOnClickListener(this);

            findViewById(R.id.tv_tech_sign_up).setOnClickListener(this);
            findViewById(R.id.tv_agreement).setOnClickListener(this);
            metEmail = (EditText) findViewById(R.id.et_invoice_email);
            mllEmail = (LinearLayout) findViewById(R.id.ll_email);
            mrbPaper = (RoundRadioButton) findViewById(R.id.rb_invoice_paper);
            mrbElectronics = (RoundRadioButton) findViewById(R.id.rb_invoice_electronics);
            // Paper and electronic form a second pair built the same way: choosing paper hides the
            // email row, and choosing electronic shows it.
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
            // Runs after both listeners are attached, so this default sets mPaperOrElectron to 1
            // and shows the email row.
            mrbElectronics.setChecked(true, true);

        } else {
            llType0.setVisibility(View.GONE);
            llType1.setVisibility(View.VISIBLE);
            TextView tvTitle = (TextView) findViewById(R.id.tv_tech_title1);
            tvTitle.setText(mTechnology.getTitle());

            etApplyName = (EditText) findViewById(R.id.et_tech_sign_name1);
            etApplyHospital = (EditText) findViewById(R.id.et_tech_sign_hos1);
            etApplyPhone = (EditText) findViewById(R.id.et_tech_sign_phone1);
            // The free form has its own submit button and agreement link. onClick routes them to
            // checkInput1 and submitData1, and to the shared agreement case.
            findViewById(R.id.tv_tech_sign_up1).setOnClickListener(this);
            etApplyName.setText(CommonField.user.getRealname());
            etApplyPhone.setText(CommonField.user.getMobile());
            etApplyHospital.setText(CommonField.user.getHospital_title());

            findViewById(R.id.tv_agreement2).setOnClickListener(this);
        }
    }

    /**
     * Called only from the paid branch. The invoice info block starts visible and the extra
     * special-invoice form starts hidden, which matches the plain-invoice default set in initView.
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
        // One handler serves both forms. Ids from the form that is not shown are never clicked, so
        // each case may touch fields that only the visible form bound.
        switch (v.getId()) {
            case R.id.tv_tech_sign_up:
                // Submission goes ahead only when validation passes. Validation also stores the
                // invoice fields that submitData sends.
                if (checkInput()) {
                    submitData();
                }
                break;
            case R.id.et_tech_invoice_type:{//选择发票类型
                final String[] invoiceType = {"增值税普通发票", "增值税专用发票"};
                // Choosing option 0 (plain invoice) hides the special-invoice form. Option 1 shows
                // it, which also makes checkInput require bank, account, address and registered
                // phone.
                new SingleSelectDialog.Builder(mContext).setTitle("选择发票类型").setOptions(invoiceType).setOnOptionClickListener(
                        new SingleSelectDialog.OnOptionItemClickListener() {
                            @Override
                            public void onOptionClicked(View view, int position) {
                                CommonMethod.hideInputMethod(mContext, view);
                                mllInvoiceInfo.setVisibility(View.VISIBLE);
                                etInvoiceType.setText(invoiceType[position]);
                                if (position == 0){
                                    mllProInvoiceForm.setVisibility(View.GONE);
                                } else {
                                    mllProInvoiceForm.setVisibility(View.VISIBLE);
                                }
                            }
                        }).create().show();
                }
                break;
            case R.id.ll_need_invoice:
                // The guard skips re-checking a radio that is already checked. setChecked runs
                // that radio's listener, which updates the invoice state and clears the partner.
                if(!mRbNeedInvoice.isChecked())
                    mRbNeedInvoice.setChecked(true,true);
                break;
            case R.id.ll_unneed_invoice:
                if(!mRbUnneedInvoice.isChecked())
                    mRbUnneedInvoice.setChecked(true,true);
                break;
            case R.id.ll_invoice_paper:
                if (!mrbPaper.isChecked())
                    mrbPaper.setChecked(true,true);
                break;
            case R.id.ll_invoice_electronics:
                if (!mrbElectronics.isChecked())
                    mrbElectronics.setChecked(true,true);
                break;
            case R.id.tv_tech_sign_up1:
                if (checkInput1()) {
                    submitData1();
                }
                break;
            case R.id.tv_agreement:
            case R.id.tv_agreement2:
                CommonMethod.openAgreement(mContext, 3);
                break;
        }
    }

    /**
     * 检查报名需要的数据的合法性
     */
    private boolean checkInput() {
        // Walks the fields in screen order and stops at the first problem. Where there is an
        // EditText it marks it with setError, then shows a toast and leaves valid false. For
        // example, with a name and hospital filled but an empty phone, only the phone error
        // appears. The agreement box is checked last on every path.
        boolean valid = false;
        CheckBox cbAgree = (CheckBox) findViewById(R.id.cb_agreed);
        String name = etName.getText().toString().trim();
        String hospital = etHospital.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String invoiceType = etInvoiceType.getText().toString().trim();
        String Email = metEmail.getText().toString().trim();
        // These reads happen on every call, even when no invoice is wanted, so the member fields
        // always hold the latest input when submitData runs.
        mInvoiceCompanyName = metEnterpriseName.getText().toString().trim();
        mInvoiceDutyParagraph = metIdNumTaxpayer.getText().toString().trim();
        mInvoiceOpeningBank = metOpeningBank.getText().toString().trim();
        mInvoiceCardNumber = metOpeningBankAccount.getText().toString().trim();
        mInvoiceRegisterAddress = metEnterpriseAddress.getText().toString().trim();
        mInvoiceRegisterMobile = metEnterprisePhone.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            etName.setError("姓名不能为空！");
            CommonMethod.showToast(mContext, "姓名不能为空！");
        } else if (TextUtils.isEmpty(hospital)) {
            etHospital.setError("医院不能为空！");
            CommonMethod.showToast(mContext, "医院不能为空！");
        } else if (TextUtils.isEmpty(phone)) {
            etPhone.setError("电话不能为空！");
            CommonMethod.showToast(mContext, "电话不能为空！");
        } else if (mNeedInvoice){
            if (TextUtils.isEmpty(invoiceType)) {
                CommonMethod.showToast(mContext, "发票类型不能为空！");
                return valid;
            }else if (mPaperOrElectron ==1 && TextUtils.isEmpty(Email)){
                CommonMethod.showToast(mContext, "电子发票收取邮箱不能为空");
                return valid;
            }else if (TextUtils.isEmpty(mInvoiceCompanyName)) {
                metEnterpriseName.setError("企业名称不能为空！");
                CommonMethod.showToast(mContext, "企业名称不能为空！");
                return valid;
            }else if (TextUtils.isEmpty(mInvoiceDutyParagraph)){
                metIdNumTaxpayer.setError("纳税人识别号不能为空！");
                CommonMethod.showToast(mContext, "纳税人识别号不能为空！");
                return valid;
            }else if ("增值税专用发票".equals(invoiceType)){
                if (TextUtils.isEmpty(mInvoiceOpeningBank)){
                    metOpeningBank.setError("开户行不能为空！");
                    CommonMethod.showToast(mContext, "开户行不能为空！");
                    return valid;
                } else if (TextUtils.isEmpty(mInvoiceCardNumber)){
                    metOpeningBankAccount.setError("开户行账号不能为空！");
                    CommonMethod.showToast(mContext, "开户行账号不能为空！");
                    return valid;
                } else if (TextUtils.isEmpty(mInvoiceRegisterAddress)){
                    metEnterpriseAddress.setError("企业注册地址不能为空！");
                    CommonMethod.showToast(mContext, "企业注册地址不能为空！");
                    return valid;
                } else if (TextUtils.isEmpty(mInvoiceRegisterMobile)){
                    metEnterprisePhone.setError("企业注册电话不能为空！");
                    CommonMethod.showToast(mContext, "企业注册电话不能为空！");
                    return valid;
                } else if (!cbAgree.isChecked()) {
                    CommonMethod.showToast(mContext, "您未同意玖玖骨科协议！");
                } else {
                    valid = true;
                }
            }else if (!cbAgree.isChecked()) {
                CommonMethod.showToast(mContext, "您未同意玖玖骨科协议！");
            } else {
                valid = true;
            }
        } else if (!cbAgree.isChecked()) {
            CommonMethod.showToast(mContext, "您未同意玖玖骨科协议！");
        } else {
            valid = true;
        }

        return valid;
    }

    private void submitData() {
        // Both callbacks dismiss the dialog. On a successful order, startOrder finishes the
        // activity before the dismiss runs.
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext,
                getString(R.string.submiting));
        progressDialog.show();

        // name and phone are final so the callback can use them; phone is later compared with the
        // account's mobile.
        final String name = etName.getText().toString().trim();
        final String hospital = etHospital.getText().toString().trim();
        final String phone = etPhone.getText().toString().trim();
        final String invoiceType = etInvoiceType.getText().toString().trim();
        HashMap<String, String> urlMap = new HashMap<>();
        // The "r" entry names the server route and is passed to HttpUtils separately from the form
        // parameters.
        urlMap.put("r", "three_Five_Meeting/jsbJoin");

        HashMap<String, String> params = new HashMap<>();
        params.put("gkjsb_id", "" + mTechnology.getId());
        params.put("name", name);
        params.put("mobile", phone);
        params.put("hospital", hospital);
        // The invoice fields are sent whatever is_invoice says. When no invoice is wanted they
        // carry whatever text the hidden inputs hold.
        params.put("is_invoice", mNeedInvoice?"1":"0");
        params.put("invoice_type", invoiceType);
        params.put("company_name", mInvoiceCompanyName);
        params.put("duty_paragraph", mInvoiceDutyParagraph);
        params.put("electron_paper", ""+mPaperOrElectron);
        params.put("payment_id", "" + mPaymentId);
        // Email is added only for the electronic choice, and the four bank and registration fields
        // only for the special type, matching what checkInput required.
        if (mPaperOrElectron == 1){
            params.put("email", metEmail.getText().toString().trim());
        }
        if ("增值税专用发票".equals(invoiceType)){
            params.put("opening_bank",mInvoiceOpeningBank);
            params.put("card_number",mInvoiceCardNumber);
            params.put("registered_address",mInvoiceRegisterAddress);
            params.put("register_mobile",mInvoiceRegisterMobile);
        }

        HttpUtils.post(urlMap, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                CommonMethod.showToast(mContext, getString(R.string.submit_error));
            }

            @Override
            public void onResponse(String response, int i) {
                // getJsonEncode turns the raw body into the error code, message and encrypted
                // payload used below.
                ModelJsonEncode jsonEncode = CommonMethod.getJsonEncode(response);
                // Codes 0 and 1005 both carry an encrypted order. The code field is decrypted with
                // the iv by ThreeDESUtil and handed to startOrder, which opens the order screen.
                if (jsonEncode.getError() == 0 || jsonEncode.getError() == 1005) {
                    String resultStr = ThreeDESUtil.des3DecodeCBC(jsonEncode.getIv(), jsonEncode.getCode());
                    startOrder(jsonEncode.getError(), resultStr, name, phone);
                } else if (jsonEncode.getError() == 1003 || jsonEncode.getError() == 1004) {
                    if (phone.equals(CommonField.user.getMobile())) {
                        String resultStr = ThreeDESUtil.des3DecodeCBC(jsonEncode.getIv(), jsonEncode.getCode());
                        startTicket(resultStr);
                    }
                    CommonMethod.showToast(mContext, jsonEncode.getMsg());
                } else {
                    CommonMethod.showToast(mContext, jsonEncode.getMsg());
                }

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private class ModelOrderInfo {
        ModelPaymentOrder item;
    }

    /**
     * Parses the decrypted JSON as a ModelPaymentOrder, opens the order details for its order id
     * and closes this screen. An empty result does nothing, while a parse that yields null shows a
     * retry toast.
     */
    private void startOrder(int flag, String result, String name, String mobile) {
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            ModelPaymentOrder item = gson.fromJson(result, ModelPaymentOrder.class);
            if (item != null) {
                ActivityOrderInfo.startActivityOrderInfo(mContext, item.getOrder_id());
                finish();
            } else {
                CommonMethod.showToast(mContext, "获取订单信息失败，请重试");
            }
        }
    }

    /**
     * Same parsing as startOrder, but it opens the ticket screen by order number. Empty or null
     * results are ignored silently, which leaves this screen open.
     */
    private void startTicket(String result) {
        if (!TextUtils.isEmpty(result)) {
            Gson gson = new Gson();
            ModelPaymentOrder item = gson.fromJson(result, ModelPaymentOrder.class);
            if (item != null) {
                ActivityTicket.startActivityTick(mContext, item.getOrder_sn(), 1);
                finish();
            }
        }
    }

    /**
     * 检查数据合法性
     */
    private boolean checkInput1() {
        // Same first-failure order as checkInput, for the free form: applicant name, hospital,
        // phone, then the form's own agreement box.
        boolean valid = false;
        String name = etApplyName.getText().toString().trim();
        String hospital = etApplyHospital.getText().toString().trim();
        String phone = etApplyPhone.getText().toString().trim();
        CheckBox cbAgree = (CheckBox) findViewById(R.id.cb_agreed1);
        if (TextUtils.isEmpty(name)) {
            etApplyName.setError("申请人不能为空！");
            CommonMethod.showToast(mContext, "申请人不能为空！");
        } else if (TextUtils.isEmpty(hospital)) {
            etApplyHospital.setError("医院不能为空！");
            CommonMethod.showToast(mContext, "医院不能为空！");
        } else if (TextUtils.isEmpty(phone)) {
            etApplyPhone.setError("电话不能为空！");
            CommonMethod.showToast(mContext, "电话不能为空！");
        } else if (!cbAgree.isChecked()) {
            CommonMethod.showToast(mContext, "您未同意玖玖骨科协议！");
        } else {
            valid = true;
        }

        return valid;
    }

    private void submitData1() {
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext,
                getString(R.string.submiting));
        progressDialog.show();

        String name = etApplyName.getText().toString().trim();
        String hospital = etApplyHospital.getText().toString().trim();
        String phone = etApplyPhone.getText().toString().trim();
        HashMap<String, String> urlMap = new HashMap<>();
        // The free form uses a different route and a GET request. It sends only the course id and
        // the three contact fields.
        urlMap.put("r", "newfbgkjsb/join");

        HashMap<String, String> params = new HashMap<>();
        params.put("gkjsb_id", "" + mTechnology.getId());
        params.put("name", name);
        params.put("mobile", phone);
        params.put("hospital", hospital);

        HttpUtils.get(urlMap, params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                CommonMethod.showToast(mContext, getString(R.string.submit_error));
            }

            @Override
            public void onResponse(String response, int i) {
                ModelJsonEncode jsonEncode = CommonMethod.getJsonEncode(response);
                // Only code 0 counts as success: the screen closes and a toast says the
                // application was submitted. Any other code shows the server message and keeps the
                // form open for editing.
                if (jsonEncode.getError() == 0) {
                    finish();
                    CommonMethod.showToast(mContext, "申请已提交到后台，请保持通话畅通");
                } else {
                    CommonMethod.showToast(mContext, jsonEncode.getMsg());
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

    }
}
