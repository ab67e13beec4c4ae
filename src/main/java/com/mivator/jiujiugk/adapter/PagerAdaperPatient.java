/*
 * Backs a two-page ViewPager whose pages are pull-to-refresh lists of patient groups: page 0 shows
 * CommonField.patientGroupsCommon (type 1) and page 1 shows CommonField.patientGroupsExpert (type
 * 2). Both pages are inflated once in the constructor and kept in views, so the pager only adds
 * and removes the same two views. Pulling a list down calls CommonMethod.loadPatients with that
 * page's type. When the data is in, the caller must call updateAdapter with the same type to
 * redraw the list and end its refresh state.
 */
package com.mivator.jiujiugk.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.ConstantValue;
import com.mivator.jiujiugk.model.ModelPatientGroup;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshBase;
import com.mivator.jiujiugk.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PagerAdaperPatient extends PagerAdapter implements ConstantValue {
    private View[] views = new View[2];// 两个视图
    private PullToRefreshListView listView1, listView2;
    private AdapterMyPatientsAndGroup adapterGroup1, adapterGroup2;
    private Context mContext;

    public PagerAdaperPatient(Context context) {
        this.mContext = context;

        View pageView = LayoutInflater.from(context).inflate(R.layout.common_refresh_listview, null);
        listView1 = (PullToRefreshListView) pageView.findViewById(R.id.refreshListView1);
        // Creates the shared list if it is null so the adapter never gets null; when it already
        // exists, that existing list object is handed to the adapter.
        if (CommonField.patientGroupsCommon == null)
            CommonField.patientGroupsCommon = new ArrayList<>();
        adapterGroup1 = new AdapterMyPatientsAndGroup(context, CommonField.patientGroupsCommon, 1);
        listView1.setAdapter(adapterGroup1);
        listView1.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Both pages inflate the same layout, so each finds its list under the same id,
        // refreshListView1.
        View pageView2 = LayoutInflater.from(context).inflate(R.layout.common_refresh_listview, null);
        listView2 = (PullToRefreshListView) pageView2.findViewById(R.id.refreshListView1);
        if (CommonField.patientGroupsExpert == null)
            CommonField.patientGroupsExpert = new ArrayList<>();
        adapterGroup2 = new AdapterMyPatientsAndGroup(context, CommonField.patientGroupsExpert, 2);
        listView2.setAdapter(adapterGroup2);
        listView2.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // Only pull-down is handled; the pull-up callbacks are empty, matching the PULL_FROM_START
        // mode set above.
        listView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                CommonMethod.loadPatients(1, context);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                CommonMethod.loadPatients(2, context);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        views[0] = pageView;
        views[1] = pageView2;
    }

    /**
     * Touches only the first adapter, the one for the common-groups page.
     */
    public void changeMessageCoount(int patient_id) {
        adapterGroup1.changePatientMessageCount(patient_id);
    }

    /**
     * Any type other than 1 or 2 does nothing; without onRefreshComplete the list would stay in
     * its refreshing state.
     */
    public void updateAdapter(int patient_type) {
        if (patient_type == 1) {
            adapterGroup1.notifyDataSetChanged();
            listView1.onRefreshComplete();
        } else if (patient_type == 2) {
            adapterGroup2.notifyDataSetChanged();
            listView2.onRefreshComplete();
        }
    }

    @Override
    public int getCount() {
        return views.length;
    }//viewpager中的组件数量

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in views, so instantiateItem can add the very same view again later.
        ViewPager pViewPager = ((ViewPager) container);
        pViewPager.removeView(views[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager pager = ((ViewPager) container);
        pager.addView(views[position]);
        return views[position];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    public class ModelDataPatientGroup {
        private List<ModelPatientGroup> items;

        public List<ModelPatientGroup> getItems() {
            return items;
        }

        public void setItems(List<ModelPatientGroup> items) {
            this.items = items;
        }
    }
}
