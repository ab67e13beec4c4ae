/*
 * Lets the user pick a hospital through four chained spinners for province, city, district and
 * hospital. Each level is loaded from the server by the id of the item chosen above it. Picking an
 * item in one of the first three spinners requests the next level, and setting a non-empty adapter
 * selects its first item and fires onItemSelected again, so one province choice cascades down to
 * hospitals. Each list holds parsed items in the same order as its spinner titles, so a spinner
 * position indexes its list directly. The confirm text returns the chosen hospital as the activity
 * result, and another entry opens ActivityAddHospital.
 */
package com.mivator.jiujiugk.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelHospital;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.user.ActivityAddHospital;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择医院
 */
public class ActivitySelectHospital extends BaseActivity implements AdapterView.OnItemSelectedListener,View.OnClickListener{
    /**
     * Parsed items behind each spinner, kept in title order; each is replaced on every successful
     * response and cleared together with the lower levels when a request fails.
     */
    private List<ModelDistrict> provinces;
    private List<ModelDistrict> cites;
    private List<ModelDistrict> districts;
    private List<ModelHospital> hospitals;
    private Spinner spinner1;
    private Spinner spinner2;
    private Spinner spinner3;
    private Spinner spinner4;
    private TextView textView1;

    @Override
    protected void initTitle() {
        setTitleCenterText("选择医院");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_hospital);
        initViews();
        initProvince();
    }

    private void initViews() {
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        spinner4 = (Spinner) findViewById(R.id.spinner4);
        // Only the first three spinners get this listener; the hospital spinner's choice is read
        // only when confirm is pressed.
        spinner1.setOnItemSelectedListener(this);
        spinner2.setOnItemSelectedListener(this);
        spinner3.setOnItemSelectedListener(this);

        textView1 = (TextView) findViewById(R.id.textView1);
        textView1.setText("确定");
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        provinces = new ArrayList<>();
        cites = new ArrayList<>();
        districts = new ArrayList<>();
        hospitals = new ArrayList<>();
        findViewById(R.id.tv_set_hospital_add).setOnClickListener(this);
    }

    /**
     * Runs once from onCreate with no parameters; the province spinner's first item then starts
     * the cascade through onItemSelected.
     */
    private void initProvince() {
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("area/provinceList", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String content) {
                Gson gson = new Gson();
                // Gson fills the private items field by its name, so the response must carry the
                // list under the key items.
                ModelDataDidstrict data = gson.fromJson(content, ModelDataDidstrict.class);
                provinces.clear();
                provinces.addAll(data.items);
                int count = provinces.size();
                String[] titles = new String[count];
                for (int i = 0; i < count; i++) {
                    titles[i] = provinces.get(i).title;
                }
                spinner1.setAdapter(new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, titles));
            }
        });
    }

    /**
     * A failed city request clears cities, districts and hospitals, empties the three lower
     * spinners and disables confirm. Submit then finds an empty hospital list and returns, so no
     * hospital from an earlier choice can be sent back.
     */
    private void initCites(int provinceId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("province_id", "" + provinceId);
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("area/cityList", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String content) {
                Gson gson = new Gson();

                ModelDataDidstrict data = gson.fromJson(content, ModelDataDidstrict.class);
                cites.clear();
                cites.addAll(data.items);
                int count = cites.size();
                String[] titles = new String[count];
                for (int i = 0; i < count; i++) {
                    titles[i] = cites.get(i).title;
                }
                spinner2.setAdapter(new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, titles));
            }

            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                cites.clear();
                districts.clear();
                hospitals.clear();
                spinner2.setAdapter(new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, new String[0]));
                spinner3.setAdapter(new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, new String[0]));
                spinner4.setAdapter(new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, new String[0]));
                textView1.setEnabled(false);
            }
        });
    }

    /**
     * Same pattern one level down: a failure clears districts and hospitals and disables confirm,
     * but keeps the city list.
     */
    private void initDistricts(int cityId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("city_id", "" + cityId);
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("area/districtList", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String content) {
                Gson gson = new Gson();

                ModelDataDidstrict data = gson.fromJson(content, ModelDataDidstrict.class);
                districts.clear();
                districts.addAll(data.items);
                int count = districts.size();
                String[] titles = new String[count];
                for (int i = 0; i < count; i++) {
                    titles[i] = districts.get(i).title;
                }
                spinner3.setAdapter(new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, titles));
            }

            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                districts.clear();
                hospitals.clear();
                spinner3.setAdapter(new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, new String[0]));
                spinner4.setAdapter(new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, new String[0]));
                textView1.setEnabled(false);
            }
        });
    }

    /**
     * A successful load enables confirm even when the list is empty; in that case submit's bounds
     * check returns without doing anything. A failure clears the list and disables confirm.
     */
    private void initHospitals(int districttId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("district_id", "" + districttId);
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("area/hospitalList", map, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String content) {
                Gson gson = new Gson();

                ModelDataHospital data = gson.fromJson(content, ModelDataHospital.class);
                hospitals.clear();
                hospitals.addAll(data.items);
                int count = hospitals.size();
                String[] titles = new String[count];
                for (int i = 0; i < count; i++) {
                    titles[i] = hospitals.get(i).getTitle();
                }
                spinner4.setAdapter(new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, titles));
                textView1.setEnabled(true);
            }

            @Override
            public void onResultFail(ModelJsonEncode modelJsonEncode) {
                hospitals.clear();
                spinner4.setAdapter(new ArrayAdapter<String>(mContext, R.layout.support_simple_spinner_dropdown_item, new String[0]));
                textView1.setEnabled(false);
            }
        });
    }

    private void submit() {
        int position = spinner4.getSelectedItemPosition();
        // Nothing to return while no hospital has been loaded or selected
        if (position < 0 || position >= hospitals.size()) {
            return;
        }
        // The spinner position indexes hospitals directly because the titles were built from that
        // list in order; the object goes back under the extra key hospital with RESULT_OK.
        ModelHospital hospital = hospitals.get(position);
        Intent intent = new Intent();
        intent.putExtra("hospital",hospital);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each selection loads the level below using the id of the item at the same position in
        // the matching list. The hospital spinner has no listener, so the chain ends there.
        switch (parent.getId()) {
            case R.id.spinner1:
                initCites(provinces.get(position).id);
                break;
            case R.id.spinner2:
                initDistricts(cites.get(position).id);
                break;
            case R.id.spinner3:
                initHospitals(districts.get(position).id);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_hospital_add:
                // Opens the add-hospital screen with request code 0.
                startActivityForResult(new Intent(this, ActivityAddHospital.class),0);
                break;
        }
    }

    /**
     * Gson wrapper for the province, city and district responses, which share one shape.
     */
    private class ModelDataDidstrict{
        private List<ModelDistrict> items;
    }

    private class ModelDataHospital {
        private List<ModelHospital> items;
    }

    /**
     * Area entry used at the province, city and district levels; id is sent as the parent id of
     * the next request, and title is shown in the spinner.
     */
    private class ModelDistrict {
        private int id;
        private String title;
    }

}
