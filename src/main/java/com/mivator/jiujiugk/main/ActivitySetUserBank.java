/*
 * Lets the signed-in user bind a bank card. onCreate fetches the bank list (r=bank/list) and fills
 * the spinner with bank titles; only after that response does it call initOldBankInfo, which
 * fetches the saved card (bankCard/info), preselects its bank and fills the three fields. Each
 * request sends a JSON payload 3DES-CBC encrypted under a fresh IV as the iv and code params, and
 * each reply is a JsonEncode envelope whose own iv and code are decrypted into the model. The text
 * watcher enables the submit view only while all three fields are non-empty, and clicking it sends
 * bankCard/update and closes the screen on success.
 */
package com.mivator.jiujiugk.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelUserBankCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

//设置银行卡资料
public class ActivitySetUserBank extends ActivityBase implements View.OnClickListener,
        TextWatcher {

    /**
     * Banks in server order, so index i here is spinner position i because the adapter is built
     * from their titles in the same loop order; null until the bank/list reply arrives.
     */
    private List<ModelBank> banks;

    private Spinner spinner;
    private TextView textView1;
    /**
     * From the keys used in submit, editText5 holds the deposit value, editText3 the name and
     * editText4 the number.
     */
    private EditText editText5;
    private EditText editText3;
    private EditText editText4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);

        findviews();
        // A new IV is generated per request and sent in clear next to the ciphertext so the server
        // can decrypt the code param.
        String ivcode = CommonMethod.getKeyIV();
        // The payload is built by string concatenation, so user_id is sent as a JSON string, for
        // example {"user_id":"42"}.
        String encode = ThreeDESUtil.des3EncodeCBC(ivcode,
                "{\"user_id\":\"" + CommonField.user.getUser_id() + "\"}");
        Map<String, String> params = new HashMap<>();
        params.put("r", "bank/list");
        params.put("iv", ivcode);
        params.put("code", encode);
        // The handler runs once the reply comes back, so the spinner stays empty until then.
        HttpUtil.get(params,
                new MyTextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        super.onSuccess(statusCode, headers, responseString);

                        JsonEncode data = new Gson().fromJson(responseString,
                                JsonEncode.class);
                        // Error 0 means success; any other value shows the server message and
                        // leaves the spinner unfilled.
                        if (data.getError() == 0) {
                            String ivcode = data.getIv();
                            String encode = data.getCode();
                            ModelDataBank modelDataBank = new Gson()
                                    .fromJson(
                                            ThreeDESUtil.des3DecodeCBC(ivcode,
                                                    encode),
                                            ModelDataBank.class);
                            banks = modelDataBank.getItems();
                            List<String> bankList = new ArrayList<>();
                            for (int i = 0; i < banks.size(); i++) {
                                bankList.add(banks.get(i).getTitle());
                            }
                            ArrayAdapter<String> base = new ArrayAdapter<>(
                                    mContext, R.layout.simple_text, bankList);
                            spinner.setAdapter(base);
                            // Chained from this callback rather than from onCreate so that banks
                            // is already set when the saved bank_id is matched against it; run
                            // earlier, the loop would read a null list.
                            initOldBankInfo();
                        } else {
                            CommonMethod.showToast(mContext, data.getMsg());
                        }
                    }
                });
    }

    /*
     * 初始化之前的银行账号，加载到界面
     */
    private boolean initOldBankInfo() {

        String ivcode = CommonMethod.getKeyIV();
        String encode = ThreeDESUtil.des3EncodeCBC(ivcode,
                "{\"user_id\":\"" + CommonField.user.getUser_id() + "\"}");
        Map<String, String> params = new HashMap<>();
        params.put("r", "bankCard/info");
        params.put("iv", ivcode);
        params.put("code", encode);
        HttpUtil.get(params,
                new MyTextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        super.onSuccess(statusCode, headers, responseString);

                        JsonEncode data = new Gson().fromJson(responseString,
                                JsonEncode.class);
                        if (data.getError() == 0) {
                            String ivcode = data.getIv();
                            String encode = data.getCode();
                            ModelUserBankCard userBank = new Gson()
                                    .fromJson(
                                            ThreeDESUtil.des3DecodeCBC(ivcode,
                                                    encode),
                                            ModelUserBankCard.class);
                            if (userBank != null) {
                                // Linear search for the saved bank id: with ids [3, 7, 9] and
                                // bank_id 7 the spinner selects position 1; with no match the
                                // selection is left unchanged.
                                for (int i = 0; i < banks.size(); i++) {
                                    if (banks.get(i).getId() == userBank.getBank_id()) {
                                        spinner.setSelection(i);
                                        break;
                                    }
                                }
                                // Each setText fires the shared text watcher, so filling all three
                                // non-empty values enables the submit view.
                                editText3.setText(userBank.getName());
                                editText4.setText(userBank.getNumber());
                                editText5.setText(userBank.getDeposit());
                            }
                        } else if (data.getError() == 5000) {
                            CommonMethod.showToast(mContext, data.getMsg());
                        } else {
                            MyLog.e(data.getMsg());
                        }

                    }
                });

        // The reply arrives later, so this value cannot reflect whether the card info was found.
        return true;
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("绑定银行卡");
        setTitleLeftDefaultReturn();
    }

    // 初始化
    private void findviews() {
        spinner = (Spinner) findViewById(R.id.spinner);
        textView1 = (TextView) findViewById(R.id.textView1);
        // textView1 serves as the submit button; its clicks route to submit through onClick.
        textView1.setOnClickListener(this);
        editText5 = (EditText) findViewById(R.id.editText5);
        editText3 = (EditText) findViewById(R.id.editText3);
        editText4 = (EditText) findViewById(R.id.editText4);

        // All three fields share this activity as watcher, so an edit in any of them re-checks the
        // enabled state of the submit view.
        editText5.addTextChangedListener(this);
        editText3.addTextChangedListener(this);
        editText4.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView1:
                submit();
                break;

            default:
                break;
        }
    }

    private void submit() {
        // Build the JSON with Gson so user input is escaped properly
        Map<String, String> body = new LinkedHashMap<>();
        body.put("user_id", String.valueOf(CommonField.user.getUser_id()));
        // AdapterView returns -1 when nothing is selected.
        int pos = spinner.getSelectedItemPosition();
        // When banks is loaded and a position is selected, the bank's server id is sent, e.g.
        // position 2 with ids [3, 7, 9] sends "9"; otherwise it falls back to the spinner's item
        // id.
        body.put("bank_id", String.valueOf(banks != null && pos >= 0
                ? banks.get(pos).getId() : spinner.getSelectedItemId()));
        body.put("deposit", editText5.getText().toString());
        body.put("name", editText3.getText().toString());
        body.put("number", editText4.getText().toString());
        // The LinkedHashMap keeps insertion order, so the encrypted JSON lists user_id, bank_id,
        // deposit, name and number in that order.
        String ivcode = CommonMethod.getKeyIV();
        String encode = ThreeDESUtil.des3EncodeCBC(
                ivcode,
                new Gson().toJson(body));
        Map<String, String> params = new HashMap<>();
        params.put("r", "bankCard/update");
        params.put("iv", ivcode);
        params.put("code", encode);
        HttpUtil.get(params,
                new MyTextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        JsonEncode data = new Gson().fromJson(responseString,
                                JsonEncode.class);
                        // On success the screen is closed with finish after the toast; on failure
                        // the user stays here and can edit and resubmit.
                        if (data.getError() == 0) {
                            Toast.makeText(mContext, "银行卡已绑定", Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        } else {
                            CommonMethod.showToast(mContext, data.getMsg());
                        }
                    }
                });
    }

    /**
     * Gson target for one bank list entry; the field names id and title must match the JSON keys
     * in the decrypted reply.
     */
    private class ModelBank {
        private int id;

        private String title;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }

    private class ModelDataBank {
        /**
         * Filled by Gson from the "items" key of the decrypted bank/list payload.
         */
        List<ModelBank> items;

        public List<ModelBank> getItems() {
            return items;
        }

        public void setItems(List<ModelBank> items) {
            this.items = items;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Any field with an empty string disables submit; whitespace counts as content, so a name
        // of two spaces still enables it.
        if (editText4.getText().toString().equals("")
                || editText3.getText().toString().equals("")
                || editText5.getText().toString().equals("")) {
            textView1.setEnabled(false);
        } else {
            textView1.setEnabled(true);
        }
    }

}
