/*
 * Collects a bank card number, opening bank, cardholder name and ID number, checks that none is
 * blank, and posts them to "bankcard/addcard". Callers start it through the static helper with a
 * request code. On success it builds a ModelBankCard from the returned bank name, card type and id
 * plus the last four entered digits. It hands that card back as the "bank_card" extra with
 * RESULT_OK. checkData must run before saveData, because it fills the mStr fields that saveData
 * sends and reuses in its callback.
 */
package com.mivator.jiujiugk.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelBankCard;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：添加银行卡
 */
public class ActivityAddBankCard extends BaseActivity implements View.OnClickListener {

    private EditText metCardNum; //银行卡号

    private EditText metKaihuhang; //开户行

    private EditText metChikaren; //持卡人

    private EditText metIDNum; //身份证号

    /**
     * checkData fills these with the trimmed field values. saveData and its success callback read
     * them, so they hold whatever was last validated.
     */
    private String mStrCardNum;

    private String mStrKaihuhang;

    private String mStrChikaren;

    private String mStrIDNum;

    /**
     * Starts the screen for a result so the caller gets the new card in onActivityResult under the
     * given request code.
     */
    public static void startActivityAddBankCardForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityAddBankCard.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("添加银行卡");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        initView();
    }

    private void initView() {
        metCardNum = (EditText) findViewById(R.id.et_card_num);
        metKaihuhang = (EditText) findViewById(R.id.et_kaihuhang);
        metChikaren = (EditText) findViewById(R.id.et_chikaren);
        metIDNum = (EditText) findViewById(R.id.et_id_num);
        // Only the save button gets a listener, and onClick dispatches on its id.
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                if (checkData()) {
                    saveData();
                }
                break;
        }
    }

    /**
     * Fields are checked in screen order and only the first blank one is reported. For example,
     * with both card number and bank empty, only the card-number toast shows. Returns true only
     * when all four fields are non-empty.
     */
    private boolean checkData() {
        boolean result = false;
        mStrCardNum = metCardNum.getText().toString().trim();
        mStrKaihuhang = metKaihuhang.getText().toString().trim();
        mStrChikaren = metChikaren.getText().toString().trim();
        mStrIDNum = metIDNum.getText().toString().trim();
        if (TextUtils.isEmpty(mStrCardNum)) {
            CommonMethod.showToast(mContext, "卡号不能为空");
        } else if (TextUtils.isEmpty(mStrKaihuhang)) {
            CommonMethod.showToast(mContext, "开户行不能为空");
        } else if (TextUtils.isEmpty(mStrChikaren)) {
            CommonMethod.showToast(mContext, "持卡人不能为空");
        } else if (TextUtils.isEmpty(mStrIDNum)) {
            CommonMethod.showToast(mContext, "持卡人身份证号不能为空");
        } else {
            // Inner spaces are removed after the emptiness check, so "6222 0201 2345 6789" becomes
            // "6222020123456789". Input made only of spaces is already rejected, because trim
            // leaves it empty.
            mStrCardNum = mStrCardNum.replace(" ", ""); //去掉空格
            result = true;
        }
        return result;
    }

    private void saveData() {
        // Both callbacks dismiss this dialog, so it closes whether the request succeeds or fails.
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, "保存中...");
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("card_number", mStrCardNum);
        params.put("card_bank_adress", mStrKaihuhang);
        params.put("user_name", mStrChikaren);
        params.put("user_identity_id", mStrIDNum);
        new SimpleTextRequest().execute("bankcard/addcard", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                progressDialog.dismiss();
                // A null response falls back to a generic message; otherwise the server's msg is
                // shown.
                CommonMethod.showToast(mContext, modelJsonEncode == null ? "保存失败，请稍后再试" : modelJsonEncode.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                progressDialog.dismiss();
                CommonMethod.showToast(mContext, "保存成功");
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString and getInt throw JSONException when a key is missing. The catch
                    // only logs it, so neither setResult nor finish runs, even though the success
                    // toast has already appeared.
                    String card_bank = jsonObject.getString("card_bank");
                    String card_type = jsonObject.getString("card_type");
                    int card_id = jsonObject.getInt("card_id");
                    ModelBankCard card = new ModelBankCard();
                    // Only the last four characters are kept for display, e.g. "6222020123456789"
                    // gives "6789".
                    card.setCard_number(mStrCardNum.substring(mStrCardNum.length() - 4));
                    card.setBank_name(card_bank);
                    card.setCard_type(card_type);
                    card.setId(card_id);
                    // The colour code comes from the bank name. ActivityApplyDrawCash maps 0 to
                    // blue, 1 to red and any other value to green.
                    card.setCard_color(CommonMethod.getBankColor(card_bank));

                    Intent intent = new Intent();
                    intent.putExtra("bank_card", card);
                    setResult(RESULT_OK, intent);

                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
