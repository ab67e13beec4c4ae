/*
 * Shows medical records split into tabs by record type, optionally filtered by a status and a
 * doctor id from the intent. Once onCreate has read those filters, it fetches the type list; each
 * type gets one grid column and one hidden FragmentJointMedicalList whose arguments hold the
 * type_id and any filters, and the first fragment is shown. Tapping a column hides the fragments
 * of the attached columns, shows the fragment at the same index and moves the underline. A
 * receiver registered in onCreate and removed in onDestroy switches red-point markers on the first
 * three columns according to counts sent per type.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.AdapterOldBase;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.List;

/**
 * 病历列表
 */
public class ActivityJointMedicalList extends BaseActivity {

    /**
     * Both keys are read from the launching intent and passed on unchanged as fragment argument
     * keys.
     */
    public static final String Extra_Status = "status";
    public static final String Extra_Doctor_Id = "doctor_id";

    /**
     * Each instance of this activity holds its own values, read from the intent in onCreate.
     */
    private int statu_id;
    /**
     * In either field -1 means the extra was not supplied, and that filter is then left out of the
     * fragment arguments.
     */
    private int doctor_id;

    private GridView gridView1;//导航
    private FragmentManager mFragmentManager;
    /**
     * Indexed in step with mJointTypes and the grid columns; filled only after the type list
     * arrives.
     */
    private Fragment[] fragments;
    private AdapterBrowseNavigation adapterBrowseNavigation;
    private List<ModelJointMedicalHistoryType> mJointTypes;

    /**
     * Flags for types 1, 2 and 3, where 1 shows the marker and 0 hides it; kept in fields so each
     * broadcast redraws all three columns, not just the one it names.
     */
    private int typeOnePoint;
    private int typeTwoPoint;
    private int typeThreePoint;

