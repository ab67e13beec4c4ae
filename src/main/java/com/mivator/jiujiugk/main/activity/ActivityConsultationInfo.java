/*
 * Shows one patient consultation as three tabs: the patient's profile, a chat with the patient,
 * and a chat with the assigned expert. When no expert is assigned, the patient chat is a
 * report-editing chat instead. initData reads the serialized "patient" extra into id and name
 * fields, and must run before initView. initView uses those ids to pick the starting tab and to
 * decide whether the expert tab is visible. Tab clicks go through onClick into changeFragment,
 * which hides and shows fragments in one container and updates the title bar and tab colours. A
 * RongIM send listener registered in onCreate is cleared in onDestroy.
 */
package com.mivator.jiujiugk.main.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.Adapter_FragmentViewPager;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.main.ActivityBase;
import com.mivator.jiujiugk.main.fragment.FragmentConversationBase;
import com.mivator.jiujiugk.main.fragment.FragmentConversationEditReport;
import com.mivator.jiujiugk.main.fragment_2_0.Fragment_PatientInfo;
import com.mivator.jiujiugk.main.fragment_2_0.Fragment_null;
import com.mivator.jiujiugk.model.ModelMessageExtra;
import com.mivator.jiujiugk.model.ModelPatient;
import com.mivator.jiujiugk.rong.MyCameraInputProvider;
import com.mivator.jiujiugk.rong.MySendMessageListenerBase;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.provider.TakingPicturesActivity;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

//患者咨询信息

public class ActivityConsultationInfo extends ActivityBase implements ViewPager.OnPageChangeListener,View.OnClickListener {
    
    /***            变量             ***/
    private TextView mTV_patient_info,mtv_comm,mTV_consultation;
    private View mV_comm_point,mV_patient_info,mV_common,mV_consultation;
    private RelativeLayout mRL_common;
    private ViewPager mVP_com_info;
    
    
    /**
     * Tab number for changeFragment, from 1 to 3; it comes from the "target_fragment" extra and
     * defaults to 2, the patient chat.
     */
    private int mTargetFragment;// 默认显示哪一个
    private ModelPatient mPatient;
    /**
     * Both ids stay 0 when no patient extra is given; mExpert_id > 0 is the test used throughout
     * for "an expert is assigned".
     */
    private int mPatient_id,mExpert_id;
    private String mPatient_name,mExpert_name;
    /**
     * Assigned only by initViewPager and set to null when the profile tab is opened.
     */
    private FragmentConversationBase mF_consultation;
    /**
     * Kept in a field because onRequestPermissionsResult launches the camera screen through this
     * same provider.
     */
    private MyCameraInputProvider myCameraInputProvider;
    
