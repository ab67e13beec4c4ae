/*
 * Shows the signed-in user's joint-consultation dashboard: avatar, name with job title, hospital,
 * two consultation counters and at most two doctors from the server. onCreateView builds the views
 * and registers a receiver for profile-change broadcasts. onResume then fetches the counters
 * (loadCounter) and the doctor list (loadData) through SimpleTextHttpResponse, and pulling the
 * scroll view down refetches only the counters. Both requests post the user id from
 * CommonField.user as JSON, so that user must be set before the view is created. Taps on the
 * counters open ActivityJointMedicalList with a status of 1 or 2, and a tap on a doctor opens it
 * with that doctor's id.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterJointMedicalOfDoctor;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.MyLog;
import com.mivator.jiujiugk.comm.SimpleTextHttpResponse;
import com.mivator.jiujiugk.ui.joint_register.ActivityJointDoctorList;
import com.mivator.jiujiugk.ui.joint_register.ActivityJointMedicalList;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.model.ModelDataDoctor;
import com.mivator.jiujiugk.ui.joint_register.FragmentJointRegisterSystemDoctor;
import com.mivator.jiujiugk.bean.ModelDoctor;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentJointRegisterSystemExpert extends FragmentMyBase implements
        View.OnClickListener {
    /**
     * Registered on mContext in onCreateView and unregistered in onDestroy; kept in a field so a
     * rebuilt view can unregister the previous instance before registering a new one.
     */
    private BroadcastReceiver receiver;
    private ListView listView1;
    /**
     * Backing list shared with adapterDoctor; it is created together with the adapter on the first
     * successful loadData, so it is null until then.
     */
    private List<ModelDoctor> doctors;
    /**
     * Lives on the fragment rather than the view, so a rebuilt view can reattach it instead of
     * waiting for the next response.
     */
    private AdapterJointMedicalOfDoctor adapterDoctor;
    private PullToRefreshScrollView refreshScrollView1;
    private ImageView imageView1, ivLoading;
    private TextView textView1, textView2, textView3, textView4, textView5;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_joint_register_system_expert, null);
        refreshScrollView1 = (PullToRefreshScrollView) view.findViewById(R.id.refreshScrollView1);
        refreshScrollView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull reloads only the counters; loadCounter's callbacks end the refresh
                // indicator.
                loadCounter();
            }
        });
        imageView1 = (ImageView) view.findViewById(R.id.imageView1);
        textView1 = (TextView) view.findViewById(R.id.textView1);
        textView2 = (TextView) view.findViewById(R.id.textView2);
        textView3 = (TextView) view.findViewById(R.id.textView3);
        textView4 = (TextView) view.findViewById(R.id.textView4);
        textView5 = (TextView) view.findViewById(R.id.textView5);
        view.findViewById(R.id.linearLayout1).setOnClickListener(this);
        view.findViewById(R.id.linearLayout2).setOnClickListener(this);
        listView1 = (ListView) view.findViewById(R.id.listView1);
        // Reattach the adapter from an earlier view, if any, so the list shows its last data at
        // once.
        if (adapterDoctor != null) {
            listView1.setAdapter(adapterDoctor);
        }
        // A locally saved avatar file wins over the avatar URL in the user record; the path is
        // wrapped in the loader's file scheme so ImageLoader reads it from disk.
        if (new File(CommonMethod.getUserAvatarPath(getContext())).exists()) {
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(CommonMethod.getUserAvatarPath(getContext())), imageView1);
        } else {
            ImageLoader.getInstance().displayImage(CommonField.user.getAvatar(), imageView1);
        }
        // Produces "Name-Title", or "Name-" when the job title is empty; the receiver rebuilds the
        // same text when the title or name changes.
        textView1.setText(CommonField.user.getRealname() + "-" + (TextUtils.isEmpty(CommonField.user.getJob_title()) ? "" : CommonField.user.getJob_title()));
        textView2.setText(CommonField.user.getHospital_title());
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes into doctors, which is the same list the adapter shows.
                int target_id = doctors.get(position).getDoctor_id();
                Intent intent = new Intent(mContext, ActivityJointMedicalList.class);
                intent.putExtra("doctor_id", target_id);
                startActivity(intent);
            }
        });
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);
        textView5.setOnClickListener(this);
        // onCreateView can run again for the same fragment instance, so an earlier receiver is
        // removed before a new one replaces it.
        if (receiver != null) {
            mContext.unregisterReceiver(receiver);
        }
        receiver = new MyReciever();
        IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.change_avatar");
        // The filter is fixed at registration, so the loaded_userinfo action is only heard if the
        // title was empty when this view was built.
        if (TextUtils.isEmpty(CommonField.user.getJob_title())) {// 无职称时，等用户信息加载后刷新显示
            filter.addAction("com.mivator.jiujiugk.loaded_userinfo");
        }
        filter.addAction("com.mivator.jiujiugk.change_hospital");
        filter.addAction("com.mivator.jiujiugk.change_job_title");
        filter.addAction("com.mivator.jiujiugk.change_user_name");
        mContext.registerReceiver(receiver, filter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests run on every resume, so the counts and doctors refresh whenever the
        // fragment comes back into view.
        loadCounter();
        loadData();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView; the receiver lives until the fragment
        // itself is destroyed, not just its view.
        mContext.unregisterReceiver(receiver);
        super.onDestroy();
    }


    /**
     * 加载医生列表，最多显示两条
     *
     */
    private void loadData() {
        String url = "doctor/jointList";
        // The request body is a JSON object with the integer user id, e.g. {"user_id":42}.
        String param = String.format("{\"user_id\":%d}", CommonField.user.getUser_id());
        new SimpleTextHttpResponse().excute(url, param, new SimpleTextHttpResponse.ISimpleResponseResult() {
            @Override
            public void resultSuceess(String result) {
                // Adapter and list are made on the first success; later responses reuse them and
                // only replace the list contents.
                if (adapterDoctor == null) {
                    listView1.setAdapter(adapterDoctor = new AdapterJointMedicalOfDoctor(mContext, doctors = new ArrayList<ModelDoctor>()));
                }
                ModelDataDoctor data = new Gson().fromJson(result, ModelDataDoctor.class);
                doctors.clear();
                int size = data.getItems().size();
                // Keeps at most the first two items: with 5 items, size is 5 and subList(0, 2) is
                // added; with 1 item, subList(0, 1) is added.
                doctors.addAll(data.getItems().subList(0, size > 2 ? 2 : size));
                // textView5 opens the full doctor list, so it is hidden when no doctor came back.
                textView5.setVisibility(doctors.size() == 0 ? View.GONE : View.VISIBLE);
                adapterDoctor.notifyDataSetChanged();
            }

            @Override
            public void resultError(ModelJsonEncode resultMsg) {
                // doctors is null until a first success, so an error before then leaves the list
                // alone; after that, an error empties it.
                if (doctors != null) {
                    doctors.clear();
                    adapterDoctor.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 在页面显示会诊单计数
     *
     */
    private void loadCounter() {
        String url = "jointMedicalHistory/info";
        String param = String.format("{\"user_id\":%d}", CommonField.user.getUser_id());
        new SimpleTextHttpResponse().excute(url, param, new SimpleTextHttpResponse.ISimpleResponseResult() {
            @Override
            public void resultSuceess(String result) {
                try {
                    // The counter model from FragmentJointRegisterSystemDoctor is reused to read
                    // the pending and approved counts.
                    FragmentJointRegisterSystemDoctor.ModelCounter model = new Gson().fromJson(result,
                            FragmentJointRegisterSystemDoctor.ModelCounter.class);
                    // Concatenating with "" turns the count into text, because setText with a bare
                    // int is read as a string resource id.
                    textView3.setText("" + model.getPending());
                    textView4.setText("" + model.getApproved());
                } catch (JsonSyntaxException e) {
                    MyLog.e(e.toString(), e);
                } finally {
                    // finally ends the pull-to-refresh animation whether parsing worked or not;
                    // resultError does the same, so the indicator is released on both callbacks.
                    refreshScrollView1.onRefreshComplete();
                }
            }

            @Override
            public void resultError(ModelJsonEncode resultMsg) {
                refreshScrollView1.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // The second row and its count both open the list with status 2; the first row and its
        // count use status 1.
        switch (v.getId()) {
            case R.id.linearLayout2:
            case R.id.textView4:
                intent = new Intent(mContext, ActivityJointMedicalList.class);
                intent.putExtra("status", 2);
                break;
            case R.id.linearLayout1:
            case R.id.textView3:
                intent = new Intent(mContext, ActivityJointMedicalList.class);
                intent.putExtra("status", 1);
                break;
            case R.id.textView5:
                intent = new Intent(mContext, ActivityJointDoctorList.class);
                break;
            default:
                break;
        }
        mContext.startActivity(intent);
    }


    /**
     * Keeps the header in step with profile changes broadcast elsewhere in the app; each action
     * updates only the views it affects and reads current values from CommonField.user, except the
     * avatar, which comes from the broadcast's img_url extra.
     */
    private class MyReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.mivator.jiujiugk.change_avatar":
                    ImageLoader.getInstance().displayImage(
                            intent.getStringExtra("img_url"), imageView1);
                    break;
                case "com.mivator.jiujiugk.loaded_userinfo": // 用户信息加载后刷新显示
                case "com.mivator.jiujiugk.change_job_title":
                case "com.mivator.jiujiugk.change_user_name":
                    textView1.setText(CommonField.user.getRealname() + "-" + (TextUtils.isEmpty(CommonField.user.getJob_title()) ? "" : CommonField.user.getJob_title()));
                    textView2.setText(CommonField.user.getHospital_title());
                    break;
                // A hospital change touches only the hospital line, not the name and title.
                case "com.mivator.jiujiugk.change_hospital":
                    textView2.setText(CommonField.user.getHospital_title());
                    break;
            }
        }
    }
}
