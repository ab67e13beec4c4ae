/*
 * Shows the signed-in doctor's profile header (avatar, name, job title, certification badge) above
 * a fixed list of rows that open other screens or start a share. Profile values come from the
 * shared CommonField.user. While the view exists, a broadcast receiver redraws the avatar, name or
 * job title when other screens announce a change. On each resume the certification status is
 * fetched from the server with a 3DES-encrypted request; a changed value is written back to
 * CommonField.user and shared preferences, then applied to the badge through a Handler.
 */
package com.mivator.jiujiugk.main.fragment_2_0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyTextHttpResponseHandler;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.ActivityHistoryConsultation;
import com.mivator.jiujiugk.main.ActivityMain;
import com.mivator.jiujiugk.main.ActivityPhysicianAuthenticate;
import com.mivator.jiujiugk.main.ActivityQuickReply;
import com.mivator.jiujiugk.main.ActivitySetCharge;
import com.mivator.jiujiugk.main.ActivitySetSignature;
import com.mivator.jiujiugk.main.ActivitySetUserBaseInfo;
import com.mivator.jiujiugk.main.ActivitySetUserSystemSet;
import com.mivator.jiujiugk.main.ActivityUserCenter;
import com.mivator.jiujiugk.main.BroadcastRecieverNetState;
import com.mivator.jiujiugk.main.activity.ActivityHelpCenter;
import com.mivator.jiujiugk.main.activity.Activity_CallPhone;
import com.mivator.jiujiugk.main.activity.Activity_Feedback;
import com.mivator.jiujiugk.main.activity.Activity_PolyvList;
import com.mivator.jiujiugk.main.fragment.FragmentMyBase;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.model.ModelShare;
import com.mivator.jiujiugk.view.common.ForbidScrollRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */

public class Fragment_MyCenter extends FragmentMyBase {
    /**
     * Header views are assigned in initView and later updated by the broadcast receiver,
     * changeUserStatus and the Handler, so any of those that run before initView would find them
     * null.
     */
    private ImageView mIV_avatar, miv_auth;
    private TextView mTV_name, mTV_job, mTV_auth;

    /**
     * Created and registered in onCreateView and unregistered in onDestroyView, so the receiver is
     * live only while this fragment has a view.
     */
    private MyBroadcastReceiver mBroadcastReceiver;