    /**
     * 会话界面
     */
    private Fragment mFragment1;// 患者信息
    private FragmentManager mFragmentManager;
    /**
     * Created lazily on the first visit to tab 2 and set to null when tab 3 opens, so a later
     * return to tab 2 builds and adds a new fragment.
     */
    private FragmentConversationBase mFragment2;// 普通会话 或者 报告，所以要判断一下
    /**
     * Non-null only while the expert tab is the current one; MySendMessageListener relies on this
     * to decide whether to attach extra data.
     */
    private Fragment mFragment3;// 会诊会话（判断专家id  有没有）
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_info);
        // The listener reads the patient and expert fields only when a message is sent, so
        // registering it before initData fills them is fine.
        RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
        initData();
        initView();
        
        myCameraInputProvider = new MyCameraInputProvider(RongContext.getInstance());
        CommonMethod.initRongProvider(this, myCameraInputProvider);

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        RongIM.getInstance().setSendMessageListener(null);
        // The conversation row is selected only while tab 2 is current, so the task status is
        // updated only when the screen closes on the patient chat.
        if (mRL_common.isSelected() && mPatient != null) {
            // 干掉 小红点
            CommonMethod.updateTaskStatus(mPatient.getOrder_sn(), mContext);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // 会话信息
        mPatient = (ModelPatient) intent.getSerializableExtra("patient");
        // 医生id  专家id 等
        if (mPatient != null) {
            mPatient_id = mPatient.getPatient_id();
            mPatient_name = mPatient.getRealname();
            
            mExpert_id = mPatient.getExpert_id();
            mExpert_name = mPatient.getExpert_name();
        }
        // 显示哪个fragment
        mTargetFragment = intent.getIntExtra("target_fragment", 2);
        
        // 进入这个页面就 干掉小红点
        if (mPatient != null) {
            // Called on entry as well as in onDestroy, so the status is refreshed both when the
            // chat opens and when it closes.
            CommonMethod.updateTaskStatus(mPatient.getOrder_sn(), mContext);
        }
        cancelNotification();
        if (mPatient != null) {
            // Stored in a static field of ActivityConsultation so that list can tell which order
            // is being viewed when it refreshes its unread dots.
            ActivityConsultation.orderSn = mPatient.getOrder_sn();//进入这个页面，设置要查看的订单号，咨询列表刷新小红点使用
        }
    }
    
    private void initView() {
        mTV_patient_info = (TextView) findViewById(R.id.tv_patient_info);
        mRL_common = (RelativeLayout) findViewById(R.id.rl_common);
        mTV_consultation = (TextView) findViewById(R.id.tv_consultation);
        mtv_comm = (TextView) findViewById(R.id.tv_comm);
        mTV_patient_info.setOnClickListener(this);
        mRL_common.setOnClickListener(this);
        mTV_consultation.setOnClickListener(this);
        
        mV_comm_point = findViewById(R.id.v_comm_point);
        mV_patient_info = findViewById(R.id.v_patient_info);
        mV_common = findViewById(R.id.v_common);
        mV_consultation = findViewById(R.id.v_consultation);
        
        mVP_com_info = (ViewPager) findViewById(R.id.vp_com_info);
        
        // 第一个 fragment 为患者信息
        mFragmentManager = getSupportFragmentManager();
        // The profile fragment is declared in the layout and looked up here rather than created,
        // so tab 1 and the hide calls in tabs 2 and 3 expect it to exist.
        mFragment1 = mFragmentManager.findFragmentById(R.id.f_info);
        
        // 默认显示哪个页面
        changeFragment(mTargetFragment);
        
        
        // The expert tab is hidden when no expert is assigned. The tab visibility is set after
        // changeFragment, so a "target_fragment" of 3 without an expert still opens the empty
        // expert tab with only its title.
        if (mExpert_id > 0) {//如果有专家，显示专家会诊
            mTV_consultation.setVisibility(View.VISIBLE);
            mV_consultation.setVisibility(View.VISIBLE);
        } else {
            mTV_consultation.setVisibility(View.GONE);
            mV_consultation.setVisibility(View.GONE);
        }
    }

    /**
     * Takes a 0-based index, one less than the tab number used by changeFragment. The active tab
     * gets base_bg text and underline; the other two get black text and a white underline.
     */
    private void setViewBackground(int position) {
        switch (position) {
            case 0://患者资料
                mTV_patient_info.setTextColor(getResources().getColor(R.color.base_bg));
                mtv_comm.setTextColor(getResources().getColor(R.color.black));
                mTV_consultation.setTextColor(getResources().getColor(R.color.black));

                mV_patient_info.setBackgroundResource(R.color.base_bg);
                mV_common.setBackgroundResource(R.color.white);
                mV_consultation.setBackgroundResource(R.color.white);
                break;
            case 1://咨询信息
                mTV_patient_info.setTextColor(getResources().getColor(R.color.black));
                mtv_comm.setTextColor(getResources().getColor(R.color.base_bg));
                mTV_consultation.setTextColor(getResources().getColor(R.color.black));

                mV_patient_info.setBackgroundResource(R.color.white);
                mV_common.setBackgroundResource(R.color.base_bg);
                mV_consultation.setBackgroundResource(R.color.white);
                break;
            case 2://专家会诊
                mTV_patient_info.setTextColor(getResources().getColor(R.color.black));
                mtv_comm.setTextColor(getResources().getColor(R.color.black));
                mTV_consultation.setTextColor(getResources().getColor(R.color.base_bg));

                mV_patient_info.setBackgroundResource(R.color.white);
                mV_common.setBackgroundResource(R.color.white);
                mV_consultation.setBackgroundResource(R.color.base_bg);
                break;
            default:
                break;
        }
    }
    
    /**
     * Every case first checks the selected state of its own tab view, so tapping the current tab
     * does nothing. Those selected flags are the only record of which tab is showing. All fragment
     * changes for a switch go into a single transaction that is committed once.
     */
    private void changeFragment(int position) {
        switch (position) {
            case 1:// 患者信息
                if (!mTV_patient_info.isSelected()) {
                    mRL_common.setSelected(false);
                    mTV_consultation.setSelected(false);
                    mTV_patient_info.setSelected(true);
                    
                    FragmentTransaction tran = mFragmentManager.beginTransaction();
                    if (mFragment2 != null) {
                        tran.hide(mFragment2);
                    }
                    if (mFragment3 != null) {
                        tran.hide(mFragment3);
                    }
                    // 置空
                    mF_consultation = null;
                    // The hidden expert fragment stays in the manager; only the reference is
                    // dropped, so tab 3 creates a new one on its next visit.
                    mFragment3 = null;
                    tran.show(mFragment1);
                    tran.commit();
                    
                    // 显示电话，隐藏键盘
                    setTitleCenterText("患者资料");
                    setViewBackground(0);
                    // Tabs 1 and 2 both put a phone icon on the right of the title bar that calls
                    // CommonMethod.call with the patient id.
                    setTitleRightImage(R.drawable.icon_title_tel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonMethod.call(mContext, mPatient_id);
                        }
                    });
                    // Hides the soft keyboard a chat may have opened; getCurrentFocus can be null,
                    // which the check guards against.
                    InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                    if (getCurrentFocus() != null)
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                break;
            case 2:// 普通联系 或者 报告
                if (!mRL_common.isSelected()) {
                    mRL_common.setSelected(true);
                    mTV_consultation.setSelected(false);
                    mTV_patient_info.setSelected(false);
                    FragmentTransaction tran = mFragmentManager.beginTransaction();
                    tran.hide(mFragment1);
                    if (mFragment3 != null) {
                        tran.hide(mFragment3);
                    }
                    mFragment3 = null;
                    if (mFragment2 == null) {
                        // With no expert the patient chat is a FragmentConversationEditReport;
                        // with an expert it is a plain FragmentConversationBase.
                        if (mExpert_id <= 0) {//如果没有专家
                            mFragment2 = new FragmentConversationEditReport();//新建报告界面
                        } else {
                            mFragment2 = new FragmentConversationBase();//新建普通沟通界面
                        }
                        mFragment2.setUri(Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                .appendQueryParameter("targetId", mPatient_id + "")
                                .appendQueryParameter("title", mPatient_name).build());
                        
                        tran.add(R.id.fragmentLayout1, mFragment2);
                    }
                    tran.show(mFragment2);
                    tran.commit();
                    
                    // Falls back to an empty title if the patient name is missing.
                    setTitleCenterText((mPatient_name == null ? "" : mPatient_name));
                    setViewBackground(1);
                    setTitleRightImage(R.drawable.icon_title_tel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonMethod.call(mContext, mPatient_id);
                        }
                    });
                }
                break;
            case 3:// 专家会诊
                if (!mTV_consultation.isSelected()) {
                    mRL_common.setSelected(false);
                    mTV_consultation.setSelected(true);
                    mTV_patient_info.setSelected(false);
                    FragmentTransaction tran = mFragmentManager.beginTransaction();
                    tran.hide(mFragment1);
                    if (mFragment2 != null) {
                        tran.hide(mFragment2);
                    }
                    // Mirrors tab 1's handling of mFragment3: the patient chat is only hidden, and
                    // a new one is added on the next visit to tab 2.
                    mFragment2 = null;
                    if (mFragment3 == null) {
                        // Without an expert nothing is added, so the container shows no fragment
                        // and only the "专家会诊" title is set.
                        if (mExpert_id > 0) {
                            // 创建
                            mFragment3 = new FragmentConversationBase();
                            ((ConversationFragment) mFragment3).setUri(Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                                    .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                    .appendQueryParameter("targetId", mExpert_id + "")
                                    .appendQueryParameter("title", mExpert_name).build());
                            tran.add(R.id.fragmentLayout1, mFragment3);
                        }
                    }
                    if (mFragment3 != null) {
                        tran.show(mFragment3);
                        setTitleCenterText((mExpert_name == null ? "专家会诊" : mExpert_name));
                    } else {
                        setTitleCenterText("专家会诊");
                    }
                    setViewBackground(2);
                    // Clears the right-hand title action, so the phone icon from tabs 1 and 2 does
                    // not stay on the expert tab.
                    setTitleRightText("", null);
                    tran.commit();
                }
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        // Maps the three tab views to tab numbers: profile to 1, conversation row to 2, expert to
        // 3.
        switch (v.getId()) {
            case R.id.tv_patient_info:
                changeFragment(1);
                break;
            case R.id.tv_consultation:
                changeFragment(3);
                break;
            case R.id.rl_common:
                changeFragment(2);
                break;
        }
        
    }
    
    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
    }
    
    /**
     * Builds the same three screens as ViewPager pages instead of container fragments. Pages are
     * 0-based, so tab n is page n-1.
     */
    private void initViewPager() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        // 患者信息
        Bundle bundle = new Bundle();
        // Passes the raw intent extra straight to the profile fragment instead of reusing the
        // parsed mPatient.
        bundle.putSerializable("patient", getIntent().getSerializableExtra("patient"));
        Fragment_PatientInfo f_info = new Fragment_PatientInfo();
        f_info.setArguments(bundle);

        // 会话信息
        FragmentConversationBase f_comm;//普通的/
        if (mExpert_id <= 0){
            f_comm = new FragmentConversationEditReport();//新建报告界面
        } else
            f_comm = new FragmentConversationBase();//新建普通沟通界面

        f_comm.setUri(Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                .appendQueryParameter("targetId", mPatient_id + "")
                .appendQueryParameter("title", mPatient_name).build());
        
        fragments.add(f_info);// 患者信息的view
        fragments.add(f_comm);// 普通会话的view
        // A third page is always added, either the expert chat or a placeholder saying expert
        // consultation is not enabled. This keeps page 2 as the expert slot whether or not an
        // expert exists.
        if (mExpert_id > 0) {// 添加 专家会诊的会话
            mF_consultation = new FragmentConversationBase();
            mF_consultation.setUri(Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                    .appendQueryParameter("targetId", mExpert_id + "")
                    .appendQueryParameter("title", mExpert_name).build());
            fragments.add(mF_consultation);
        } else {
            // 添加空的view
            Fragment_null fragment_null = new Fragment_null();
            fragment_null.setContentText("未开启专家会诊");
            fragments.add(fragment_null);
        }
        
        mVP_com_info.setAdapter(new Adapter_FragmentViewPager(getSupportFragmentManager(), fragments));
        mVP_com_info.addOnPageChangeListener(this);
        // Converts the tab number to a page index; the default target 2 opens page 1, the patient
        // chat.
        mVP_com_info.setCurrentItem(mTargetFragment - 1);
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
    
    /**
     * Page positions match setViewBackground's 0-based indices. Selecting the chat page also hides
     * the mV_comm_point dot.
     */
    @Override
    public void onPageSelected(int position) {
        //当前页面选中后调用
        switch (position) {
            case 0:
                setTitleCenterText("患者资料");
                setViewBackground(0);
                setTitleRightText("", null);
                break;
            case 1:
                // Unlike changeFragment's tab 2, this falls back to "咨询消息" rather than an empty
                // title when the patient name is missing.
                setTitleCenterText((mPatient_name == null ? "咨询消息" : mPatient_name));
                setViewBackground(1);
                setTitleRightImage(R.drawable.icon_title_tel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonMethod.call(mContext, mPatient_id);
                    }
                });
                mV_comm_point.setVisibility(View.INVISIBLE);
                break;
            case 2:
                setTitleCenterText((mExpert_name == null ? "专家会诊" : mExpert_name));
                setViewBackground(2);
                setTitleRightText("", null);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 1:
                // Only the first permission and result are checked. The camera screen opens only
                // when request code 1 reports CAMERA as granted, and it is started through the
                // provider with request code 24.
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.CAMERA)&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent();
                    intent.setClass(this, TakingPicturesActivity.class);
                    myCameraInputProvider.startActivityForResult(intent,24);
                }
                break;

        }
    }

    /**
     * Supplies the extra payload attached to outgoing messages.
     */
    class MySendMessageListener extends MySendMessageListenerBase{

        @Override
        protected String getExtra() {
            String extra = null;
            // A JSON extra is sent only while the expert chat exists. It holds the patient, the
            // logged-in user from CommonField.user and the expert. In every other case the extra
            // is null.
            if (mFragment3 != null) {//如果有专家，为扩展信息赋值
                extra = new Gson().toJson(new ModelMessageExtra(0,mPatient_id,mPatient_name,
                        CommonField.user.getUser_id(),CommonField.user.getRealname(),mExpert_id,mExpert_name));
            }
            return extra;
        }
    }
}
