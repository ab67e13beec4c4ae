/*
 * Builds a doctor's dashboard: a profile header with avatar, name-title and hospital, and counters
 * of joint medical records for each review state. The counters come from jointMedicalHistory/info
 * on every resume and pull-down and are written into text views. A broadcast receiver keeps the
 * header in step with profile changes made elsewhere, reading the shared CommonField.user. Tapping
 * a counter opens ActivityJointMedicalList with a status extra. Tapping textView6 opens a web page
 * whose request carries the user id in encrypted form.
 */
package com.mivator.jiujiugk.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.HttpUtil;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.comm.ThreeDESUtil;
import com.mivator.jiujiugk.main.ActivityJointMedicalList;
import com.mivator.jiujiugk.main.ActivityWebView;
import com.mivator.jiujiugk.model.JsonEncode;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshScrollView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FragmentJointRegisterSystemDoctor extends FragmentMyBase implements View.OnClickListener {
    // 下拉刷新
    private PullToRefreshScrollView refreshScrollView1;
    //头像
    private ImageView imageView1;
    //姓名
    private TextView textView1;
    //医院
    private TextView textView2;
    //待审核、审核未通过、审核通过、
    private TextView textView3, textView4, textView5;
    /**
     * Tapping this view opens the web creation page.
     */
    private TextView textView6;
    //草稿数
    private TextView textView7;

    //用户信息变更广播
    private BroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_joint_register_system_doctor, null);

        refreshScrollView1 = (PullToRefreshScrollView) rootView.findViewById(R.id.refreshScrollView1);
        refreshScrollView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadCounter();
            }
        });
        imageView1 = (ImageView) rootView.findViewById(R.id.imageView1);
        textView1 = (TextView) rootView.findViewById(R.id.textView1);
        textView2 = (TextView) rootView.findViewById(R.id.textView2);
        textView3 = (TextView) rootView.findViewById(R.id.textView3);
        textView4 = (TextView) rootView.findViewById(R.id.textView4);
        textView5 = (TextView) rootView.findViewById(R.id.textView5);
        textView6 = (TextView) rootView.findViewById(R.id.textView6);
        textView7 = (TextView) rootView.findViewById(R.id.textView7);
        rootView.findViewById(R.id.textView8).setOnClickListener(this);
        rootView.findViewById(R.id.linearLayout1).setOnClickListener(this);
        rootView.findViewById(R.id.linearLayout2).setOnClickListener(this);
        rootView.findViewById(R.id.linearLayout3).setOnClickListener(this);

        // A locally saved avatar file is shown first if one exists. Otherwise the avatar URL from
        // the user record is loaded.
        if (new File(CommonMethod.getUserAvatarPath(getContext())).exists()) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(CommonMethod.getUserAvatarPath(getContext())), imageView1);
        } else {
            ImageLoader.getInstance().displayImage(CommonField.user.getAvatar(), imageView1);
        }
        //打开网页创建页
        textView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityWebView.class);
                Map<String, String> map = new HashMap<>();
                // A fresh IV is taken for each tap and sent alongside the ciphertext, so the
                // receiver can decrypt code with the same IV.
                String iv = CommonMethod.getKeyIV();
                String code = ThreeDESUtil.des3EncodeCBC(iv, String.format("{\"user_id\":%d}", CommonField.user.getUser_id()));
                map.put("iv", iv);
                map.put("code", code);
                // r selects the server route, and HttpUtil.getURL turns the three parameters into
                // the page address.
                map.put("r", "jointUser/create");
                String url = HttpUtil.getURL(map);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        // The job title falls back to an empty string, so a user with realname A and no title is
        // shown as "A-".
        textView1.setText(CommonField.user.getRealname() + "-" + (TextUtils.isEmpty(CommonField.user.getJob_title()) ? "" : CommonField.user.getJob_title()));
        textView2.setText(CommonField.user.getHospital_title());

        receiver = new MyReciever();
        IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.change_avatar");
        // The loaded-user-info action is only listened for when the job title was still empty at
        // creation. It fills in the header once the profile arrives.
        if (TextUtils.isEmpty(CommonField.user.getJob_title())) {
            filter.addAction("com.mivator.jiujiugk.loaded_userinfo");
        }
        filter.addAction("com.mivator.jiujiugk.change_hospital");
        filter.addAction("com.mivator.jiujiugk.change_job_title");
        filter.addAction("com.mivator.jiujiugk.change_user_name");

        mContext.registerReceiver(receiver, filter);
        return rootView;
    }

    /**
     * Redraws parts of the header from CommonField.user, or from the broadcast's image URL for the
     * avatar. It only handles actions added to the filter in onCreateView.
     */
    private class MyReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.mivator.jiujiugk.change_avatar":
                    ImageLoader.getInstance().displayImage(intent.getStringExtra("img_url"), imageView1);
                    break;
                // These three actions fall through to one branch that redraws both the name-title
                // line and the hospital.
                case "com.mivator.jiujiugk.loaded_userinfo":
                case "com.mivator.jiujiugk.change_job_title":
                case "com.mivator.jiujiugk.change_user_name":
                    textView1.setText(CommonField.user.getRealname() + "-" + (TextUtils.isEmpty(CommonField.user.getJob_title()) ? "" : CommonField.user.getJob_title()));
                    textView2.setText(CommonField.user.getHospital_title());
                    break;
                case "com.mivator.jiujiugk.change_hospital":
                    textView2.setText(CommonField.user.getHospital_title());
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCounter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registerReceiver in onCreateView. Both use mContext, and the receiver must
        // be registered at this point or the call throws.
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests the per-state totals for the current user and shows them. Success and error both
     * stop the pull-to-refresh indicator.
     */
    private void loadCounter() {
        new SimpleTextHttpResponse().excute("jointMedicalHistory/info",
                String.format("{\"user_id\":%d}", CommonField.user.getUser_id()),
                new SimpleTextHttpResponse.ISimpleResponseResult() {
                    @Override
                    public void resultSuceess(String result) {
                        try {
                            ModelCounter model = new Gson().fromJson(result, ModelCounter.class);
                            // Adding "" turns each count into text. Passing an int to setText
                            // would be read as a string resource id.
                            textView3.setText(model.getPending() + "");
                            textView4.setText(model.getFail() + "");
                            textView5.setText(model.getApproved() + "");
                            textView7.setText(model.getDraft() + "");
                        } catch (JsonSyntaxException e) {
                            MyLog.e(e.toString(), e);
                        } finally {
                            // finally stops the indicator even when parsing fails.
                            refreshScrollView1.onRefreshComplete();
                        }
                    }

                    @Override
                    public void resultError(JsonEncode json) {
                        refreshScrollView1.onRefreshComplete();
                    }
                });
    }

    /**
     * Gson fills this by field name, so draft, approved, fail and pending must match the keys of
     * the info response.
     */
    public static class ModelCounter {
        //拟稿总数
        private int draft;
        //通过总数
        private int approved;
        //失败总数
        private int fail;
        //待审核总数
        private int pending;

        public int getDraft() {
            return draft;
        }

        public void setDraft(int draft) {
            this.draft = draft;
        }

        public int getApproved() {
            return approved;
        }

        public void setApproved(int approved) {
            this.approved = approved;
        }

        public int getFail() {
            return fail;
        }

        public void setFail(int fail) {
            this.fail = fail;
        }

        public int getPending() {
            return pending;
        }

        public void setPending(int pending) {
            this.pending = pending;
        }
    }

    /**
     * Opens the record list filtered by the status tied to the tapped view: textView8 gives 0,
     * linearLayout1 gives 1, linearLayout2 gives 3 and linearLayout3 gives 2. Only these four
     * views are wired to this listener.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, ActivityJointMedicalList.class);
        switch (v.getId()) {
            case R.id.textView8:
                intent.putExtra("status", 0);
                break;
            case R.id.linearLayout1:
                intent.putExtra("status", 1);
                break;
            case R.id.linearLayout2:
                intent.putExtra("status", 3);
                break;
            case R.id.linearLayout3:
                intent.putExtra("status", 2);
                break;
        }
        startActivity(intent);
    }
}
