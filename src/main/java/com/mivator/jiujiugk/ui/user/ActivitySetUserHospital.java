/*
 * Runs a cascading province, city, district and hospital picker, then saves the chosen hospital to
 * the user's profile. Each choice in the first three spinners clears every lower level and fetches
 * the next list from the server. The parsed items are kept in lists whose order matches the
 * spinner texts, so a spinner position indexes its list directly. Only a successful hospital fetch
 * enables textView1, which sends the selected hospital id. On success the cached user is updated,
 * a broadcast is sent and the screen finishes. A separate button opens ActivityAddHospital, and
 * this screen also closes when that one returns RESULT_OK.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves as the item-selection listener for spinner1 to spinner3 and as the click
 * listener for the add-hospital button.
 */
public class ActivitySetUserHospital extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private Spinner spinner1;
    private Spinner spinner2;
    private Spinner spinner3;
    /**
     * spinner4 gets no selection listener; submit reads its position directly.
     */
    private Spinner spinner4;
    private TextView textView1;

    /**
     * Each list keeps the same order as the texts in its spinner's adapter, so spinner position i
     * maps to list element i.
     */
    private List<ModelDistrict> provinces;
    private List<ModelDistrict> cites;
    private List<ModelDistrict> districts;
    private List<ModelHospital> hospitals;


    @Override
    protected void initTitle() {
        setTitleCenterText("选择医院");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_hospital);

        initViews();

        // This must follow initViews, because the callback fills provinces and spinner1, which are
        // created there.
        initProvince();
    }


    private void initViews() {
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        spinner3 = (Spinner) findViewById(R.id.spinner3);
        spinner4 = (Spinner) findViewById(R.id.spinner4);

        // Setting a non-empty adapter makes a Spinner select position 0 and call onItemSelected,
        // so each loaded level triggers the fetch for the next level.
        spinner1.setOnItemSelectedListener(this);
        spinner2.setOnItemSelectedListener(this);
        spinner3.setOnItemSelectedListener(this);

        textView1 = (TextView) findViewById(R.id.textView1);
        findViewById(R.id.tv_set_hospital_add).setOnClickListener(this);

        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The lists exist before any request is made, so the callbacks can clear and refill them.
        provinces = new ArrayList<>();
        cites = new ArrayList<>();
        districts = new ArrayList<>();
        hospitals = new ArrayList<>();
    }

    private void initProvince() {
        // Only the success path is overridden, and no parameters are sent.
        new SimpleTextRequest().execute("area/provinceList", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String text) {
                Gson gson = new Gson();
                // Gson fills the private fields by name, so the response must hold an "items"
                // array of objects with "id" and "title".
                ModelDataDidstrict dataDidstrict = gson.fromJson(text, ModelDataDidstrict.class);

                provinces.clear();
                provinces.addAll(dataDidstrict.items);

                // texts[i] comes from provinces.get(i), which keeps position and list index
                // aligned.
                String[] texts = new String[provinces.size()];
                for(int i = 0; i < provinces.size(); i++) {
                    ModelDistrict district = provinces.get(i);
                    texts[i] = district.title;
                }

                spinner1.setAdapter(new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, texts));
            }
        });
    }

    /**
     * Cities, districts and hospitals are emptied and spinners 2 to 4 blanked before the request,
     * and submit is disabled, so no lower-level choice from the previous province can be sent
     * while the new list loads.
     */
    private void initCites(int pid) {
        cites.clear();
        districts.clear();
        hospitals.clear();
        spinner2.setAdapter(new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, new String[0]));
        spinner3.setAdapter(new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, new String[0]));
        spinner4.setAdapter(new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, new String[0]));
        textView1.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        // Only this area query also sends the user id; the others send just the parent id.
        params.put("user_id", "" + CommonField.user.getUser_id());
        params.put("province_id", "" + pid);

        new SimpleTextRequest().execute("area/cityList", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String text) {
                Gson gson = new Gson();
                ModelDataDidstrict dataDidstrict = gson.fromJson(text, ModelDataDidstrict.class);

                cites.clear();
                cites.addAll(dataDidstrict.items);

                String[] texts = new String[cites.size()];
                for(int i = 0; i < cites.size(); i++) {
                    ModelDistrict district = cites.get(i);
                    texts[i] = district.title;
                }

                spinner2.setAdapter(new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, texts));
            }
        });
    }

    /**
     * Works like initCites one level down: the province and city lists stay as they are.
     */
    private void initDistricts(int cid) {
        districts.clear();
        hospitals.clear();
        spinner3.setAdapter(new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, new String[0]));
        spinner4.setAdapter(new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, new String[0]));
        textView1.setEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("city_id", "" + cid);

        new SimpleTextRequest().execute("area/districtList", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String text) {
                Gson gson = new Gson();
                ModelDataDidstrict dataDidstrict = gson.fromJson(text, ModelDataDidstrict.class);

                districts.clear();
                districts.addAll(dataDidstrict.items);

                String[] texts = new String[districts.size()];
                for(int i = 0; i < districts.size(); i++) {
                    ModelDistrict district = districts.get(i);
                    texts[i] = district.title;
                }

                spinner3.setAdapter(new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, texts));
            }
        });
    }

    /**
     * Unlike the two levels above, the hospital list and spinner4 are replaced in the callbacks,
     * not before the request.
     */
    private void initHospitals(int did) {
        HashMap<String, String> params = new HashMap<>();
        params.put("district_id", "" + did);

        new SimpleTextRequest().execute("area/hospitalList", params, new SimpleTextRequest.RequestCallback() {
            // A failure empties the list and the spinner and disables submit, so a hospital from a
            // previously chosen district cannot be sent.
            @Override
            public void onResultFail(ModelJsonEncode model) {
                hospitals.clear();
                spinner4.setAdapter(new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, new String[0]));
                textView1.setEnabled(false);
            }

            @Override
            public void onResultSuccess(String text) {
                Gson gson = new Gson();
                ModelDataHospital dataHospital = gson.fromJson(text, ModelDataHospital.class);

                hospitals.clear();
                hospitals.addAll(dataHospital.items);

                String[] texts = new String[hospitals.size()];
                for(int i = 0; i < hospitals.size(); i++) {
                    ModelHospital hospital = hospitals.get(i);
                    texts[i] = hospital.title;
                }

                spinner4.setAdapter(new ArrayAdapter<>(mContext, R.layout.support_simple_spinner_dropdown_item, texts));
                // This is the only place that enables submit. It is enabled even for an empty
                // list, but submit checks the size.
                textView1.setEnabled(true);
            }
        });
    }

    private void submit() {
        // getSelectedItemPosition returns -1 when nothing is selected, so a non-empty list and a
        // position of 0 or more are both required.
        if(hospitals.size() > 0 && spinner4 != null && spinner4.getSelectedItemPosition() >= 0) {
            // The position is valid for hospitals because spinner4's texts were built from that
            // list in the same order.
            final ModelHospital hospital = hospitals.get(spinner4.getSelectedItemPosition());
            HashMap<String, String> params = new HashMap<>();
            params.put("hospital_id", "" + hospital.hospital_id);

            new SimpleTextRequest().execute("user/updateHospital", params, new SimpleTextRequest.RequestCallback() {
                @Override
                public void onResultFail(ModelJsonEncode model) {
                    if (model != null) {
                        CommonMethod.showToast(mContext, model.getMsg());
                    } else {
                        CommonMethod.showToast(mContext, getString(R.string.submit_error));
                    }
                }

                @Override
                public void onResultSuccess(String text) {
                    // Title and id are copied into the cached user so other screens can show the
                    // new hospital without reloading it.
                    CommonField.user.setHospital_title(hospital.title);
                    CommonField.user.setHospital_id(hospital.hospital_id);

                    setResult(RESULT_OK, getIntent());
                    // Broadcasts the change_hospital action so that registered receivers can react
                    // to the new hospital.
                    sendBroadcast(new Intent("com.mivator.jiujiugk.change_hospital"));
                    finish();

                    CommonMethod.showToast(mContext, "数据提交成功");
                }
            });
        } else {
            CommonMethod.showToast(mContext, "请先选择医院");
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the spinner's view id. For example, picking the third province calls
        // initCites(provinces.get(2).id).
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

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * 内部类，省市区数据
     */
    private class ModelDataDidstrict {
        /**
         * Filled by Gson from the response's "items" array.
         */
        private List<ModelDistrict> items;
    }

    /**
     * 内部类，医院数据
     */
    private class ModelDataHospital {
        private List<ModelHospital> items;
    }

    /**
     * 省市区 item
     */
    private class ModelDistrict {
        /**
         * Sent as the parent id when the next level is requested.
         */
        private int id;
        private String title;
    }

    /**
     * 医院数据 item
     */
    private class ModelHospital {
        /**
         * hospital_id is sent to "user/updateHospital", and title is copied into the cached user.
         */
        private int hospital_id;
        private String title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_hospital_add:
                // Request code 0 is the one handled in onActivityResult.
                startActivityForResult(new Intent(this, ActivityAddHospital.class), 0);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                // When the add-hospital screen returns RESULT_OK this screen finishes, and
                // setResult is not called here.
                if (resultCode == RESULT_OK){
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
