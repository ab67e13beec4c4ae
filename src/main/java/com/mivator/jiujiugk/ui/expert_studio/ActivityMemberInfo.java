/*
 * Shows one studio member's profile and, depending on the viewer's role, offers to promote or
 * demote the member as manager or to remove them. Opened with a member id, it loads the member
 * record over HTTP, parses it with Gson into ModelMember and passes it to setData, which fills the
 * labels and decides which action buttons to show. mMemberLevel carries the member's level from
 * setData to the click handler and is updated after a successful role change, so repeated taps
 * alternate between setting and cancelling. Level 1 means owner, 2 manager, and any other value an
 * ordinary member (3 after a demotion).
 */
package com.mivator.jiujiugk.ui.expert_studio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelMember;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.MyProgressDialog;

import java.util.HashMap;

/**
 * 成员信息
 * <p>
 * 如果当前登录用户为群主, 则可以对成员进行管理员设置, 移出工作室的操作
 * 如果当前登录用户为管理员, 则可以对成员进行移出工作室的操作
 * 如果没有相关权限, 则不可以进行操作
 */

public class ActivityMemberInfo extends BaseActivity implements View.OnClickListener {

    private TextView mtvDepartment;
    private TextView mtvLevel;
    private TextView mtvMoveOut;
    private TextView mtvName;
    private TextView mtvSetManager;
    private TextView mtvZhicheng;
    private ImageView mivAvatar;

    /**
     * Member id from the "id" extra; -1 marks it as missing.
     */
    private int mMemberId;
    /**
     * Level of the displayed member: 1 owner, 2 manager, other values ordinary; onClick reads it
     * to choose the edit type.
     */
    private int mMemberLevel;

    public static void startActivityMemberInfo(Context context, int memberId) {
        Intent intent = new Intent(context, ActivityMemberInfo.class);
        intent.putExtra("id", memberId);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleCenterText("成员信息");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
        initView();
    }

    private void initView() {
        mivAvatar = (ImageView) findViewById(R.id.iv_member);
        mtvName = (TextView) findViewById(R.id.tv_name);
        mtvLevel = (TextView) findViewById(R.id.tv_level);
        mtvDepartment = (TextView) findViewById(R.id.tv_department);
        mtvZhicheng = (TextView) findViewById(R.id.tv_zhicheng);
        mtvMoveOut = (TextView) findViewById(R.id.tv_moveout);
        mtvSetManager = (TextView) findViewById(R.id.tv_set_manager);

        mivAvatar.setOnClickListener(this);
        findViewById(R.id.tv_set_manager).setOnClickListener(this);
        findViewById(R.id.tv_moveout).setOnClickListener(this);

        mMemberId = getIntent().getIntExtra("id", -1);
        if (mMemberId == -1) {
            CommonMethod.showTransferParameterError(this, "获取成员信息失败，请返回重试");
        }
        // The request is asynchronous, so the views are filled only when setData runs from the
        // success callback.
        loadData();
    }

    private void setData(ModelMember member) {
        GlideImageLoader.getInstance().displayCircleImage(mContext, member.getImg(), mivAvatar);

        mtvName.setText(member.getName());
        if (member.getLevel() == 1) {
            mtvLevel.setText("群主");
        } else if (member.getLevel() == 2) {
            mtvLevel.setText("管理员");
        } else {
            mtvLevel.setText("普通成员");
        }

        mtvDepartment.setText(member.getKeshi());
        mtvZhicheng.setText(member.getZhicheng());

        mMemberLevel = member.getLevel();
        // No one can act on the owner, so for level 1 both buttons keep whatever visibility the
        // layout gives them.
        if (mMemberLevel != 1) {//成员不是群主, 则显示相关操作
            // The viewer is the owner when the studio's expert id equals the logged-in user's id.
            // The owner gets both buttons, and the manager button's colour and text show whether a
            // tap will promote or demote.
            if (CommonField.CurrentExpertStudioExpertId == CommonField.user.getUser_id()) {//当前用户为群主
                //可以对成员进行管理员设置和移出的操作
                mtvSetManager.setVisibility(View.VISIBLE);
                if (mMemberLevel == 2) {//该成员为管理员
                    mtvSetManager.setBackgroundResource(R.drawable.bg_button_orange);
                    mtvSetManager.setText("取消管理员");
                } else {
                    mtvSetManager.setBackgroundResource(R.drawable.bg_button_submit);
                    mtvSetManager.setText("设置为管理员");
                }

                mtvMoveOut.setVisibility(View.VISIBLE);
            } else if (CommonField.UserIsEsManager) {//当前用户为管理员
                if (mMemberLevel == 3) {//该成员为普通成员
                    //可以对成员进行移出的操作
                    mtvSetManager.setVisibility(View.GONE);
                    mtvMoveOut.setVisibility(View.VISIBLE);
                } else {
                    //和该成员同为管理员, 则不能对其操作
                    mtvSetManager.setVisibility(View.GONE);
                    mtvMoveOut.setVisibility(View.GONE);
                }
            }
        }
    }

