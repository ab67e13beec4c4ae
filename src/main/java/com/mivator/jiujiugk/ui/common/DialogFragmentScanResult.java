/*
 * Shows the outcome of a scan in a borderless dialog. onCreateView reads a serialized
 * ModelScanResult and an error string from the arguments and hands them to setData. setData either
 * fills the result rows, coloured by whether the item is paid, or hides the result block and shows
 * the error block. initView must run before setData, because setData writes into the views that
 * initView looks up. The OK button notifies the optional listener and then dismisses the dialog.
 */
package com.mivator.jiujiugk.ui.common;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelScanResult;
import com.mivator.jiujiugk.common.CommonMethod;

public class DialogFragmentScanResult extends DialogFragment {
    /**
     * Argument key for the serialized ModelScanResult; when a value is present, the result rows
     * are filled.
     */
    public static final String ExtraScanResult = "scan_result";
    /**
     * Argument key for an error message, used only when no result is passed; a missing or empty
     * value falls back to a fixed message.
     */
    public static final String ExtraScanError = "scan_error";

    private LinearLayout mLlResult;
    private LinearLayout mLlHasPay;
    private LinearLayout mLlNoPay;
    private LinearLayout mLlError;

    private TextView mTvTitle;
    private TextView mTvMoney;
    private TextView mTvPayStatus;
    private TextView mTvPayType;
    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvError;

    /**
     * Optional; while null, the OK button only dismisses the dialog.
     */
    private OnOkButtonClickListener mListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        //透明背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //去掉默认的title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated without a parent, so the root's layout_ attributes from the XML are not
        // applied.
        View rootView = inflater.inflate(R.layout.fragment_scan_result, null);
        initView(rootView);

        // getArguments is used without a null check, so the dialog must be created with arguments
        // set, or this line throws.
        Bundle bundle = getArguments();
        // A missing key yields null here, which sends setData into the error branch.
        ModelScanResult scanResult = (ModelScanResult) bundle.getSerializable(ExtraScanResult);
        String scanError = bundle.getString(ExtraScanError);
        // Runs after initView because setData writes into the fields that initView assigns.
        setData(scanResult, scanError);

        return rootView;
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.tv_scanresult_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before dismissing, while the dialog is still added.
                if (mListener != null) {
                    mListener.onOkClick();
                }
                dismiss();
            }
        });

        mLlResult = (LinearLayout) rootView.findViewById(R.id.ll_scanresult);
        mLlHasPay = (LinearLayout) rootView.findViewById(R.id.ll_scanresult_has_pay);
        mLlNoPay = (LinearLayout) rootView.findViewById(R.id.ll_scanresult_no_pay);
        mLlError = (LinearLayout) rootView.findViewById(R.id.ll_scanresult_error);

        mTvTitle = (TextView) rootView.findViewById(R.id.tv_scanresult_title);
        mTvMoney = (TextView) rootView.findViewById(R.id.tv_scanresult_money);
        mTvPayStatus = (TextView) rootView.findViewById(R.id.tv_scanresult_pay_status);
        mTvPayType = (TextView) rootView.findViewById(R.id.tv_scanresult_paytype);
        mTvName = (TextView) rootView.findViewById(R.id.tv_scanresult_applicant);
        mTvPhone = (TextView) rootView.findViewById(R.id.tv_scanresult_phone);
        mTvError = (TextView) rootView.findViewById(R.id.tv_scanresult_error);
    }

    /**
     * Chooses one of two branches: a non-null result fills the result rows, and null shows the
     * error block.
     */
    private void setData(ModelScanResult scanResult, String scanError) {
        if (scanResult != null) {
            mTvTitle.setText("");
            // Only exactly 1 counts as paid; any other value, such as 0 or 2, takes the unpaid
            // colour and clears the status suffix.
            if (scanResult.getIs_pay() == 1) {  //该收费项目已缴费
                mTvMoney.setTextColor(CommonMethod.getColor(getContext(), R.color.color_payoff));
                mTvPayStatus.setTextColor(CommonMethod.getColor(getContext(), R.color.color_payoff));
                mTvPayType.setTextColor(CommonMethod.getColor(getContext(), R.color.color_payoff));
                mTvPayStatus.setText("(已支付)");
            } else {    //待缴费
                mTvMoney.setTextColor(CommonMethod.getColor(getContext(), R.color.color_money));
                mTvPayStatus.setTextColor(CommonMethod.getColor(getContext(), R.color.color_money));
                mTvPayType.setTextColor(CommonMethod.getColor(getContext(), R.color.color_money));
                mTvPayStatus.setText("");
            }
            // Pay type, amount, name and phone are filled in both paid and unpaid cases.
            mTvPayType.setText(scanResult.getPay_type());
            // The amount is appended after the currency sign, so an amount of 25 shows as ￥25.
            mTvMoney.setText("￥" + scanResult.getMoney_amount());
            mTvName.setText(scanResult.getName());
            mTvPhone.setText(scanResult.getMobile());
        } else {
            // TextUtils.isEmpty treats null and "" alike, so both fall back to the fixed message.
            if (!TextUtils.isEmpty(scanError)) {
                mTvError.setText(scanError);
            } else {
                mTvError.setText("解析数据失败！");
            }

            // Visibility changes only here; in the result branch, both blocks keep the visibility
            // set in the layout.
            mLlResult.setVisibility(View.GONE);
            mLlError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is kept only in a field, so a dialog that the system recreates starts with
     * none.
     */
    public void setOnOkButtonClickListener(OnOkButtonClickListener listener){
        mListener = listener;
    }

    public interface OnOkButtonClickListener {
        void onOkClick();
    }
}
