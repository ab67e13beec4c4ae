/*
 * Shows the management screen for one training class, whose id arrives in the "tech_id" intent
 * extra. initView reads the id, builds a three-column menu grid whose taps open either the class
 * details or its sign-up list for that id, and then calls loadData. loadData asks the server for
 * the class's sign-up count, paid count and time, and writes them into the three header views.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMenu;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.AdapterManageMenu;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.ui.common.RecyclerViewBaseAdapter;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 研修班信息管理
 */
public class ActivityManageTechnology extends BaseActivity {

    /**
     * Header views filled only by loadData's success callback; until then, or if parsing fails,
     * they show whatever the layout holds.
     */
    private TextView mtvNumApply;
    private TextView mtvNumPayed;
    private TextView mtvDate;

    /**
     * Class id from the intent, or -1 when the extra is absent; it is sent to the server and
     * passed to both menu targets.
     */
    private int mTechId;

    /**
     * Stores the id under "tech_id", the key initView reads back with a default of -1.
     */
    public static void startActivityManageTech(Context context,int techId){
        Intent intent = new Intent(context,ActivityManageTechnology.class);
        intent.putExtra("tech_id",techId);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("研修班管理");
    }

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_tech);

        initView();
    }

    private void initView(){
        mTechId = getIntent().getIntExtra("tech_id", -1);
        // -1 is the default used when no id was passed; the error is shown, and the setup below is
        // not skipped here.
        if (mTechId == -1){
            CommonMethod.showTransferParameterError(this, "获取研修班信息失败，请返回重试");
        }

        mtvNumApply = (TextView) findViewById(R.id.tv_apply_num);
        mtvNumPayed = (TextView) findViewById(R.id.tv_payed_num);
        mtvDate = (TextView) findViewById(R.id.tv_date);

        ArrayList<ModelMenu> menus = new ArrayList<>();
        // One menu item per title; menuImg is read at the same index, so it needs at least as many
        // entries as menuTitle.
        for (int i=0;i<menuTitle.length;i++){
            ModelMenu modelMenu = new ModelMenu();
            modelMenu.setImg(menuImg[i]);
            modelMenu.setText(menuTitle[i]);
            menus.add(modelMenu);
        }
        AdapterManageMenu adapter = new AdapterManageMenu(mContext, menus);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_manage_tech);
        recyclerView.setLayoutManager(new ForbidScrollGridLayoutManager(mContext,3));
        adapter.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Positions follow menuTitle order: 0 opens the class details and 1 the sign-up
                // list; any other position does nothing.
                switch (position){
                    case 0:
                        CommonMethod.openTechnologyInfo(mContext, mTechId);
                        break;
                    case 1:
                        ActivityManageTechList.startActivityManageTechList(mContext, mTechId);
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        loadData();
    }

    private void loadData(){
        HashMap<String,String> params = new HashMap<>();
        // The id is sent as text, so a missing extra goes out as "-1".
        params.put("gkjsb_id",""+mTechId);
        new SimpleTextRequest().execute("newmy/managejsb", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // All three keys are read before any view is set, so a missing key throws
                    // JSONException, which is only printed and leaves every header view unchanged.
                    String applyNum = jsonObject.getString("people_count");
                    String payedNum = jsonObject.getString("status_count");
                    String time = jsonObject.getString("time");

                    mtvNumApply.setText(applyNum);
                    mtvNumPayed.setText(payedNum);
                    mtvDate.setText(time);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResultFail(ModelJsonEncode encode) {
                // A null failure object falls back to the generic get_data_error string.
                CommonMethod.showToast(mContext, encode == null ? getString(R.string.get_data_error) : encode.getMsg());
            }
        });
    }

    /**
     * Index i of both arrays describes menu item i, so reordering one array without the other, or
     * without the click switch, pairs icons and targets wrongly.
     */
    private static final String[] menuTitle = new String[]{"研修班详情","报名名单"};
    private static final int[] menuImg = new int[]{
            R.mipmap.icon_menu_jishubang,R.mipmap.icon_menu_mingdan};
}