    /**
     * Each label is both the text shown on a row and the key that onClick switches on, so editing
     * a label changes what the row displays and which branch it triggers.
     */
    private final String FUNCTION_00 = "原用户中心";
    private final String FUNCTION_01 = "医师认证";
    private final String FUNCTION_02 = "收费设置";
    private final String FUNCTION_03 = "个人信息";
    private final String FUNCTION_04 = "帮助中心";
    private final String FUNCTION_05 = "出诊记录";
    private final String FUNCTION_06 = "设置签名";
    private final String FUNCTION_07 = "快捷回复";
    private final String FUNCTION_08 = "分享";
    private final String FUNCTION_09 = "设置";
    private final String FUNCTION_10 = "退出";
    private final String FUNCTION_11 = "意见反馈";
    private final String FUNCTION_12 = "保利威视视频";
    private final String FUNCTION_13 = "原首页";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_center, null);
        initView(view);
        // The receiver subscribes to three actions: avatar, user name and job title changes.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.change_avatar");
        filter.addAction("com.mivator.jiujiugk.change_user_name");
        filter.addAction("com.mivator.jiujiugk.change_job_title");
        // Registered on the host activity, so the matching unregister must also use getActivity()
        // or it throws IllegalArgumentException for an unknown receiver.
        getActivity().registerReceiver(mBroadcastReceiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResume() {
        // The status is checked on every resume, not only on creation, so a status changed
        // elsewhere shows up when this fragment becomes visible again.
        super.onResume();
        //判断医生认证状态是否有变化
        checkUserAuthen();
    }

    /**
     * Fills the header from CommonField.user and builds the function list; it must run before
     * anything that touches the header views.
     */
    private void initView(View view) {
        mIV_avatar = (ImageView) view.findViewById(R.id.iv_mcent_avatar);

        if (!BroadcastRecieverNetState.isNetConnect) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(
                    CommonMethod.getUserAvatarPath(getContext())), mIV_avatar);
        } else {
            ImageLoader.getInstance().displayImage(CommonField.user.getAvatar(), mIV_avatar);
        }
        miv_auth = (ImageView) view.findViewById(R.id.iv_mcent_auth);
        mTV_name = (TextView) view.findViewById(R.id.tv_mcent_name);
        mTV_job = (TextView) view.findViewById(R.id.tv_mcent_job);
        mTV_auth = (TextView) view.findViewById(R.id.tv_mcent_auth);
        mTV_name.setText(CommonField.user.getRealname());
        mTV_job.setText(CommonField.user.getJob_title());
        // Draws the badge from the locally known status first; checkUserAuthen in onResume may
        // replace it once the server answers.
        int certi = CommonField.user.getCerti_id();
        changeUserStatus(certi);
        ForbidScrollRecyclerView mRV_list = (ForbidScrollRecyclerView) view.findViewById(R.id.rv_mcenter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRV_list.setLayoutManager(manager);
        // Rows appear in the order getFunctions adds them, and the adapter holds this list for the
        // life of the view.
        ArrayList<ModelFunction> functions = getFunctions();
        AdapterMycenter adapter = new AdapterMycenter(getContext(), functions);
        mRV_list.setAdapter(adapter);
        // The list is made non-focusable so it does not take focus when the layout is shown.
        mRV_list.setFocusable(false);
    }

    /**
     * The avatar action carries its new URL in the "img_url" extra. The name and job actions carry
     * no data and re-read CommonField.user, so the sender must update that object before
     * broadcasting.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the three registered ones are ignored, since no case matches
            // them.
            switch (intent.getAction()) {
                case "com.mivator.jiujiugk.change_avatar":
                    ImageLoader.getInstance().displayImage(intent.getStringExtra("img_url"), mIV_avatar);
                    break;
                case "com.mivator.jiujiugk.change_user_name":
                    mTV_name.setText(CommonField.user.getRealname());
                    break;
                case "com.mivator.jiujiugk.change_job_title":
                    mTV_job.setText(CommonField.user.getJob_title());
                    break;
            }
        }
    }

    /**
     * Maps a status code to the badge icon, text and colour: 0 is unauthenticated, 1
     * authenticated, 2 failed, 3 pending. Any other value leaves the views as they were, so a
     * stale badge can remain.
     */
    private void changeUserStatus(int certi) {
        if (certi == 0) {
            miv_auth.setImageResource(R.mipmap.ic_unauth);
            mTV_auth.setText("未认证");
            mTV_auth.setTextColor(getResources().getColor(R.color.text_grey));
        } else if (certi == 1) {
            miv_auth.setImageResource(R.mipmap.ic_authed);
            mTV_auth.setText("已认证");
            mTV_auth.setTextColor(getResources().getColor(R.color.base_orange));
        } else if (certi == 2) {
            miv_auth.setImageResource(R.mipmap.ic_unauth);
            mTV_auth.setText("认证失败");
            mTV_auth.setTextColor(getResources().getColor(R.color.text_grey));
        } else if (certi == 3) {
            miv_auth.setImageResource(R.mipmap.ic_unauth);
            mTV_auth.setText("认证中...");
            mTV_auth.setTextColor(getResources().getColor(R.color.base_orange));
        }
    }

    /**
     * Created when the fragment is constructed, so it is bound to that thread's Looper, normally
     * the main thread. The network callback posts here so changeUserStatus touches the views on
     * that thread. Only what == 0 is handled, with the status code in arg1.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                changeUserStatus(msg.arg1);
            }
        }

    };


    /**
     * Builds the rows in display order, pairing a drawable resource with one of the labels. Only
     * the eight labels added here can appear, and so only their onClick branches can be reached
     * from a tap.
     */
    private ArrayList<ModelFunction> getFunctions() {
        final int IMG_01 = R.drawable.icon_plus;
        final int IMG_02 = R.drawable.icon_user_01;
        final int IMG_03 = R.drawable.icon_user_03;
        final int IMG_04 = R.drawable.icon_user_04;
        final int IMG_05 = R.drawable.icon_user_05;
        final int IMG_08 = R.drawable.icon_user_08;
        final int IMG_09 = R.drawable.icon_user_02;
        final int IMG_11 = R.drawable.icon_user_11;
        // Adding, removing or reordering entries here changes the rows on screen; the last entry
        // added is the one drawn without a divider.
        ArrayList<ModelFunction> functions = new ArrayList<>();

        functions.add(new ModelFunction(IMG_01, FUNCTION_01));
        functions.add(new ModelFunction(IMG_03, FUNCTION_03));
        functions.add(new ModelFunction(IMG_02, FUNCTION_02));
        functions.add(new ModelFunction(IMG_05, FUNCTION_05));
        functions.add(new ModelFunction(IMG_11, FUNCTION_11));
        functions.add(new ModelFunction(IMG_04, FUNCTION_04));
        functions.add(new ModelFunction(IMG_08, FUNCTION_08));
        functions.add(new ModelFunction(IMG_09, FUNCTION_09));
        return functions;
    }

    /**
     * The adapter is its own click listener. Every row's container shares this one instance, which
     * tells rows apart only by the label text inside the clicked view.
     */
    private class AdapterMycenter extends RecyclerView.Adapter<AdapterMycenter.MyViewHodler> implements View.OnClickListener {
        private LayoutInflater mInflater;
        private ArrayList<ModelFunction> mList;

        public AdapterMycenter(Context context, ArrayList<ModelFunction> list) {
            mList = list;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public MyViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_my_center, parent, false);
            return new MyViewHodler(view);
        }

        @Override
        public void onBindViewHolder(MyViewHodler holder, int position) {
            ModelFunction function = mList.get(position);
            holder.iv_img.setImageResource(function.getImgSrc());
            holder.tv_text.setText(function.getFuncName());
            // Hides the divider under the final row. With eight rows, position 7 gets INVISIBLE,
            // which keeps the row's height, and positions 0 to 6 stay VISIBLE. The else branch is
            // needed because recycled holders keep their old visibility.
            if (position == mList.size() - 1) {
                holder.v_line.setVisibility(View.INVISIBLE);
            } else {
                holder.v_line.setVisibility(View.VISIBLE);
            }
            // The listener is set on ll_func, so the clicked view passed to onClick is that
            // container, and the label TextView is looked up inside it.
            holder.ll_func.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        public class MyViewHodler extends RecyclerView.ViewHolder {
            private ImageView iv_img;
            private TextView tv_text;
            private LinearLayout ll_func;
            private View v_line;

            public MyViewHodler(View itemView) {
                super(itemView);

                iv_img = (ImageView) itemView.findViewById(R.id.iv_cent_item);
                tv_text = (TextView) itemView.findViewById(R.id.tv_cent_item);
                ll_func = (LinearLayout) itemView.findViewById(R.id.ll_cent_item);
                v_line = itemView.findViewById(R.id.v_cent_line);
            }
        }

        /**
         * Routes a tap by comparing the row's current label with the FUNCTION constants. A label
         * that matches no case does nothing; the share label starts a network request instead of
         * opening a screen.
         */
        @Override
        public void onClick(View v) {
            // The cast assumes the clicked view contains a TextView with id tv_cent_item, which is
            // true for the ll_func container in item_my_center.
            TextView textView = (TextView) v.findViewById(R.id.tv_cent_item);
            String text = textView.getText().toString();
            switch (text) {
                case FUNCTION_01:
                    startActivity(new Intent(mContext, ActivityPhysicianAuthenticate.class));
                    break;
                case FUNCTION_02:
                    startActivity(new Intent(mContext, ActivitySetCharge.class));
                    break;
                case FUNCTION_03:
                    startActivity(new Intent(mContext, ActivitySetUserBaseInfo.class));
                    break;
                case FUNCTION_04:
                    CommonMethod.umengStatistics(mContext, " click_help_center", null);
                    startActivity(new Intent(mContext, ActivityHelpCenter.class));
                    break;
                case FUNCTION_05:
                    startActivity(new Intent(mContext, ActivityHistoryConsultation.class));
                    break;
                case FUNCTION_06:
                    startActivity(new Intent(mContext, ActivitySetSignature.class));
                    break;
                case FUNCTION_07:
                    Intent intentQuickreply = new Intent(mContext, ActivityQuickReply.class);
                    // The "no_select" extra is set to 1 when opening this screen from here; its
                    // meaning is decided by the opened activity.
                    intentQuickreply.putExtra("no_select", 1);
                    startActivity(intentQuickreply);
                    break;
                case FUNCTION_08: {
                    //分享
                    share();
                }
                break;
                case FUNCTION_09:
                    startActivity(new Intent(mContext, ActivitySetUserSystemSet.class));
                    break;
                case FUNCTION_10:
                    break;

                case FUNCTION_00:
                    startActivity(new Intent(getContext(), ActivityUserCenter.class));
                    break;
                case FUNCTION_11:
                    startActivity(new Intent(mContext, Activity_Feedback.class));
                    break;
                case FUNCTION_12:
                    startActivity(new Intent(mContext, Activity_PolyvList.class));
                    break;
                case FUNCTION_13:
                    startActivity(new Intent(mContext, ActivityMain.class));
                    break;
                case "call":
                    startActivity(new Intent(mContext,Activity_CallPhone.class));
                    break;
            }
        }
    }

    /**
     * Asks the "share/info" endpoint for share content for the current user and hands it to
     * CommonMethod.share. Nothing happens on failure, since only the success callback is
     * implemented.
     */
    private void share() {
        String params = String.format("{\"user_id\":%d}", CommonField.user.getUser_id());
        new SimpleTextHttpResponse().excute("share/info", params, new SimpleTextHttpResponse.ISimpleResponseResult() {
            @Override
            public void resultSuceess(String data) {
                // The payload is parsed with Gson into ModelShare, whose url, title and img fields
                // become the share target, caption and image.
                ModelShare share = new Gson().fromJson(data, ModelShare.class);
                CommonMethod.share(getActivity(), share.url, share.title, share.img);
            }
        });
    }


    /**
     * 查询用户是否认证
     */
    private void checkUserAuthen() {

        if (CommonMethod.isNetworkConnections(getContext())) {
            String iv = CommonMethod.getKeyIV();
            // For a user id of 42 the plaintext is {"user_id":42}; it is encrypted in CBC mode
            // with the freshly generated IV, and the same IV is sent alongside so the server can
            // decrypt.
            String code = ThreeDESUtil.des3EncodeCBC(iv, "{\"user_id\":" + CommonField.user.getUser_id() + "}");
            Map<String, String> map = new HashMap<>();
            map.put("r", "certi/return");
            map.put("iv", iv);
            map.put("code", code);
            // The request carries three query parameters: the route "r", the IV and the ciphertext
            // "code". The response arrives asynchronously, possibly after the fragment has lost
            // its view.
            HttpUtil.get(map, new MyTextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    // The response wraps its own iv and code fields plus an error flag. Only error
                    // == 0 continues; any other value leaves the status unchanged and shows no
                    // message.
                    JsonEncode json = CommonMethod.getJsonEncode(responseString);
                    if (json.getError() == 0) {
                        // The reply is decrypted with the IV returned by the server, not with the
                        // one sent, and must decode to JSON holding an integer "certi". Otherwise
                        // JSONException is caught and only printed.
                        String result = ThreeDESUtil.des3DecodeCBC(json.getIv(), json.getCode());
                        try {
                            JSONObject obj = new JSONObject(result);
                            int certi_id = obj.getInt("certi");
                            // Work is done only when the status differs from the in-memory value.
                            // An unchanged status writes nothing and keeps the badge already drawn
                            // by initView.
                            if (certi_id != CommonField.user.getCerti_id()) {
                                CommonField.user.setCerti_id(certi_id);
                                // A fragment that has left its screen keeps only the in-memory state.
                                if (getContext() == null) return;

                                // Persists the new status under "user_cerit_id" in the
                                // "jiujiugk_shared" preferences file; commit() writes
                                // synchronously before returning.
                                SharedPreferences sp = getContext().getSharedPreferences("jiujiugk_shared", Context.MODE_PRIVATE);
                                sp.edit().putInt("user_cerit_id", certi_id).commit();

                                // The badge update goes through mHandler instead of being applied
                                // here, which puts the view change on the Handler's thread.
                                Message msg = new Message();
                                msg.what = 0;
                                msg.arg1 = certi_id;
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        } else {
            // Offline, no request is made and the badge is redrawn from the cached in-memory
            // status.
            changeUserStatus(CommonField.user.getCerti_id());
        }
    }


    /**
     * Holds one row's drawable resource id and label text. The adapter reads both when binding,
     * and the label doubles as the click key.
     */
    private class ModelFunction {
        int imgSrc;
        String funcName;

        public ModelFunction() {
        }

        public ModelFunction(int imgSrc, String funcName) {
            this.imgSrc = imgSrc;
            this.funcName = funcName;
        }

        public int getImgSrc() {
            return imgSrc;
        }

        public void setImgSrc(int imgSrc) {
            this.imgSrc = imgSrc;
        }

        public String getFuncName() {
            return funcName;
        }

        public void setFuncName(String funcName) {
            this.funcName = funcName;
        }
    }
}
