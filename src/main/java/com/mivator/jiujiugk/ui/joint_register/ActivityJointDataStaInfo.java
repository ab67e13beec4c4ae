/*
 * Shows one statistics table chosen by the integer extra stored under TYPE. That value picks the
 * title and the endpoint, and type_id is sent as the value plus one. The response's date list
 * replaces the rows, and the first row's number becomes the adapter's total. The header row is
 * revealed with an animation shortly after setup, and without the extra no views are wired and no
 * request is sent.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJointDataInfo;
import com.mivator.jiujiugk.common.MyAnimationUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 统计
 */
public class ActivityJointDataStaInfo extends BaseActivity {

    private ArrayList<ModelJointDataInfo> mList;
    private AdapterJointDataInfo mAdapter;
    private int mType;


    private LinearLayout ll_title;

    /**
     * Intent extra key read in onCreate; -1 stands for its absence.
     */
    public static final String TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joint_sta_info);

        mType = getIntent().getIntExtra(TYPE, -1);
        // When the extra is missing, nothing beyond the layout is set up and no request goes out.
        if (mType != -1) {
            initView();
        }
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
    }

    private void initView() {

        ll_title = (LinearLayout)findViewById(R.id.ll_sta_title);
        // INVISIBLE keeps the header's space, so the rows don't shift when it appears.
        ll_title.setVisibility(View.INVISIBLE);

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.rv_joint_sta);
        LinearLayoutManager manager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);


        //数据
        mList = new ArrayList<>();
        //Adapter
        mAdapter = new AdapterJointDataInfo(mContext,mList);
        recyclerView.setAdapter(mAdapter);

        String url = "jointdata/jointinfo";

        // Values 0 to 2 share one endpoint and differ only by type_id. Any value below 3 other
        // than 0 and 1 gets the third title, and any value above 5 takes the last branch.
        if ( mType < 3) {
            //0-2
            url = "jointdata/jointinfo";
            if (mType == 0) {
                setTitleCenterText("髋关节统计");
            } else if (mType == 1) {
                setTitleCenterText("膝关节统计");
            } else {
                setTitleCenterText("股骨头统计");
            }

        } else if (mType == 3) {
            setTitleCenterText("用止血带人数统计");
            url = "jointdata/zhixuedai";


        } else if (mType == 4) {
            setTitleCenterText("假体品牌统计");
            url = "jointdata/jiatibrand";
        } else if (mType == 5) {
            setTitleCenterText("麻醉统计");
            url = "jointdata/mazui";

        } else {
            setTitleCenterText("ASA麻醉分级统计");
            url = "jointdata/asamazui";
        }


        // type_id is mType + 1, so mType 0 sends 1 and mType 4 sends 5.
        loadData(mType + 1, url);


        //动画
        AnimationSet animationSet = new AnimationSet(false);
        //使用DecelerateInterpolator插值器
        animationSet.addAnimation(MyAnimationUtils.moveAnimation(0.2f, 0, 0,
                0, 200, new DecelerateInterpolator(1)));
        animationSet.addAnimation(MyAnimationUtils.alphaAnimation(0, 1, 200));
        final AnimationSet set = animationSet;

        // The header becomes visible 100 ms after setup and then plays the set.
        ll_title.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_title.setVisibility(View.VISIBLE);
                //设置动画
                ll_title.startAnimation(set);

            }
        }, 100);
    }



    private void loadData(int type, String url) {

        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("type_id", "" + type);

        SimpleTextRequest request = new SimpleTextRequest();
        request.execute(url, mapParams, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                // Any parse or data error refreshes the adapter with the list as it was at the point
                // of failure, and shows a short message.
                try {
                    Gson gson = new Gson();
                    ModelListJointDataInfo resultData = gson.fromJson(result, ModelListJointDataInfo.class);
                    //处理数据
                    mList.clear();
                    mList.addAll(resultData.getDate());
                    //加载总数量
                    if (!mList.isEmpty()) {
                        // The total comes from the first row's number.
                        mAdapter.setAllCount(mList.get(0).getNumber());
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // 解析失败时提示
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(mContext, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Gson reads the response's "date" key into this list.
     */
    private class ModelListJointDataInfo {
        ArrayList<ModelJointDataInfo> date;

        public ArrayList<ModelJointDataInfo> getDate() {
            return date;
        }
    }
}
