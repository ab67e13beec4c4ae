/*
 * Shows the management screen for one meeting: a three-cell menu grid and three headline counts
 * fetched from the server. onCreate calls initView, which reads the meeting id, builds the menu
 * from the two parallel arrays, wires item clicks, finds the count views and then calls loadData.
 * On success, loadData parses five counts into fields, and setData shows three of them. The
 * statistics menu item forwards all five cached fields, so it sends zeros if clicked before a
 * response has arrived, because int fields start at 0.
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

public class ActivityManageMeeting extends BaseActivity {

    /**
     * strMenu and menuImg are parallel arrays: index i gives the label and icon of grid cell i.
     * The loop reads menuImg with strMenu's length, so the arrays must stay the same size. The
     * click switch depends on this order: 0 is details, 1 is the name list, 2 is statistics.
     */
    private static final String[] strMenu = {"会议详情", "名单管理", "统计报告"};
    private static final int[] menuImg = {R.mipmap.icon_menu_huiyi, R.mipmap.icon_menu_mingdan, R.mipmap.icon_menu_baogao};

    private TextView mtvNumApply;
    private TextView mtvNumSignIn;
    private TextView mtvNumPayed;
    /**
     * The count fields are written only by loadData's success callback. They stay 0 until then,
     * and they keep their old values if the request fails.
     */
    private int mCountApply;
    private int mCountSignIn;
    private int mCountPayed;
    /**
     * The not-signed-in and not-paid counts are never displayed here. They are only forwarded to
     * the statistics screen.
     */
    private int mCountUnsignin;
    private int mCountUnpayed;
    /**
     * Holds -1 when the intent has no "meeting_id" extra.
     */
    private int mMeetingId;


    /**
     * The meeting id goes under the "meeting_id" key, which initView reads back with a default of
     * -1.
     */
    public static void startActivityManageMeeting(Context context, int meetingId) {
        Intent intent = new Intent(context, ActivityManageMeeting.class);
        intent.putExtra("meeting_id", meetingId);
        context.startActivity(intent);
    }


    @Override
    protected void initTitle() {
        setTitleCenterText("会议管理");
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_meeting);
        initView();
    }


    private void initView() {
        mMeetingId = getIntent().getIntExtra("meeting_id", -1);
        if (mMeetingId == -1) {
            CommonMethod.showTransferParameterError(this, "获取会议信息失败,请返回重试");
        }

        ArrayList<ModelMenu> menus = new ArrayList<>();
        for (int i = 0; i < strMenu.length; i++) {
            ModelMenu modelMenu = new ModelMenu();
            modelMenu.setImg(menuImg[i]);
            modelMenu.setText(strMenu[i]);
            menus.add(modelMenu);
        }

        AdapterManageMenu adapter = new AdapterManageMenu(mContext, menus);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_manage_meeting);
        // Three columns, so the three menu items fill one row.
        ForbidScrollGridLayoutManager layoutManager = new ForbidScrollGridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new RecyclerViewBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (position) {
                    case 0:
                        CommonMethod.openMeetingInfo(mContext, mMeetingId);
                        break;

                    case 1:
                        ActivityManageMeetingNameList.startActivityManageMeetingNameList(mContext, mMeetingId);
                        break;

                    case 2:
                        // Passes the counts cached at click time, in the order apply, sign-in,
                        // paid, not signed in, not paid, which is the parameter order of
                        // startActivityStatistics.
                        ActivityManageMeetingStatistics.startActivityStatistics(mContext, mCountApply, mCountSignIn, mCountPayed, mCountUnsignin, mCountUnpayed);
                        break;
                }
            }

        });
        recyclerView.setAdapter(adapter);

        mtvNumApply = (TextView) findViewById(R.id.tv_apply_num);
        mtvNumSignIn = (TextView) findViewById(R.id.tv_sign_in_num);
        mtvNumPayed = (TextView) findViewById(R.id.tv_payed_num);
        // Runs last so the three count TextViews are assigned before the response callback calls
        // setData on them.
        loadData();
    }


    /**
     * Each int is concatenated with "" to make a String, because TextView.setText(int) would treat
     * the number as a string resource id.
     */
    private void setData() {
        mtvNumApply.setText(mCountApply + "");
        mtvNumSignIn.setText(mCountSignIn + "");
        mtvNumPayed.setText(mCountPayed + "");
    }


    /**
     * Sends meeting_id as a string. Both callbacks dismiss the progress dialog shown here.
     */
    private void loadData() {
        showProgressDialog(getString(R.string.loading));
        HashMap<String, String> params = new HashMap<>();
        params.put("meeting_id", mMeetingId + "");
        new SimpleTextRequest().execute("newmy/managemeeting", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                dismissProgressDialog();
                // A null model falls back to the generic load-error string; otherwise the server's
                // message is shown.
                CommonMethod.showToast(mContext, modelJsonEncode == null ? getString(R.string.get_data_error) : modelJsonEncode.getMsg());
            }


            @Override
            public void onResultSuccess(String result) {
                dismissProgressDialog();
                try {
                    // getInt throws JSONException if a key is missing or is not numeric. In that
                    // case, fields parsed before that key keep their new values and setData is
                    // skipped. For example, if "status_count" is absent, mCountApply and
                    // mCountSignIn change but the screen does not refresh.
                    JSONObject jsonObject = new JSONObject(result);
                    mCountApply = jsonObject.getInt("people_count");
                    mCountSignIn = jsonObject.getInt("come_count");
                    mCountPayed = jsonObject.getInt("status_count");
                    mCountUnsignin = jsonObject.getInt("not_come_count");
                    mCountUnpayed = jsonObject.getInt("not_status_count");

                    setData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
