/*
 * Shows the signed-in doctor's joint-registry dashboard: a header built from CommonField.user and
 * four record counters fetched from jointMedicalHistory/info. Counters reload in onResume and on
 * pull-to-refresh. Tapping one of four areas opens ActivityJointMedicalList with a status code,
 * and the register link opens a web page whose URL carries the user id encrypted with 3DES. A
 * receiver registered in onCreateView and unregistered in onDestroyView rewrites the header when
 * profile broadcasts arrive.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.GlideImageLoader;
import com.mivator.jiujiugk.common.ThreeDESUtil;
import com.mivator.jiujiugk.common.http.HttpUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.ActivityWebView;

import java.util.HashMap;
import java.util.Map;

public class FragmentJointRegisterSystemDoctor extends Fragment implements View.OnClickListener {


    private Context mContext;
    private PullToRefreshLayout refreshLayout;

    private ImageView avatarView, ivLoading;
    /**
     * registerLink opens the web registration page; draftText shows the draft counter next to the
     * pending, fail and approved counters.
     */
    private TextView nameText, hospitalText, pendingText, failText, approvedText, registerLink, draftText;

    private BroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        View root = inflater.inflate(R.layout.fragment_joint_register_system_doctor, null);
        refreshLayout = (PullToRefreshLayout) root.findViewById(R.id.ptrl_doctor);
        // Only pull-down refresh is used, and it reloads the counters.
        refreshLayout.setPullUpEnable(false);
        refreshLayout.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadCounter();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });
        avatarView = (ImageView) root.findViewById(R.id.imageView1);
        nameText = (TextView) root.findViewById(R.id.textView1);
        hospitalText = (TextView) root.findViewById(R.id.textView2);

        pendingText = (TextView) root.findViewById(R.id.textView3);
        failText = (TextView) root.findViewById(R.id.textView4);
        approvedText = (TextView) root.findViewById(R.id.textView5);
        registerLink = (TextView) root.findViewById(R.id.textView6);
        draftText = (TextView) root.findViewById(R.id.textView7);

        root.findViewById(R.id.textView8).setOnClickListener(this);
        root.findViewById(R.id.linearLayout1).setOnClickListener(this);
        root.findViewById(R.id.linearLayout2).setOnClickListener(this);
        root.findViewById(R.id.linearLayout3).setOnClickListener(this);

        // The avatar comes from the cached user at creation time; later changes arrive through the
        // change_avatar broadcast.
        GlideImageLoader.getInstance().displayCircleImage(mContext, CommonField.user.getAvatar(), avatarView);
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Map<String, String> parms = new HashMap<>();
                // A fresh IV is made on every click and sent next to the ciphertext so the CBC
                // payload can be decrypted.
                String iv = CommonMethod.getKeyIV();
                // For user_id 42 the plaintext is {"user_id":42}.
                String registerIntent = String.format("{\"user_id\":%d}", CommonField.user.getUser_id());
                String code = ThreeDESUtil.des3EncodeCBC(iv, registerIntent);
                parms.put("iv", iv);
                parms.put("code", code);
                parms.put("r", "jointUser/create");
                // The iv, code and route parameters are passed to HttpUtils.getURL to build the
                // page address the web view opens.
                String targetURL = HttpUtils.getURL(parms);
                ActivityWebView.startActivityWebView(mContext, targetURL);
            }
        });
        // With an empty job title the text still ends in the separator, giving "Name-".
        nameText.setText(CommonField.user.getRealname() + "-" + (TextUtils.isEmpty(CommonField.user.getJob_title()) ? "" :
                CommonField.user.getJob_title()));
        hospitalText.setText(CommonField.user.getHospital_title());

        receiver = new MyReciever();
        IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.change_avatar");
        // loaded_userinfo is subscribed to only when the job title is empty at creation, so the
        // header is rebuilt once the full user info has loaded.
        if (TextUtils.isEmpty(CommonField.user.getJob_title()))
            filter.addAction("com.mivator.jiujiugk.loaded_userinfo");
        filter.addAction("com.mivator.jiujiugk.change_hospital");
        filter.addAction("com.mivator.jiujiugk.change_job_title");
        filter.addAction("com.mivator.jiujiugk.change_user_name");
        mContext.registerReceiver(receiver, filter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Counters reload on every resume, so returning from a list shows current numbers.
        loadCounter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadCounter() {
        // No extra parameters are needed; the route alone selects the counter data.
        new SimpleTextRequest().execute("jointMedicalHistory/info", null,
                new SimpleTextRequest.RequestCallback() {
                    @Override
                    public void onResultFail(ModelJsonEncode jsonEncode) {
                        // The refresh ends with state 0 when the server returned an error response
                        // and with state 1 when nothing could be decoded.
                        if (jsonEncode != null)
                            refreshLayout.refreshFinish(0);
                        else
                            refreshLayout.refreshFinish(1);
                    }

                    @Override
                    public void onResultSuccess(String body) {
                        try {
                            // Gson fills fields by name, so a key missing from the body leaves
                            // that counter at 0.
                            ModelCounter model = new Gson().fromJson(body, ModelCounter.class);
                            pendingText.setText(model.getPending() + "");
                            failText.setText(model.getFail() + "");
                            approvedText.setText(model.getApproved() + "");
                            draftText.setText(model.getDraft() + "");
                        } catch (JsonSyntaxException e) {
                        } finally {
                            // The finally block ends the refresh even when the JSON is malformed;
                            // the counters then keep their previous text.
                            refreshLayout.refreshFinish(0);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Only the four views registered with this listener reach here (registerLink has its own),
        // so each click sets one status: linearLayout1 gives 1, linearLayout2 gives 3, textView8
        // gives 0 and linearLayout3 gives 2.
        Intent goto_medical_list = new Intent(mContext, ActivityJointMedicalList.class);
        switch (view.getId()) {
            case R.id.linearLayout1:
                goto_medical_list.putExtra("status", 1);
                break;
            case R.id.linearLayout2:
                goto_medical_list.putExtra("status", 3);
                break;
            case R.id.textView8:
                goto_medical_list.putExtra("status", 0);
                break;
            case R.id.linearLayout3:
                goto_medical_list.putExtra("status", 2);
                break;
        }
        startActivity(goto_medical_list);
    }

    /**
     * JSON shape of the jointMedicalHistory/info response; Gson maps the draft, approved, fail and
     * pending keys onto these fields.
     */
    public static class ModelCounter {
        private int draft, approved, fail, pending;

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

    private class MyReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action matches an action added to the filter in onCreateView; loaded_userinfo
            // arrives only if it was added there.
            switch (intent.getAction()) {
                case "com.mivator.jiujiugk.change_avatar":
                    //更新头像
                    GlideImageLoader.getInstance().
                            displayCircleImage(mContext, intent.getStringExtra("img_url"), avatarView);
                    break;
                case "com.mivator.jiujiugk.loaded_userinfo":
                case "com.mivator.jiujiugk.change_job_title":
                case "com.mivator.jiujiugk.change_user_name":
                    // Rebuilds the header in the same "name-job title" format used at creation.
                    nameText.setText(CommonField.user.getRealname() + "-" + (TextUtils.isEmpty(CommonField.user.getJob_title()) ? "" :
                            CommonField.user.getJob_title()));
                    hospitalText.setText(CommonField.user.getHospital_title());
                    break;
                case "com.mivator.jiujiugk.change_hospital":
                    // A hospital change only needs the hospital line, so the name line is left
                    // untouched.
                    hospitalText.setText(CommonField.user.getHospital_title());
                    break;
            }
        }
    }

}
