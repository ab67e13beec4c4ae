/*
 * Shows one points-mall product and lets the user choose a spec and a delivery address, then place
 * an exchange order. onCreate reads the product id and initView hides the content; with a valid id
 * it starts two requests, one for carousel images and one for details. A successful detail
 * response goes to handleData, which fills the texts, builds one radio button per spec and checks
 * one, and only then shows the content. The checked-change listener copies the chosen spec into
 * mSpecId and the stock and price fields. The address comes back from ActivityDeliveryAddress
 * through onActivityResult, and the exchange button needs both login and that address before its
 * confirm dialog calls doExchange.
 */
package com.mivator.jiujiugk.ui.integral_mall;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelGoodSpec;
import com.mivator.jiujiugk.bean.ModelGoods;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMallRecommend;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityGoodInfo extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the product id; a missing extra reads as -1.
     */
    public static final String GOOD_ID = "id";

    /**
     * -1 means no product id was passed, so no request is made and the content stays hidden.
     */
    private int mGoodId;
    /**
     * Set only by the radio-group listener from the checked spec's tag and sent as spec_id; an int
     * field starts at 0 until a button is checked.
     */
    private int mSpecId;
    /**
     * Stays -1 until a picked address returns with RESULT_OK, and checkSelectedInfo blocks the
     * exchange while it is -1. The saved address text that handleData shows does not set it, so
     * the user must still pick an address here.
     */
    private int mAddressId;

    private int mCurType;

    // View
    private TextView mtv_name;
    private TextView mtv_num;
    /**
     * Shows the spec's points price, and mtv_price below shows its money price with a
     * strike-through.
     */
    private TextView mtv_score;
    private TextView mtv_price;
    private TextView mtv_address;
    private TextView mtv_desc;
    private RadioGroup mrg_spec;

    /**
     * Filled only from the address picker result and used only in the confirm dialog.
     */
    private String mRecipient;
    private String mPhone;

    /**
     * Replaced as a whole by the items list of the detail response.
     */
    private ArrayList<ModelGoodSpec> mGoodSpecList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_good_info);

        mAddressId = -1;
        mGoodId = getIntent().getIntExtra(GOOD_ID, -1);

        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        mtv_name = (TextView) findViewById(R.id.tv_good_name);
        mtv_num = (TextView) findViewById(R.id.tv_good_num);
        mrg_spec = (RadioGroup) findViewById(R.id.rg_good_spec);
        mtv_score = (TextView) findViewById(R.id.tv_good_score);
        mtv_price = (TextView) findViewById(R.id.tv_good_price);
        mtv_address = (TextView) findViewById(R.id.tv_good_address);
        mtv_desc = (TextView) findViewById(R.id.tv_good_desc);

        findViewById(R.id.btn_good_exchange).setOnClickListener(this);
        mtv_address.setOnClickListener(this);

        // 原价中间一条线
        mtv_price.getPaint().setAntiAlias(true);
        // setFlags replaces every paint flag, so anti-alias is set again here alongside the
        // strike-through.
        mtv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // Both branches hide the content first, and only handleData makes it visible after a
        // usable detail response.
        if (mGoodId != -1) {
            findViewById(R.id.sv_good_info).setVisibility(View.GONE);
            findViewById(R.id.btn_good_exchange).setVisibility(View.GONE);

            loadImg();
            loadData();
        } else {
            findViewById(R.id.sv_good_info).setVisibility(View.GONE);
            findViewById(R.id.btn_good_exchange).setVisibility(View.GONE);
        }

        mGoodSpecList = new ArrayList<>();

        // The tag holds the spec, including on disabled out-of-stock buttons. For a spec with
        // stock 5, price "100" and price_rmb "20", the fields read 5, 100 and a struck-through 20.
        mrg_spec.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                ModelGoodSpec spec = (ModelGoodSpec) rb.getTag();
                if (spec != null) {
                    mSpecId = spec.getId();
                    mtv_num.setText(String.valueOf(spec.getStock()));
                    mtv_score.setText(spec.getPrice());
                    mtv_price.setText(spec.getPrice_rmb());
                }
            }
        });
    }

    /**
     * 加载商品轮播图
     */
    private void loadImg() {
        // The carousel endpoint takes the id under "good_id", while the detail request below sends
        // it as "id".
        HashMap<String, String> params = new HashMap<>();
        params.put("good_id", mGoodId + "");

        new SimpleTextRequest().execute("jfdelivery/carousel", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // Any parse or banner error is caught and ignored, which leaves the banner without
                // images.
                try {
                    ModelListRec rec = new Gson().fromJson(result, ModelListRec.class);
                    if (rec != null && rec.getItems() != null) {
                        Banner banner = (Banner) findViewById(R.id.bn_good_info);
                        ArrayList<String> urlList = new ArrayList<>();
                        // One image URL per item, kept in the server's order.
                        for (ModelMallRecommend item : rec.getItems()) {
                            urlList.add(item.getImg_url());
                        }

                        banner.setImages(urlList)
                                .setIndicatorGravity(0)
                                .setImageLoader(GlideImageLoader.getInstance())
                                .start();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Gson target for the carousel response: it fills the private field from a JSON "items" array
     * by field name.
     */
    private class ModelListRec {
        private ArrayList<ModelMallRecommend> items;

        public ArrayList<ModelMallRecommend> getItems() {
            return items;
        }
    }

    /**
     * 加载商品信息
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", mGoodId + "");

        new SimpleTextRequest().execute("jfgoods/goodsdetails", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // An empty body, or a reply missing "items" or "data", keeps the content hidden.
                // An empty items array still passes and is handled in handleData.
                if (!TextUtils.isEmpty(result)) {
                    ModelListGoods listGoods = new Gson().fromJson(result, ModelListGoods.class);
                    if (listGoods != null && listGoods.items != null && listGoods.data != null) {
                        mGoodSpecList = listGoods.items;
                        handleData(listGoods.data, mGoodSpecList);
                    } else {
                        loadError();
                    }
                } else {
                    loadError();
                }
            }

            @Override
            public void onResultFail(ModelJsonEncode data) {
                loadError();
                // Uses the server's message, or a generic error string when no parsed reply is
                // given.
                CommonMethod.showToast(mContext, data == null ? getString(R.string.get_data_error) : data.getMsg());
            }
        });
    }

    /**
     * Gson target for the detail response: "items" holds the spec list and "data" holds the
     * product fields.
     */
    private class ModelListGoods {
        private ArrayList<ModelGoodSpec> items;
        private ModelGoods data;

        public ModelGoods getData() {
            return data;
        }

        public ArrayList<ModelGoodSpec> getItems() {
            return items;
        }
    }

    /**
     * 隐藏显示
     */
    private void loadError() {
        // The content is already hidden from initView, so this keeps it hidden after a failure.
        findViewById(R.id.sv_good_info).setVisibility(View.GONE);
        findViewById(R.id.btn_good_exchange).setVisibility(View.GONE);
    }

    /**
     * Both arguments are non-null here because loadData checks them before calling.
     */
    private void handleData(ModelGoods good, ArrayList<ModelGoodSpec> specList) {
        // 收货地址
        String address = SPUtils.getSP(mContext).getString("receipt_address", "");
        // The literal text "null" counts as no saved address, and the gray hint then invites the
        // user to tap and set one.
        if (TextUtils.isEmpty(address) || TextUtils.equals("null", address)) {
            mtv_address.setTextColor(CommonMethod.getColor(mContext, R.color.color_text_gray));
            mtv_address.setText("您还没有设置收货地址, 立即点击设置");
        } else {
            mtv_address.setTextColor(CommonMethod.getColor(mContext, R.color.color_text));
            mtv_address.setText(address);
        }

        mtv_name.setText(good.getGoods_name());
        // Product details are rendered from HTML markup.
        mtv_desc.setText(Html.fromHtml(good.getDetails()));

        // 商品规格
        mrg_spec.removeAllViews();
        // setPadding takes pixels: 10 on the sides and 10 / 2 = 5 on top and bottom.
        final int RB_PADDING = 10;
        // The spec row is hidden when there is no spec, or when the only spec has both labels
        // empty. Its button is still built, so the listener still sets mSpecId and the prices.
        if (specList.size() < 1) {
            findViewById(R.id.ll_good_spec).setVisibility(View.GONE);
        } else if (specList.size() == 1 && TextUtils.isEmpty(specList.get(0).getSpec1()) && TextUtils.isEmpty(specList.get(0).getSpec2())) {
            findViewById(R.id.ll_good_spec).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_good_spec).setVisibility(View.VISIBLE);
        }
        for (ModelGoodSpec spec : specList) {
            RadioButton rb = new RadioButton(ActivityGoodInfo.this);
            rb.setBackgroundResource(R.drawable.bg_radio_button);
            rb.setPadding(RB_PADDING, RB_PADDING / 2, RB_PADDING, RB_PADDING / 2);

            ColorStateList csl = getResources().getColorStateList(R.color.textcolor_radio);
            rb.setTextColor(csl);
            rb.setButtonDrawable(null);
            // An out-of-stock spec gets a "(库存不足)" suffix and a disabled button but keeps its tag.
            if (spec.getStock() > 0) {
                rb.setText(spec.getSpec1() + " " + spec.getSpec2());
                rb.setTag(spec);
            } else {
                rb.setText(spec.getSpec1() + " " + spec.getSpec2() + "(库存不足)");
                rb.setTag(spec);
                rb.setEnabled(false);
            }
            // Weight 1 on every button shares the group's space equally.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1);
            rb.setGravity(Gravity.CENTER);
            params.setMargins(10, 0, 10, 0);
            rb.setLayoutParams(params);
            mrg_spec.addView(rb);
        }

        // This checks the first in-stock button, or the first button when none is in stock, which
        // fires the listener. That sets mSpecId and the price fields even when the spec row is hidden.
        if (mrg_spec.getChildCount() > 0) {
            // The scan runs from last to first, so the lowest enabled index wins. For enabled
            // flags [false, true, true], first becomes 2 and then 1. If no button is enabled,
            // first stays 0.
            int first = 0;
            for (int i = mrg_spec.getChildCount() - 1; i >= 0; i--) {
                if (mrg_spec.getChildAt(i).isEnabled()) first = i;
            }
            ((RadioButton) mrg_spec.getChildAt(first)).setChecked(true);
        }

        // The only place where the content and the exchange button become visible.
        findViewById(R.id.sv_good_info).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_good_exchange).setVisibility(View.VISIBLE);
    }

    /**
     * 检查是否选择收货地址
     */
    private boolean checkSelectedInfo() {
        // Checks only the address; the spec is always set when handleData has built at least one
        // button.
        boolean isSelected = true;

        if (mAddressId == -1) {
            CommonMethod.showToast(mContext, "请选择收货地址");
            isSelected = false;
        }

        return isSelected;
    }

    /**
     * 兑换
     */
    private void doExchange() {
        HashMap<String, String> params = new HashMap<>();
        // spec_id is sent as 0 if no spec button was ever checked.
        params.put("goods_id", mGoodId + "");
        params.put("spec_id", mSpecId + "");
        params.put("address_id", mAddressId + "");

        new SimpleTextRequest().execute("jforder/addorder", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // On success this opens the exchange record screen and closes this one, so the
                // user cannot order again from this screen.
                CommonMethod.showToast(mContext, "兑换成功");
                startActivity(new Intent(mContext, ActivityScoreExchangeRecord.class));
                finish();
            }

            @Override
            public void onResultFail(ModelJsonEncode data) {
                CommonMethod.showToast(mContext, data == null ? "兑换失败" : data.getMsg());
            }
        });
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("商品详情");
        setTitleLeftDefaultReturn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_good_exchange: // 兑换商品
                // Short-circuits: the address check and its toast run only after the user check
                // passes.
                if (CommonMethod.checkUserAuth(mContext, true) && checkSelectedInfo()) {
                    View confirm = LayoutInflater.from(mContext).inflate(R.layout.view_confirm_exchange, null);
                    TextView tv_goodName = (TextView) confirm.findViewById(R.id.tv_confirm_good);
                    TextView tv_score = (TextView) confirm.findViewById(R.id.tv_confirm_score);
                    TextView tv_recipient = (TextView) confirm.findViewById(R.id.tv_confirm_recipient);
                    TextView tv_phone = (TextView) confirm.findViewById(R.id.tv_confirm_phone);
                    TextView tv_address = (TextView) confirm.findViewById(R.id.tv_confirm_address);

                    // The dialog copies the current on-screen name, points and address, plus the
                    // recipient and phone from the picker.
                    tv_goodName.setText(mtv_name.getText().toString());
                    tv_score.setText(mtv_score.getText().toString());
                    tv_recipient.setText(mRecipient);
                    tv_phone.setText(mPhone);
                    tv_address.setText(mtv_address.getText().toString());

                    // Only the positive button places the order; the negative button just
                    // dismisses the dialog.
                    AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("确定要兑换吗？")
                            .setView(confirm)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doExchange();
                                }
                            }).setNegativeButton("取消", null).create();
                    dialog.show();
                }
                break;
            case R.id.tv_good_address:
                // Request code 0; onActivityResult does not check it.
                startActivityForResult(new Intent(this, ActivityDeliveryAddress.class), 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK replies are read, and the returned intent is expected to be non-null. A
        // reply without "address_id" sets -1 and keeps the exchange blocked.
        if (resultCode == RESULT_OK) {
            mAddressId = data.getIntExtra("address_id", -1);
            String sAddress = data.getStringExtra("address");
            mRecipient = data.getStringExtra("recipient");
            mPhone = data.getStringExtra("phone");
            // The address line keeps its old text when the reply has no address string.
            if (!TextUtils.isEmpty(sAddress))
                mtv_address.setText(sAddress);
        }
    }
}
