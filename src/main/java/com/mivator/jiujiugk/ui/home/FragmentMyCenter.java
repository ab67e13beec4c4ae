/*
 * Builds the user's personal-center screen: a header with avatar, name, hospital and department, a
 * certification badge, shortcut entries that open other activities, and a menu list whose rows
 * dispatch by id. Profile data comes from the shared CommonField.user. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, refreshes header fields when other screens
 * change them. On each resume, loadCerti asks the server for the certification state and redraws
 * the badge through checkAuth. Values that a host pushes in (top background, income entry, mall
 * entry) are kept in fields, so they take effect whether they arrive before or after the view
 * exists.
 */
package com.mivator.jiujiugk.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelOtherUser;
import com.mivator.jiujiugk.common.AppBarStateChangeListener;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.OnNetworkConnected;
import com.mivator.jiujiugk.common.SPUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityUserInfo;
import com.mivator.jiujiugk.ui.common.BaseFragment;
import com.mivator.jiujiugk.ui.integral_mall.ActivityIntegralMall;
import com.mivator.jiujiugk.ui.user.ActivityFeedback;
import com.mivator.jiujiugk.ui.user.ActivityHistoryConsultation;
import com.mivator.jiujiugk.ui.user.ActivityInvitation;
import com.mivator.jiujiugk.ui.user.ActivityLocalScanResult;
import com.mivator.jiujiugk.ui.user.ActivityMyIncome;
import com.mivator.jiujiugk.ui.user.ActivityMyTicket;
import com.mivator.jiujiugk.ui.user.ActivityOpenPatientComm;
import com.mivator.jiujiugk.ui.user.ActivityOrderForPay;
import com.mivator.jiujiugk.ui.user.ActivityPhysicianAuthenticate;
import com.mivator.jiujiugk.ui.user.ActivityScanCode;
import com.mivator.jiujiugk.ui.user.ActivitySetCharge;
import com.mivator.jiujiugk.ui.user.ActivitySetUserBaseInfo;
import com.mivator.jiujiugk.ui.user.ActivitySetUserSystemSet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyCenter extends BaseFragment implements View.OnClickListener {

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvHospital;
    private TextView tvDepartment;
    private Toolbar mToolbar;

    private Context mContext;

    private ArrayList<ModelMyMenu> myMenus;
    private AdapterMyCenter mAdapterMenu;
    private MyBroadcastReceiver mReceiver;

    private LinearLayout mllAuthState;
    private ImageView mivAuthState;
    private ImageView mivAuthArrow;
    private TextView mtvAuthState;
    /**
     * Null means setMyIncomeShow has not been called yet. In that case initView leaves the income
     * entry at its layout default.
     */
    private Boolean isShowMyIncome ;
    private LinearLayout mllMyIncome;
    /**
     * Kept so that initView can load a URL that setTopBg received before the view was created.
     */
    private String mTopBgUrl;
    private ImageView mivTopBg;

    private boolean isShowShangCheng = false;//默认不显示

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver lives from onCreate to onDestroy, not with the view. Its handlers touch
        // view fields that are only assigned in initView.
        mReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mivator.jiujiugk.change_user_name");
        intentFilter.addAction("com.mivator.jiujiugk.change_avatar");
        intentFilter.addAction("com.mivator.jiujiugk.change_department_title");
        intentFilter.addAction("com.mivator.jiujiugk.change_job_title");
        intentFilter.addAction("com.mivator.jiujiugk.loaded_userinfo");
        intentFilter.addAction("com.mivator.jiujiugk.change_hospital");
        // All six actions are registered, but change_job_title has no case in MyBroadcastReceiver,
        // so that broadcast changes nothing.
        getContext().registerReceiver(mReceiver,intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be set before initView runs, because AdapterMyCenter's constructor and the image
        // loaders read mContext.
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_my_center, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the certification screen re-checks the state.
        loadCerti();
    }

    private void initView(View view) {
        view.findViewById(R.id.ll_scan).setOnClickListener(this);
        view.findViewById(R.id.ll_local_scan_result).setOnClickListener(this);
        view.findViewById(R.id.ll_my_income).setOnClickListener(this);
        view.findViewById(R.id.ll_my_center).setOnClickListener(this);
        view.findViewById(R.id.ll_for_paid).setOnClickListener(this);
        view.findViewById(R.id.ll_my_ticket).setOnClickListener(this);
        view.findViewById(R.id.btn_setting).setOnClickListener(this);
        view.findViewById(R.id.btn_setting1).setOnClickListener(this);
        //主页背景
        mivTopBg = (ImageView) view.findViewById(R.id.iv_top_bg);
        // With no URL stored yet, the image declared in the layout stays until setTopBg is called.
        if(!TextUtils.isEmpty(mTopBgUrl))
            GlideImageLoader.getInstance().displayImage(mContext, mTopBgUrl, R.mipmap.bg_my_center, mivTopBg);

        //我的收入
        mllMyIncome = (LinearLayout) view.findViewById(R.id.ll_my_income);
        if (isShowMyIncome != null) showMyIncome();
        //用户认证状态容器
        mllAuthState = (LinearLayout) view.findViewById(R.id.ll_auth_status);
        // Hidden until checkAuth below picks a state. It stays hidden when there is no user.
        mllAuthState.setVisibility(View.GONE);
        //用户认证状态图标
        mivAuthState = (ImageView) view.findViewById(R.id.iv_v);
        //用户认证箭头
        mivAuthArrow = (ImageView) view.findViewById(R.id.iv_auth_arrow);
        //用户认证状态字样
        mtvAuthState = (TextView) view.findViewById(R.id.tv_auth);
        mllAuthState.setOnClickListener(this);
        //用户头像
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        //用户名
        tvName = (TextView) view.findViewById(R.id.tv_name);
        //医院名称
        tvHospital = (TextView) view.findViewById(R.id.tv_hospital);
        //科室名称
        tvDepartment = (TextView) view.findViewById(R.id.tv_department);
        //Toolbar
        mToolbar = (Toolbar) view.findViewById(R.id.t_my);
        ivAvatar.setOnClickListener(this);
        if (CommonField.user != null) {
            //显示用户头像
            CommonMethod.showUserAvatar(mContext, ivAvatar);
            setUserInfo();
        }
        //显示认证图标
        checkAuth();
        // The list and adapter must exist before initMenuList, which attaches the adapter and
        // fills the list through setMenuData.
        myMenus = new ArrayList<>();
        mAdapterMenu = new AdapterMyCenter();
        initMenuList(view);
        // On API 23 and later, the title bar is pushed below the status bar by adding the status
        // bar height as its top margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View vTitle = view.findViewById(R.id.rl_title);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vTitle.getLayoutParams();
            lp.topMargin = CommonMethod.getStatusBarHeight(getContext());
            vTitle.setLayoutParams(lp);
        }
        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.abl_my);
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
            }

            @Override
            public void onOffsetChanging(AppBarLayout appBarLayout, int offset) {
                // Scale is the fraction of the app bar that has scrolled away. For example, with a
                // total range of 400, an offset of -100 gives 0.25 and the toolbar alpha becomes
                // 0.25. An offset of -60 gives 0.15, which is below 0.2, so the toolbar stays
                // fully transparent.
                float scale = Math.abs(((float) offset / appBarLayout.getTotalScrollRange()));
                if (scale < .2d) {
                    mToolbar.setAlpha(0f);
                } else {
                    mToolbar.setAlpha(scale);
                }
            }
        });
    }
    //控制收入显示
    public void setMyIncomeShow(boolean isShow){
        // Stored first, so a call made before the view exists is applied later by initView.
        isShowMyIncome = isShow;
        showMyIncome();
    }

    private void showMyIncome() {
        if(mllMyIncome != null){
            // Unboxing is only reached after isShowMyIncome has been assigned. setMyIncomeShow
            // sets it, and initView calls this only when it is non-null.
            if(isShowMyIncome){
                mllMyIncome.setVisibility(View.VISIBLE);
            }else{
                mllMyIncome.setVisibility(View.GONE);
            }
        }
    }

    //显示商城
    public void showShangCheng(boolean isShow){
        // Stored first, so setMenuData applies it when the list is built later. Before that,
        // mAdapterMenu is null and nothing else happens. This toggles the item at position 3 (积分商城),
        // the same slot setMenuData sets from this flag.
        isShowShangCheng = isShow;
        if(mAdapterMenu != null){
            if(isShow){
                // Index 3 exists here because mAdapterMenu is created in initView right before
                // initMenuList adds the seven items.
                myMenus.get(3).isShow = true;
                mAdapterMenu.notifyDataSetChanged();
            }else{
                myMenus.get(3).isShow = false;
                mAdapterMenu.notifyDataSetChanged();
            }
        }
    }

    private void setUserInfo() {
        if (CommonField.user != null) {
            if (tvName != null) {
                // Name fallback order: the real name, then the masked mobile, then the real name
                // again (empty or null). For example, a mobile of 13812345678 shows as
                // 138****5678. substring(7) needs a mobile of at least seven characters.
                if (!TextUtils.isEmpty(CommonField.user.getRealname())) {
                    tvName.setText(CommonField.user.getRealname());
                } else if (!TextUtils.isEmpty(CommonField.user.getMobile())) {
                    String m = CommonField.user.getMobile();
                    tvName.setText(m.substring(0, 3) + "****" + m.substring(7));
                } else {
                    tvName.setText(CommonField.user.getRealname());
                }
            }
            // The null checks let this run from the receiver before initView has found the views.
            if (tvDepartment != null) {
                tvDepartment.setText(CommonField.user.getHospital_department_title());
            }
            if (tvHospital != null) {
                tvHospital.setText(CommonField.user.getHospital_title());
            }
        }
    }

    private void initMenuList(final View view) {
        ListView lvMenu = (ListView) view.findViewById(R.id.lv_my_center);
        lvMenu.setFocusable(false);
        lvMenu.setAdapter(mAdapterMenu);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes myMenus directly, because hidden rows are still list rows whose
                // content is GONE. The switch uses menu.id, not the position: position 1 holds id
                // 8.
                ModelMyMenu menu = myMenus.get(position);
                switch (menu.id) {
                    case 1://出诊记录
                        ActivityHistoryConsultation.startActivityHistoryConsultation(mContext, 0);
                        break;
                    case 3://收费设置
                        startActivity(new Intent(mContext, ActivitySetCharge.class));
                        break;
                    case 4://积分商城
                        startActivity(new Intent(mContext, ActivityIntegralMall.class));
                        break;
                    case 5://邀请好友
                        startActivity(new Intent(mContext,ActivityInvitation.class));
                        break;
                    case 6://意见反馈
                        startActivity(new Intent(mContext, ActivityFeedback.class));
                        break;
                    case 7://设置
                        startActivity(new Intent(mContext, ActivitySetUserSystemSet.class));
                        break;
                    case 8://开启患者咨询
                        startActivity(new Intent(mContext, ActivityOpenPatientComm.class));
                        break;
                    default:
                        break;
                }
            }
        });
        setMenuData();
    }

    private void setMenuData() {
        // The three arrays are parallel and must keep the same length and order. The ids are not
        // in position order, and position 3 is id 4, the one showShangCheng toggles.
        String[] titles = {"出诊记录", "开启患者咨询", "收费设置", "积分商城", "邀请好友", "意见反馈", "设置"};
        Integer[] ids = {1, 8, 3, 4, 5, 6, 7};
        Integer[] imgSrcs = {
                R.mipmap.ic_my_chuzhen,
                R.drawable.ic_open_patient_comm,
                R.mipmap.ic_my_shoufei,
                R.mipmap.ic_my_shangcheng,
                R.mipmap.ic_my_yaoqing,
                R.mipmap.ic_my_fankui,
                R.mipmap.ic_my_shezhi
        };
        for (int i = 0; i < titles.length; i++) {
            ModelMyMenu menu = new ModelMyMenu();
            menu.id = ids[i];
            menu.imgSrc = imgSrcs[i];
            menu.title = titles[i];
            // Every item is shown except position 3 (积分商城), which then follows isShowShangCheng.
            menu.isShow = i != 3;
            myMenus.add(menu);
        }
        myMenus.get(3).isShow = isShowShangCheng;

        // The list was empty when the adapter was attached, so the ListView must be told the rows
        // now exist.
        mAdapterMenu.notifyDataSetChanged();
    }


    /**
     * Public and called from initView and from the loadCerti callback. The view null checks make
     * it a no-op before initView. Any certi_id outside 0 to 3 hides the badge.
     */
    public void checkAuth() {
        if(mllAuthState != null && mivAuthState != null && mtvAuthState != null){
            if (CommonField.user != null) {
                // Made visible first, so a later state can undo the GONE that state 3 sets on the
                // icon and arrow.
                mivAuthState.setVisibility(View.VISIBLE);
                mivAuthArrow.setVisibility(View.VISIBLE);
                switch (CommonField.user.getCerti_id()) {
                    case 0://未认证
                        mllAuthState.setVisibility(View.VISIBLE);
                        mivAuthState.setImageResource(R.mipmap.ic_weirenzhneg);
                        mivAuthArrow.setImageResource(R.mipmap.ic_arrow_red);
                        mtvAuthState.setText("未认证");
                        mtvAuthState.setTextColor(CommonMethod.getColor(mContext, R.color.red));
                        break;
                    case 1://认证成功
                        mllAuthState.setVisibility(View.VISIBLE);
                        mivAuthState.setImageResource(R.mipmap.ic_yirenzhneg);
                        mivAuthArrow.setImageResource(R.mipmap.ic_arrow_orange);
                        mtvAuthState.setText("已认证");
                        mtvAuthState.setTextColor(CommonMethod.getColor(mContext, R.color.orange));
                        break;
                    case 2://认证失败
                        mllAuthState.setVisibility(View.VISIBLE);
                        mivAuthState.setImageResource(R.mipmap.ic_weirenzhneg);
                        mivAuthArrow.setImageResource(R.mipmap.ic_arrow_red);
                        mtvAuthState.setText("认证失败");
                        mtvAuthState.setTextColor(CommonMethod.getColor(mContext, R.color.red));
                        break;
                    case 3://认证中
                        mllAuthState.setVisibility(View.VISIBLE);
                        mivAuthState.setVisibility(View.GONE);
                        mivAuthArrow.setVisibility(View.GONE);
                        mtvAuthState.setText("认证中...");
                        mtvAuthState.setTextColor(CommonMethod.getColor(mContext, R.color.color_text_gray));
                        break;
                    default:
                        mllAuthState.setVisibility(View.GONE);
                        break;
                }
            } else {
                mllAuthState.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting:
            case R.id.btn_setting1:
            case R.id.iv_avatar:
                //个人信息设置
                startActivity(new Intent(mContext, ActivitySetUserBaseInfo.class));
                break;
            case R.id.ll_auth_status:
                //医生认证
                startActivity(new Intent(mContext, ActivityPhysicianAuthenticate.class));
                break;
            case R.id.ll_for_paid:
                //待付款
                startActivity(new Intent(mContext, ActivityOrderForPay.class));
                break;
            case R.id.ll_scan:
                ActivityScanCode.startActivityScanCode(getContext(), 0, 0);
                break;
            case R.id.ll_local_scan_result:
                startActivity(new Intent(getContext(),ActivityLocalScanResult.class));
                break;
            case R.id.ll_my_center:
                // Without a logged-in user there is no profile to open, so the tap does nothing.
                if (CommonField.user == null) break;
                ModelOtherUser user = new ModelOtherUser(
                        CommonField.user.getUser_id(),
                        CommonField.user.getCerti_id(),
                        CommonField.user.getRealname(),
                        CommonField.user.getAvatar(),
                        CommonField.user.getJob_title());
                ActivityUserInfo.startActivityUserInfo(mContext, user, v);
                break;
            case R.id.ll_my_income:
                // The income screen opens only when checkUserAuth returns true.
                if(CommonMethod.checkUserAuth(mContext,true)){
                    startActivity(new Intent(getContext(), ActivityMyIncome.class));
                }
                break;
            case R.id.ll_my_ticket:
                startActivity(new Intent(getContext(), ActivityMyTicket.class));
                break;
        }
    }

    @OnNetworkConnected
    private void loadCerti() {
        // The request is skipped when there is no user or once certi_id is 1. Every other state,
        // including pending, is polled on each resume.
        if (CommonField.user != null && CommonField.user.getCerti_id() != 1 ) { //未认证成功时，每次进入界面请求一次认证状态
            new SimpleTextRequest().execute("certi/return", null, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    try {
                        JSONObject data = new JSONObject(result);
                        // getInt throws JSONException if "certi" is missing or not a number. The
                        // catch below then leaves the user, the stored preference and the badge
                        // unchanged.
                        int state = data.getInt("certi");
                        CommonField.user.setCerti_id(state);

                        // The context is null once the fragment is detached. The new state is then
                        // kept only in memory. checkAuth still runs, because it checks its own
                        // views.
                        if (FragmentMyCenter.this.getContext() != null && SPUtils.getSP(FragmentMyCenter.this.getContext()) != null) {
                            SPUtils.getSP(FragmentMyCenter.this.getContext()).edit().putInt("user_cerit_id", state).apply();
                        }

                        checkAuth();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * One menu row. imgSrc is a drawable or mipmap resource id. isShow controls whether the row's
     * content is drawn.
     */
    private class ModelMyMenu {
        int id;
        String title;
        int imgSrc;
        boolean isShow;
    }

    private class AdapterMyCenter extends BaseAdapter {
        private LayoutInflater mInflater;

        public AdapterMyCenter() {
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView can query the adapter safely.
            return myMenus == null ? 0 : myMenus.size();
        }

        @Override
        public Object getItem(int position) {
            return myMenus == null ? null : myMenus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_my_menu, parent, false);
                holder = new ViewHolder();
                holder.ivMenu = (ImageView) convertView.findViewById(R.id.iv_menu);
                holder.tvMenu = (TextView) convertView.findViewById(R.id.tv_menu);
                holder.llMenu = (LinearLayout) convertView.findViewById(R.id.ll_menu);
                holder.vMenu = convertView.findViewById(R.id.v_menu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ModelMyMenu menu = myMenus.get(position);
            // Hidden rows are not removed. Their inner layout is set GONE, so list positions still
            // match myMenus indexes for the click handler. An id of -1 is also treated as hidden.
            if (menu == null || menu.id == -1 || !menu.isShow) {
                holder.llMenu.setVisibility(View.GONE);
            } else {
                holder.llMenu.setVisibility(View.VISIBLE);
                holder.ivMenu.setImageResource(menu.imgSrc);
                holder.tvMenu.setText(menu.title);
            }
            // The row's extra view is hidden for every item.
            holder.vMenu.setVisibility(View.GONE);
            return convertView;
        }

        private class ViewHolder {
            ImageView ivMenu;
            LinearLayout llMenu;
            TextView tvMenu;
            View vMenu;
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An action without a case here, such as change_job_title, falls through and does
            // nothing.
            switch (intent.getAction()) {
                case "com.mivator.jiujiugk.change_avatar": //修改了头像
                    CommonMethod.showUserAvatar(mContext, ivAvatar);
                    break;
                case "com.mivator.jiujiugk.change_user_name": //修改了姓名
                    // This sets the real name directly, without the masked-mobile fallback that
                    // setUserInfo applies when the name is empty.
                    tvName.setText(CommonField.user.getRealname());
                    break;
                case "com.mivator.jiujiugk.change_department_title": //修改了科室名称
                    tvDepartment.setText(CommonField.user.getHospital_department_title());
                    break;
                case "com.mivator.jiujiugk.change_hospital": //修改了医院名称
                    tvHospital.setText(CommonField.user.getHospital_title());
                    break;
                case "com.mivator.jiujiugk.loaded_userinfo": //加载了用户信息
                    // Refreshes name, department and hospital together, using the same fallbacks
                    // as the first bind.
                    setUserInfo();
                    break;
            }
        }
    }

    /**
     * The URL is stored even when the view does not exist yet, so initView can load it later. An
     * empty URL loads the bundled default background instead.
     */
    public void setTopBg(String imgUrl ) {
        mTopBgUrl = imgUrl;
        if(mivTopBg != null ){
            if(!TextUtils.isEmpty(imgUrl)){
                GlideImageLoader.getInstance().displayImage(mContext,imgUrl,R.mipmap.bg_my_center,mivTopBg);
            }else{
                GlideImageLoader.getInstance().displayImage(mContext,R.mipmap.bg_my_center,R.mipmap.bg_my_center,mivTopBg);
            }
        }
    }
}
