/*
 * Shows and edits the signed-in user's four fee settings, held on the shared CommonField.user:
 * consultation price, consultation duration, expert price and expert duration. Each row opens a
 * single-select dialog. Price choices come from a server list fetched on the first tap and cached
 * in fields, while durations come from a locally built list in two-hour steps. A chosen item or a
 * typed custom value is posted to the matching user/update endpoint, and only on success is it
 * written back to CommonField.user and the row's text refreshed. Durations are sent and stored in
 * minutes but shown in whole hours.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelDataPrice;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.SingleSelectDialog;

import java.util.HashMap;
import java.util.List;

/**
 * 收费设置
 */
public class ActivitySetCharge extends BaseActivity implements View.OnClickListener {
    /**
     * Labels for the consultation price dialog, one per entry of pricesDoctor at the same index.
     * It stays null until the price list has been fetched, and onClick uses that null to decide
     * whether to fetch.
     */
    private String[] titleDoctorPrice;
    private List<ModelDataPrice.ModelPrice> pricesDoctor;
    /**
     * Expert counterpart of titleDoctorPrice, kept index-aligned with pricesExpert and null until
     * the expert price list arrives.
     */
    private String[] titleExpertPrice;
    private List<ModelDataPrice.ModelPrice> pricesExpert;
    /**
     * In order, textView1 to textView4 show consultation price, consultation duration, expert
     * price and expert duration, and each has its own setText method.
     */
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_charge);
        findViews();
    }

    /**
     * Looks up the four value views before filling them, because the setText methods write
     * straight into these fields. Only after that are the row clicks wired.
     */
    private void findViews() {
        textView1 = (TextView) findViewById(R.id.textView1);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);

        setTextDoctorPrice();
        setTextDoctorTime();
        setTextExpertPrice();
        setTextExpertTime();

        findViewById(R.id.linearLayout1).setOnClickListener(this);
        findViewById(R.id.linearLayout2).setOnClickListener(this);
        findViewById(R.id.linearLayout3).setOnClickListener(this);
        findViewById(R.id.linearLayout4).setOnClickListener(this);
        findViewById(R.id.linearLayout5).setOnClickListener(this);

        // group_id 为 3 时才显示会诊服务费设置
        if (CommonField.user.getGroup_id() == 3)
            findViewById(R.id.linearLayout3).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.linearLayout3).setVisibility(View.GONE);
    }

    /**
     * Duration is held in minutes and integer division drops the remainder, so 120 shows "2小时/次"
     * and 150 also shows "2小时/次".
     */
    private void setTextDoctorTime() {
        textView2.setText(CommonField.user.getDoctor_time_length() / 60 + "小时/次");
    }

    /**
     * The price is shown as stored, so 50 becomes "50元/次".
     */
    private void setTextDoctorPrice() {
        textView1.setText(CommonField.user.getDoctor_price() + "元/次");
    }

    private void setTextExpertTime() {
        textView4.setText(CommonField.user.getExpert_time_length() / 60 + "小时/次");
    }

    private void setTextExpertPrice() {
        textView3.setText(CommonField.user.getExpert_price() + "元/次");
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("收费设置");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayout1:
                // 咨询服务费
                if (titleDoctorPrice == null)
                    initTitleDoctorPrice();
                else
                    CommonMethod.showSingleSelectDialog(mContext, "平台咨询服务费", titleDoctorPrice, onDoctorPriceClick,
                            new String[]{"其他金额"}, onDoctorPriceOtherOptionClickListener);
                break;
            case R.id.linearLayout2:
                // 咨询时长
                if (times == null)
                    initTimes();
                CommonMethod.showSingleSelectDialog(mContext, "咨询时长", times, onDoctorItemClick,
                        new String[]{"其他时长"}, onDoctorTimeOtherOptionClickListener);
                break;
            case R.id.linearLayout3:
                // 平台会诊服务费
                if (titleExpertPrice == null)
                    initTitleExpertPrice();
                else
                    CommonMethod.showSingleSelectDialog(mContext, "平台会诊服务费", titleExpertPrice, onExpertPriceClick,
                            new String[]{"其他金额"}, onExpertPriceOtherOptionClickListener);
                break;
            case R.id.linearLayout4:
                // 会诊时长
                if (times == null)
                    initTimes();
                CommonMethod.showSingleSelectDialog(mContext, "会诊时长", times, onExpertTimeClick,
                        new String[]{"其他时长"}, onExpertTimeOtherOptionClickListener);
                break;
        }
    }

    /**
     * Parses the expert price list into pricesExpert and turns each price into a label at the same
     * index, then opens the dialog. titleExpertPrice is assigned only in the success callback, so
     * if the request does not succeed it stays null and the next tap fetches again.
     */
    private void initTitleExpertPrice() {
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("user/expertPriceList", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                ModelDataPrice data = new Gson().fromJson(result, ModelDataPrice.class);
                pricesExpert = data.getItems();
                titleExpertPrice = new String[pricesExpert.size()];
                for (int i = 0; i < titleExpertPrice.length; i++) {
                    int value = pricesExpert.get(i).getPrice();
                    titleExpertPrice[i] = value + "";
                }
                CommonMethod.showSingleSelectDialog(mContext, "平台会诊服务费", titleExpertPrice, onExpertPriceClick,
                        new String[]{"其他金额"}, onExpertPriceOtherOptionClickListener);
            }
        });
    }

    // 时长-小时
    private String[] times;

    /**
     * Builds 24 labels in two-hour steps: index 0 is "2小时", index 1 is "4小时" and index 23 is
     * "48小时". The duration listeners parse the number back out of the chosen label.
     */
    private void initTimes() {
        times = new String[24];
        for (int i = 0; i < times.length; i++) {
            int value = i * 2 + 2;
            times[i] = value + "小时";
        }
    }

    /**
     * Same flow as initTitleExpertPrice for the consultation list. pricesDoctor and
     * titleDoctorPrice stay index-aligned so that onDoctorPriceClick can map the dialog position
     * back to an item.
     */
    private void initTitleDoctorPrice() {
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("user/doctorPriceList", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                ModelDataPrice data = new Gson().fromJson(result, ModelDataPrice.class);
                pricesDoctor = data.getItems();
                titleDoctorPrice = new String[pricesDoctor.size()];
                for (int i = 0; i < titleDoctorPrice.length; i++) {
                    int value = pricesDoctor.get(i).getPrice();
                    titleDoctorPrice[i] = value + "";
                }
                CommonMethod.showSingleSelectDialog(mContext, "平台咨询服务费", titleDoctorPrice, onDoctorPriceClick,
                        new String[]{"其他金额"}, onDoctorPriceOtherOptionClickListener);
            }
        });
    }

    /**
     * Reads the chosen item's price from pricesDoctor by dialog position and posts it. The value
     * is copied into CommonField.user only after the server accepts it, so a request that does not
     * succeed leaves the row unchanged. which is final so the inner callback can read it.
     */
    private SingleSelectDialog.OnOptionItemClickListener onDoctorPriceClick = new SingleSelectDialog.OnOptionItemClickListener() {
        @Override
        public void onOptionClicked(View v, final int which) {
            HashMap<String, String> map = new HashMap<>();
            map.put("price", pricesDoctor.get(which).getPrice() + "");
            SimpleTextRequest request = new SimpleTextRequest();
            request.execute("user/updateDoctorPrice", map, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    CommonField.user.setDoctor_price(pricesDoctor.get(which).getPrice());
                    setTextDoctorPrice();
                }
            });
        }
    };

    /**
     * Strips the 小时 suffix and sends minutes. Picking "6小时" posts time_length=360 and, on success,
     * stores 360, which the row shows as "6小时/次".
     */
    private SingleSelectDialog.OnOptionItemClickListener onDoctorItemClick = new SingleSelectDialog.OnOptionItemClickListener() {

        @Override
        public void onOptionClicked(View v, final int which) {
            final int time = Integer.parseInt(times[which].replace("小时", ""));
            HashMap<String, String> map = new HashMap<>();
            map.put("time_length", time * 60 + "");
            SimpleTextRequest request = new SimpleTextRequest();
            request.execute("user/updateDoctorTimeLength", map, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    CommonField.user.setDoctor_time_length(time * 60);
                    setTextDoctorTime();
                }
            });
        }
    };

    /**
     * Same as onDoctorItemClick, but it posts to the expert duration endpoint and refreshes the
     * expert duration row; picking "10小时" sends 600.
     */
    private SingleSelectDialog.OnOptionItemClickListener onExpertTimeClick = new SingleSelectDialog.OnOptionItemClickListener() {

        @Override
        public void onOptionClicked(View v, final int which) {
            final int time = Integer.parseInt(times[which].replace("小时", ""));
            HashMap<String, String> map = new HashMap<>();
            map.put("time_length", time * 60 + "");
            SimpleTextRequest request = new SimpleTextRequest();
            request.execute("user/updateExpertTimeLength", map, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    CommonField.user.setExpert_time_length(time * 60);
                    setTextExpertTime();
                }
            });
        }
    };

    /**
     * Expert counterpart of onDoctorPriceClick. position indexes pricesExpert, which is filled
     * together with titleExpertPrice.
     */
    private SingleSelectDialog.OnOptionItemClickListener onExpertPriceClick = new SingleSelectDialog.OnOptionItemClickListener() {
        @Override
        public void onOptionClicked(View v, final int position) {
            HashMap<String, String> map = new HashMap<>();
            map.put("price", pricesExpert.get(position).getPrice() + "");
            SimpleTextRequest request = new SimpleTextRequest();
            request.execute("user/updateExpertPrice", map, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    CommonField.user.setExpert_price(pricesExpert.get(position).getPrice());
                    setTextExpertPrice();
                }
            });
        }
    };

    /**
     * Each dialog is given a single extra option, so index 0 is the only value here. The four
     * extra-option listeners differ only in the type code, 0 to 3, that they pass to
     * onOtherOptionClick.
     */
    private SingleSelectDialog.OnOtherOptionItemClickListener onDoctorPriceOtherOptionClickListener = new SingleSelectDialog.OnOtherOptionItemClickListener() {
        @Override
        public void onOtherOptionClicked(View v, int position) {
            if (position == 0)
                onOtherOptionClick(0);
        }
    };

    /**
     * Type 1 selects the consultation duration endpoint.
     */
    private SingleSelectDialog.OnOtherOptionItemClickListener onDoctorTimeOtherOptionClickListener = new SingleSelectDialog.OnOtherOptionItemClickListener() {
        @Override
        public void onOtherOptionClicked(View v, int which) {
            if (which == 0)
                onOtherOptionClick(1);
        }
    };

    /**
     * Type 2 selects the expert price endpoint.
     */
    private SingleSelectDialog.OnOtherOptionItemClickListener onExpertPriceOtherOptionClickListener = new SingleSelectDialog.OnOtherOptionItemClickListener() {
        @Override
        public void onOtherOptionClicked(View v, int position) {
            if (position == 0)
                onOtherOptionClick(2);
        }
    };

    /**
     * Type 3 selects the expert duration endpoint.
     */
    private SingleSelectDialog.OnOtherOptionItemClickListener onExpertTimeOtherOptionClickListener = new SingleSelectDialog.OnOtherOptionItemClickListener() {
        @Override
        public void onOtherOptionClicked(View v, int which) {
            if (which == 0)
                onOtherOptionClick(3);
        }
    };

    /**
     * Opens a numeric input dialog for a custom value. type picks the endpoint here, and later the
     * user field and row: 0 is consultation price, 1 consultation duration, 2 expert price and 3
     * expert duration.
     */
    private void onOtherOptionClick(final int type) {
        String r = "";
        switch (type) {
            case 0:
                r = "user/updateDoctorPrice";
                break;
            case 1:
                r = "user/updateDoctorTimeLength";
                break;
            case 2:
                r = "user/updateExpertPrice";
                break;
            case 3:
                r = "user/updateExpertTimeLength";
                break;
        }
        // An effectively final copy is needed because the anonymous callbacks cannot capture r,
        // which is reassigned in the switch.
        final String finalR = r;

        View view = LayoutInflater.from(mContext).inflate(R.layout.view_alert_dialog_edittext, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_al);
        // Brings up the number keyboard with no sign or decimal flags.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(mContext).setTitle("请输入").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when 确定 is pressed. An AlertDialog button dismisses the dialog,
                // so an empty or over-long entry shows its toast with the dialog already closed
                // and nothing sent.
                String s = editText.getText().toString();
                if (TextUtils.isEmpty(s))
                    CommonMethod.showToast(mContext, "数值不能为空");
                else if (s.length() > 4)
                    CommonMethod.showToast(mContext, "数值不能超过4位");
                else {
                    // The four-digit limit caps the input at 9999, so 9999 × 60 = 599940 stays
                    // well within int. For type 3 an entry of "12" becomes 720, while for type 0
                    // an entry of "150" stays 150.
                    final int num = Integer.parseInt(s) * (type == 1 || type == 3 ? 60 : 1);
                    HashMap<String, String> map = new HashMap<>();
                    // 时长接口使用 time_length，金额接口使用 price
                    map.put(type == 1 || type == 3 ? "time_length" : "price", num + "");
                    SimpleTextRequest request = new SimpleTextRequest();
                    // The endpoint and the key change with type, but in every case the value
                    // stored on success is num, the same figure that was posted.
                    request.execute(finalR, map, new SimpleTextRequest.RequestCallback() {
                        @Override
                        public void onResultSuccess(String result) {
                            // num is sent and stored as typed for a price. For a duration the
                            // typed hour count was turned into minutes, as the preset choices do,
                            // so entering 5 shows "5小时/次".
                            switch (type) {
                                case 0:
                                    CommonField.user.setDoctor_price(num);
                                    setTextDoctorPrice();
                                    break;
                                case 1:
                                    CommonField.user.setDoctor_time_length(num);
                                    setTextDoctorTime();
                                    break;
                                case 2:
                                    CommonField.user.setExpert_price(num);
                                    setTextExpertPrice();
                                    break;
                                case 3:
                                    CommonField.user.setExpert_time_length(num);
                                    setTextExpertTime();
                                    break;
                            }
                        }
                    });
                }
            }
        }).setNegativeButton("取消", null).create().show();
    }
}