    private MyBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_joint_medical);


        initViews();

        statu_id = getIntent().getIntExtra(Extra_Status,
                -1);
        doctor_id = getIntent().getIntExtra(Extra_Doctor_Id, -1);
        // Started after statu_id and doctor_id are read, because its callback copies them into
        // every fragment's arguments.
        loadJointMedicalHistoryType();

        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("com.mivator.jiujiugk.set_red_point");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void initViews() {

        mFragmentManager = getSupportFragmentManager();

        gridView1 = (GridView) findViewById(R.id.gridView1);


        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The loop index serves both for the child view and for fragments[i], so columns
                // and tabs are matched by position.
                final int count = gridView1.getChildCount();
                FragmentTransaction tran = mFragmentManager.beginTransaction();
                for (int i = 0; i < count; i++) {
                    View blueLine = gridView1.getChildAt(i).findViewById(R.id.view1);
                    blueLine.setVisibility(position == i ? View.VISIBLE : View.GONE);
                    // Hiding and showing in one transaction switches tabs with a single commit.
                    tran.hide(fragments[i]);
                }
                tran.show(fragments[position]).commit();
            }
        });


    }

    private void loadJointMedicalHistoryType() {
        String r = "jointMedicalHistory/typeList";

        SimpleTextRequest simpleTextRequest = new SimpleTextRequest();
        // The type list request carries no parameters.
        simpleTextRequest.execute(r, null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                Gson gson = new Gson();
                ModelDataJointMedicalHistoryType data = gson.fromJson(result,
                        ModelDataJointMedicalHistoryType.class);

                mJointTypes = data.getItems();

                // A missing or empty list leaves the grid without an adapter and no fragments are
                // created.
                if (mJointTypes == null || mJointTypes.size() <= 0) return;

                int count = mJointTypes.size();
                // One column per type puts all types on a single row, for example three types give
                // three columns.
                gridView1.setNumColumns(count);

                adapterBrowseNavigation = new AdapterBrowseNavigation(mContext, mJointTypes);
                gridView1.setAdapter(adapterBrowseNavigation);
                FragmentTransaction tran = mFragmentManager.beginTransaction();

                //创建fragment
                fragments = new Fragment[count];
                for (int i = 0; i < count; i++) {
                    FragmentJointMedicalList frag = new FragmentJointMedicalList();
                    // The capacity 2 is only an initial size; the bundle grows when both filters
                    // are added next to type_id.
                    Bundle arg = new Bundle(2);
                    arg.putInt("type_id",
                            mJointTypes.get(i).getType_id());
                    if (statu_id != -1) arg.putInt(Extra_Status, statu_id);
                    if (doctor_id != -1) arg.putInt(Extra_Doctor_Id, doctor_id);
                    frag.setArguments(arg);

                    fragments[i] = frag;
                    // Every fragment is added and then hidden, so later tab switches only show and
                    // hide without recreating them.
                    tran.add(R.id.frameLayout1, frag).hide(frag);
                }
                // The first type starts visible, matching selectPosition 0, which underlines the
                // first column.
                tran.show(fragments[0]).commit();
            }
        });

    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("病历列表");
    }

    private class AdapterBrowseNavigation extends AdapterOldBase {

        private List<ModelJointMedicalHistoryType> types;
        /**
         * Never changed after construction; clicks move the underline on the child views directly
         * instead.
         */
        private int selectPosition = 0;

        protected AdapterBrowseNavigation(Context mContext,
                                          List<ModelJointMedicalHistoryType> types) {
            super(mContext);

            this.types = types;
        }

        @Override
        public int getCount() {
            return types == null ? 0 : types.size();
        }

        @Override
        public ModelJointMedicalHistoryType getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = mInfalter.inflate(R.layout.item_browse_navigation_with_red_point, null);

            // view1 is the underline toggled by the click handler; tv_red_point in this same row
            // layout is the marker set by the receiver.
            View view1 = view.findViewById(R.id.view1);
            TextView textView1 = (TextView) view.findViewById(R.id.textView1);

            view1.setVisibility(position == selectPosition ? View.VISIBLE : View.GONE);
            textView1.setText(getItem(position).getType_title());

            return view;
        }
    }

    /**
     * Gson fills items from the reply's items array by field name.
     */
    private static class ModelDataJointMedicalHistoryType {
        private List<ModelJointMedicalHistoryType> items;

        public List<ModelJointMedicalHistoryType> getItems() {
            return items;
        }

        public void setItems(List<ModelJointMedicalHistoryType> items) {
            this.items = items;
        }
    }

    /**
     * Field names match the JSON keys type_id and type_title that Gson maps by default.
     */
    private static class ModelJointMedicalHistoryType {

        private int type_id;
        private String type_title;

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public String getType_title() {
            return type_title;
        }

        public void setType_title(String type_title) {
            this.type_title = type_title;
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.mivator.jiujiugk.set_red_point")) {
                Bundle bundle = intent.getBundleExtra("medical_list_data");
                // Missing keys default to -1; a type_id outside 1 to 3 changes no flag, and a
                // total_count of -1 or 0 clears the flag.
                int type_id = bundle.getInt("type_id", -1);
                int total_count = bundle.getInt("total_count", -1);

                // Type ids 1, 2 and 3 map to columns 0, 1 and 2; for example type_id 2 with
                // total_count 5 sets typeTwoPoint to 1 and shows the marker on the second column.
                switch (type_id) {
                    case 1:
                        if (total_count > 0) {
                            typeOnePoint = 1;
                        } else {
                            typeOnePoint = 0;
                        }
                        break;
                    case 2:
                        if (total_count > 0) {
                            typeTwoPoint = 1;
                        } else {
                            typeTwoPoint = 0;
                        }
                        break;
                    case 3:
                        if (total_count > 0) {
                            typeThreePoint = 1;
                        } else {
                            typeThreePoint = 0;
                        }
                        break;
                }

                // With statu_id 2 the markers are left untouched; otherwise all three are redrawn
                // from the flags, skipping columns the grid has not created.
                if (statu_id != 2) {
                    if (gridView1.getChildAt(0) != null) gridView1.getChildAt(0).findViewById(R.id.tv_red_point).setVisibility(typeOnePoint == 0?View.INVISIBLE:View.VISIBLE);
                    if (gridView1.getChildAt(1) != null) gridView1.getChildAt(1).findViewById(R.id.tv_red_point).setVisibility(typeTwoPoint == 0?View.INVISIBLE:View.VISIBLE);
                    if (gridView1.getChildAt(2) != null) gridView1.getChildAt(2).findViewById(R.id.tv_red_point).setVisibility(typeThreePoint == 0?View.INVISIBLE:View.VISIBLE);
                }
            }
        }
    }
}
