/*
 * Lets a doctor turn patient consultations on or off. initView shows either the consultation
 * switch row or a row leading to physician authentication, chosen by the shared user's
 * certification id, and getOpenStatus then sets the switch from the server. Each tap on the switch
 * sends its current state through setOpenStatus and reports the outcome in a toast.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MySwitchButton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启患者咨询
 */
public class ActivityOpenPatientComm extends BaseActivity{

    /**
     * Holds the on/off state; getOpenStatus writes it, and setOpenStatus reads it both for the
     * request and again for the success toast.
     */
    private MySwitchButton mSwitchOpen;

    @Override
    protected void initTitle() {
        setTitleCenterText("开启患者咨询");
    }

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_patient_comm);

        initView();
    }

    private void initView(){
        View llOpenComm = findViewById(R.id.ll_open_comm);
        View llRenZheng = findViewById(R.id.ll_need_renzheng);
        llRenZheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                startActivity(new Intent(ActivityOpenPatientComm.this, ActivityPhysicianAuthenticate.class));
            }
        });

        // Read only when the screen is created, so a certification change made while it is open
        // shows only after it is recreated. 1 shows the switch row, 0 and 2 show the
        // authentication row, and any value not listed leaves both rows as the layout defines
        // them.
        switch (CommonField.user.getCerti_id()){
            case 3:
                //认证中
                TextView tvStatus = (TextView) findViewById(R.id.tv_status);
                llOpenComm.setVisibility(View.GONE);
                llRenZheng.setVisibility(View.VISIBLE);
                tvStatus.setText("认证中...");
                break;
            case 1:
                llOpenComm.setVisibility(View.VISIBLE);
                llRenZheng.setVisibility(View.GONE);
                break;
            case 2:
            case 0:
                llOpenComm.setVisibility(View.GONE);
                llRenZheng.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        mSwitchOpen = (MySwitchButton) findViewById(R.id.sw_open_patient);
        mSwitchOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                setOpenStatus();
            }
        });

        // The switch is wired before the status request, so a tap before the response arrives
        // sends the switch's initial state.
        getOpenStatus();
    }

    private void getOpenStatus(){
        new SimpleTextRequest().execute("user/getisask", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess( String result ) {
                Log.d("test", "onResultSuccess: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any is_ask value other than 1 counts as closed; a missing key throws and is
                    // only printed, leaving the switch as it was.
                    int isAsk = jsonObject.getInt("is_ask");
                    if (isAsk == 1){
                        mSwitchOpen.setOpened(true);
                    }else{
                        mSwitchOpen.setOpened(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored here, so the switch keeps its initial state.
            @Override
            public void onResultFail( ModelJsonEncode encode ) {

            }
        });
    }

    private void setOpenStatus(){
        // When checkNetwork returns false, no request is made from here.
        if (CommonMethod.checkNetwork(mContext)){
            HashMap<String,String> params = new HashMap<>();
            // The server receives "1" for open and "0" for closed.
            params.put("is_ask",mSwitchOpen.isOpened() ? "1" : "0");
            new SimpleTextRequest().execute("user/changeisask", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess( String result ) {
                    // The message follows the switch's state when the response arrives, not a
                    // value read from the response.
                    if (mSwitchOpen.isOpened()){
                        CommonMethod.showToast(mContext, "已开启患者咨询");
                    }else{
                        CommonMethod.showToast(mContext, "已关闭患者咨询");
                    }
                }

                @Override
                public void onResultFail( ModelJsonEncode encode ) {
                    // Falls back to a fixed retry message when no failure object is given.
                    CommonMethod.showToast(mContext, encode == null ? "提交失败，请稍后再试" : encode.getMsg());
                }
            });
        }
    }

}