    @OnNetworkConnected
    private void loadData() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", mMemberId + "");
        new SimpleTextRequest().execute("expertstudio/memberinfo", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                hideLoading();
                CommonMethod.showToast(mContext, modelJsonEncode == null ? getString(R.string.load_fail) : modelJsonEncode.getMsg());
            }

            @Override
            public void onResultSuccess(String data) {
                hideLoading();
                // Gson returns null for empty input, and in that case the views are left unfilled.
                // hideLoading has already run on both paths.
                ModelMember member = new Gson().fromJson(data, ModelMember.class);
                if (member != null) {
                    setData(member);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_member:
                // Tapping the avatar opens the general profile screen for this member id.
                ActivityUserInfo.startActivityUserInfo(mContext, new ModelOtherUser(mMemberId), null);
                break;
            case R.id.tv_moveout:
                CommonMethod.getAlertDialog(mContext,
                        "提示",
                        "确定将该成员移出工作室吗？",
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // removeManager takes the member out of the studio, not just out
                                // of the manager role, and closes this screen on success.
                                removeManager();
                            }
                        }, "取消", null).show();
                break;
            case R.id.tv_set_manager:
                int type;
                // A current manager (level 2) gets edit_type 0, which cancels the role; anyone
                // else gets 1, which promotes. For example, level 3 sends 1 and becomes 2 on
                // success, so the next tap sends 0.
                if (mMemberLevel == 2) {
                    type = 0;
                } else {
                    type = 1;
                }
                addManager(type);
                break;
        }
    }

    private void addManager(final int type) {
        // The progress dialog is shown while the request runs and is dismissed in both callbacks.
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, "处理中...");
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", mMemberId + "");
        params.put("edit_type", type + "");
        new SimpleTextRequest().execute("expertstudio/manageedit", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                progressDialog.dismiss();
                // Without a parsed reply, the fallback message follows the direction: type 1
                // reports a failed add, and type 0 a failed cancel.
                CommonMethod.showToast(mContext, modelJsonEncode == null ? (type == 1 ? "添加管理员失败，请稍后再试" : "取消管理员失败，请稍后再试") : modelJsonEncode.getMsg());
            }

            @Override
            public void onResultSuccess(String data) {
                progressDialog.dismiss();
                if (type == 1) {
                    CommonMethod.showToast(mContext, "设置管理员成功");
                    // The screen is updated locally instead of reloading. Level, label and button
                    // switch to the new role, so the next tap sends the opposite edit type.
                    mMemberLevel = 2;
                    mtvLevel.setText("管理员");
                    mtvSetManager.setBackgroundResource(R.drawable.bg_button_orange);
                    mtvSetManager.setText("取消管理员");
                } else {
                    CommonMethod.showToast(mContext, "取消管理员成功");
                    mMemberLevel = 3;
                    mtvLevel.setText("普通成员");
                    mtvSetManager.setBackgroundResource(R.drawable.bg_button_submit);
                    mtvSetManager.setText("设置为管理员");
                }
            }
        });
    }

    private void removeManager() {
        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", mMemberId + "");
        // No progress dialog is shown here. On success, finish returns to the previous screen,
        // which was started without a result and is not told about the removal.
        new SimpleTextRequest().execute("expertstudio/memberdel", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                CommonMethod.showToast(mContext, modelJsonEncode == null ? "移出失败, 请稍后再试" : modelJsonEncode.getMsg());
            }

            @Override
            public void onResultSuccess(String data) {
                CommonMethod.showToast(mContext, "移出成功");
                finish();
            }
        });
    }
}
