/*
 * Hosts a subclass's screen below a slide-down search panel and reports the panel's filter choices
 * to a subclass listener when OK is tapped. The panel offers two date ranges, a grid of doctor
 * names loaded from the server, four medical-state check boxes and three type toggles. A subclass
 * calls setContentView, which inflates its layout into the shared frame and then wires up the
 * panel. The title search icon opens or closes the panel, and it fetches doctor names the first
 * time the panel opens while the list is empty. The name list is shared by reference with the grid
 * adapter. Each name's selected flag is kept in step with mSelectedDoctorList.
 */
package com.mivator.jiujiugk.ui.joint_register;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelSearchDoctorName;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.ForbidScrollGridLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ActivitySearchDoctorBase extends BaseActivity {

    /**
     * Type labels, in the same order as the toggle views cb_kuan, cb_xi and cb_gu that
     * handleSelectedType reads.
     */
    protected static final String TYPE1 = "髋",TYPE2 = "膝",TYPE3 = "股";

    //病历状态,0：草稿，1：未审核，2：审核通过，3：审核不过
    protected static final String MEDICAL_STATE0 = "草稿",MEDICAL_STATE1 = "未审核",MEDICAL_STATE2 = "审核通过";
    protected static final String MEDICAL_STATE3 = "审核未通过";
    /**
     * Index i holds the label for state i, matching the numbers 0 to 3 that the OK button collects
     * from cb_state0 to cb_state3.
     */
    protected static final String[] MEDICAL_STATE = {MEDICAL_STATE0,MEDICAL_STATE1,MEDICAL_STATE2,MEDICAL_STATE3};

    /**
     * Set by the subclass; while it is null, OK only closes the panel.
     */
    private OnSearchOptionSelectedListener mSearchOptionSelectedListener;

    private AdapterSearchDoctor mAdapterSearchDoctor;

    /**
     * mll_optionBg is the overlay holding the panel; whether it is GONE decides if the search icon
     * opens or closes the panel.
     */
    protected LinearLayout mll_optionBg, mll_option;

    /**
     * The same list object the adapter reads; loadSearchDoctor replaces its contents in place so
     * the adapter sees them, and an empty list makes the next panel opening fetch again.
     */
    protected ArrayList<ModelSearchDoctorName> mSearchDoctorNameList;

    /**
     * Holds the name objects whose selected flag is true, added and removed as grid items are
     * tapped.
     */
    protected ArrayList<ModelSearchDoctorName> mSelectedDoctorList;

    /**
     * Starts with all three types, matching the three toggles that start selected; it is rebuilt
     * only when OK is tapped.
     */
    protected ArrayList<String> mSelectedType;

    /**
     * Second date range, filled through CommonMethod.showDatePicker rather than the inline dialogs
     * used for et_starttime and et_endtime.
     */
    private EditText metStartSS, metEndSS;

    /**
     * The base layout becomes the content view, and the subclass layout is nested inside ll_base;
     * the panel is wired after the addView so that every findViewById call can reach both layouts.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_search_doctor_base);

        LinearLayout ll_base = (LinearLayout) findViewById(R.id.ll_base);
        // With a null root, the inflated layout's own root layout parameters are dropped, so
        // explicit MATCH_PARENT parameters are passed to make it fill ll_base.
        ll_base.addView(getLayoutInflater().inflate(layoutResID, null), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initSearchView();
    }

    /**
     * Finds the panel views, points every panel button at one shared dispatcher, sets up the type
     * toggles and the name grid, and creates the selection lists.
     */
    private void initSearchView() {
        mll_optionBg = (LinearLayout) findViewById(R.id.ll_option_bg);
        mll_option = (LinearLayout)findViewById(R.id.ll_option);

        View.OnClickListener listener = new OnSearchButtonClickListener();
        findViewById(R.id.v_bg).setOnClickListener(listener);
        findViewById(R.id.tv_cancel).setOnClickListener(listener);
        findViewById(R.id.tv_reset).setOnClickListener(listener);
        findViewById(R.id.tv_ok).setOnClickListener(listener);
        findViewById(R.id.et_starttime).setOnClickListener(listener);
        findViewById(R.id.et_endtime).setOnClickListener(listener);
        findViewById(R.id.iv_x_starttime).setOnClickListener(listener);
        findViewById(R.id.iv_x_endtime).setOnClickListener(listener);
        findViewById(R.id.iv_x_starttime_ss).setOnClickListener(listener);
        findViewById(R.id.iv_x_endtime_ss).setOnClickListener(listener);

        metStartSS = (EditText)findViewById(R.id.et_starttime_ss);
        metEndSS = (EditText)findViewById(R.id.et_endtime_ss);
        metStartSS.setOnClickListener(listener);
        metEndSS.setOnClickListener(listener);

        // The type toggles use the view's selected flag, not a checked state, so
        // handleSelectedType and resetSearchView read and set isSelected/setSelected.
        View.OnClickListener toggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
            }
        };
        findViewById(R.id.cb_kuan).setOnClickListener(toggleListener);
        findViewById(R.id.cb_xi).setOnClickListener(toggleListener);
        findViewById(R.id.cb_gu).setOnClickListener(toggleListener);
        findViewById(R.id.cb_kuan).setSelected(true);
        findViewById(R.id.cb_xi).setSelected(true);
        findViewById(R.id.cb_gu).setSelected(true);

        // Creates mSearchDoctorNameList, whose size the search icon handler reads when it opens
        // the panel.
        setSearchDoctor();

        mSelectedDoctorList = new ArrayList<>();

        mSelectedType = new ArrayList<>();
        mSelectedType.add(TYPE1);
        mSelectedType.add(TYPE2);
        mSelectedType.add(TYPE3);
    }

    /**
     * The search icon shows the overlay and slides the panel down from one panel-height above its
     * place (Y from -1.0 to 0.0 of its own height) over 300 ms; if the overlay is already visible,
     * it closes the panel instead.
     */
    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleRightIcon0(R.mipmap.icon_search, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mll_optionBg != null && mll_option != null) {
                    if (mll_optionBg.getVisibility() == View.GONE) {
                        mll_optionBg.setVisibility(View.VISIBLE);

                        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                        animation.setDuration(300);
                        mll_option.startAnimation(animation);

                        // Names are fetched only while the list is empty, so an empty server reply
                        // leads to another fetch on the next opening.
                        if (mSearchDoctorNameList.size() <= 0) {
                            loadSearchDoctor();
                        }
                    } else {
                        hideSearchView();
                    }
                }
            }
        });
    }

    /**
     * Sets up the three-column name grid. Tapping a name flips its selected flag and adds it to or
     * removes it from mSelectedDoctorList. The indexOf checks, which rely on the model's equals,
     * keep the list free of duplicates.
     */
    private void setSearchDoctor() {
        RecyclerView rv_SearchDoctor = (RecyclerView) findViewById(R.id.rv_search_doctorname);
        rv_SearchDoctor.setLayoutManager(new ForbidScrollGridLayoutManager(mContext, 3));

        mSearchDoctorNameList = new ArrayList<>();

        mAdapterSearchDoctor = new AdapterSearchDoctor(mContext, mSearchDoctorNameList);
        mAdapterSearchDoctor.setOnItemClickListener(new AdapterSearchDoctor.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                ModelSearchDoctorName doctorName = mSearchDoctorNameList.get(position);
                if (doctorName != null) {
                    doctorName.setSelected(!doctorName.isSelected());
                    if (doctorName.isSelected()) {
                        if (mSelectedDoctorList.indexOf(doctorName) < 0) {
                            mSelectedDoctorList.add(doctorName);
                        }
                    } else {
                        if (mSelectedDoctorList.indexOf(doctorName) >= 0) {
                            mSelectedDoctorList.remove(doctorName);
                        }
                    }
                }

                // Redraws only the tapped cell, so the new selected state reaches its background
                // selector.
                mAdapterSearchDoctor.notifyItemChanged(position);
            }
        });
        rv_SearchDoctor.setAdapter(mAdapterSearchDoctor);
    }

    /**
     * Sends a request with no parameters to the jointnew/search path and parses the reply with
     * Gson into ModelSearchDoctorResult, which only maps the info array. The list is replaced only
     * when both the result and info are non-null; otherwise the current names stay. No failure
     * callback is set here.
     */
    protected void loadSearchDoctor() {
        SimpleTextRequest request = new SimpleTextRequest();
        request.execute("jointnew/search", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                Gson gson = new Gson();
                ModelSearchDoctorResult modelResult = gson.fromJson(result, ModelSearchDoctorResult.class);
                if (modelResult != null && modelResult.info != null) {
                    mSearchDoctorNameList.clear();
                    mSearchDoctorNameList.addAll(modelResult.info);

                    mAdapterSearchDoctor.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Slides the panel up by its own height over 300 ms. The overlay is set to GONE only when the
     * animation ends, so the panel stays visible while it moves.
     */
    protected void hideSearchView() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mll_optionBg.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mll_option.startAnimation(animation);
    }

    /**
     * Rebuilds mSelectedType in the fixed order TYPE1, TYPE2, TYPE3 from the toggles' selected
     * flags. For example, with only cb_xi selected the list becomes [TYPE2], and with none
     * selected it is empty.
     */
    private void handleSelectedType() {
        if (mSelectedType != null) {
            mSelectedType.clear();

            if (findViewById(R.id.cb_kuan).isSelected()) {
                mSelectedType.add(TYPE1);
            }
            if (findViewById(R.id.cb_xi).isSelected()) {
                mSelectedType.add(TYPE2);
            }
            if (findViewById(R.id.cb_gu).isSelected()) {
                mSelectedType.add(TYPE3);
            }
        }
    }

    /**
     * Restores the panel defaults: all names unselected, both date ranges blank, all four state
     * boxes checked, all three type toggles selected and the doctor selection empty. mSelectedType
     * is left alone until the next OK.
     */
    private void resetSearchView() {
        for (ModelSearchDoctorName n : mSearchDoctorNameList) {
            n.setSelected(false);
        }
        mAdapterSearchDoctor.notifyDataSetChanged();

        EditText et_start = (EditText) findViewById(R.id.et_starttime);
        EditText et_end = (EditText) findViewById(R.id.et_endtime);

        et_start.setText("");
        et_end.setText("");

        CheckBox cb_state0 = (CheckBox) findViewById(R.id.cb_state0);
        CheckBox cb_state1 = (CheckBox) findViewById(R.id.cb_state1);
        CheckBox cb_state2 = (CheckBox) findViewById(R.id.cb_state2);
        CheckBox cb_state3 = (CheckBox) findViewById(R.id.cb_state3);
        cb_state0.setChecked(true);
        cb_state1.setChecked(true);
        cb_state2.setChecked(true);
        cb_state3.setChecked(true);

        findViewById(R.id.cb_kuan).setSelected(true);
        findViewById(R.id.cb_xi).setSelected(true);
        findViewById(R.id.cb_gu).setSelected(true);

        metStartSS.setText("");
        metEndSS.setText("");

        mSelectedDoctorList.clear();
    }


    /**
     * Dispatches every panel button by view id: the overlay and cancel close the panel, the x
     * icons clear their date field, the date fields open pickers, reset restores defaults and OK
     * reports the filters.
     */
    private class OnSearchButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.v_bg:
                case R.id.tv_cancel:
                    hideSearchView();
                    break;
                case R.id.iv_x_starttime:
                    final EditText et_startTime = (EditText) findViewById(R.id.et_starttime);
                    et_startTime.setText("");
                    break;
                case R.id.iv_x_starttime_ss:
                    metStartSS.setText("");
                    break;
                case R.id.iv_x_endtime:
                    final EditText et_endTime1 = (EditText) findViewById(R.id.et_endtime);
                    et_endTime1.setText("");
                    break;
                case R.id.iv_x_endtime_ss:
                    metEndSS.setText("");
                    break;
                case R.id.et_starttime:
                    final EditText et_startTime2 = (EditText) findViewById(R.id.et_starttime);
                    // The calendar only presets the dialog to today. DatePicker months are
                    // zero-based, hence the +1, and no field is zero-padded, so month 8 and day 5
                    // are written as year-9-5.
                    Calendar date = Calendar.getInstance(Locale.CHINESE);
                    DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            String startTime = year + "-" + (month + 1) + "-" + day;
                            et_startTime2.setText(startTime);
                        }
                    },
                    date.get(Calendar.YEAR),
                    date.get(Calendar.MONTH),
                    date.get(Calendar.DAY_OF_MONTH));

                    datePickerDialog.show();
                    break;
                case R.id.et_starttime_ss:
                    CommonMethod.showDatePicker(mContext, metStartSS, false);
                    break;
                case R.id.et_endtime:
                    final EditText et_endTime = (EditText) findViewById(R.id.et_endtime);
                    Calendar enddate = Calendar.getInstance(Locale.CHINESE);
                    new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                            String endtime = year + "-" + (month + 1) + "-" + day;
                            et_endTime.setText(endtime);
                        }
                    },
                    enddate.get(Calendar.YEAR),enddate.get(Calendar.MONTH),enddate.get(Calendar.DAY_OF_MONTH)).show();
                    break;
                case R.id.et_endtime_ss:
                    CommonMethod.showDatePicker(mContext, metEndSS, false);
                    break;
                case R.id.tv_reset:
                    resetSearchView();
                    break;
                case R.id.tv_ok:
                    // The panel is closed first; the values below are read from the views, which
                    // keep their state during the slide.
                    hideSearchView();

                    if (mSearchOptionSelectedListener != null) {
                        // Adds 0 to 3 in ascending order for each checked state box; if no box is
                        // checked, an empty list is sent.
                        ArrayList<Integer> medicalState = new ArrayList<>();
                        CheckBox checkBox0 = (CheckBox) findViewById(R.id.cb_state0);
                        CheckBox checkBox1 = (CheckBox) findViewById(R.id.cb_state1);
                        CheckBox checkBox2 = (CheckBox) findViewById(R.id.cb_state2);
                        CheckBox checkBox3 = (CheckBox) findViewById(R.id.cb_state3);
                        if (checkBox0.isChecked()) {
                            medicalState.add(0);
                        }
                        if (checkBox1.isChecked()) {
                            medicalState.add(1);
                        }
                        if (checkBox2.isChecked()) {
                            medicalState.add(2);
                        }
                        if (checkBox3.isChecked()) {
                            medicalState.add(3);
                        }

                        final EditText et_startTime1 = (EditText) findViewById(R.id.et_starttime);
                        final EditText et_endTime2 = (EditText) findViewById(R.id.et_endtime);

                        // A field cleared with its x icon or by reset yields an empty string.
                        String startTime = et_startTime1.getText().toString();
                        String endTime = et_endTime2.getText().toString();

                        String ssStartTime = metStartSS.getText().toString();
                        String ssEndTime = metEndSS.getText().toString();

                        // Runs before onSelected so that mSelectedType reflects the current
                        // toggles and not the values from the last OK.
                        handleSelectedType();

                        // The doctor and type lists passed are the live fields themselves, so
                        // later taps, resets or OKs change the same lists the listener received.
                        mSearchOptionSelectedListener.onSelected(startTime, endTime,
                                ssStartTime, ssEndTime, mSelectedDoctorList, medicalState, mSelectedType);
                    }
                    break;
            }
        }
    }


    private class ModelSearchDoctorResult {
        ArrayList<ModelSearchDoctorName> info;
    }


    /**
     * Binds doctor names into the grid cells. It reads the list it was given by reference, so the
     * owner must call a notify method after changing that list.
     */
    protected static class AdapterSearchDoctor extends RecyclerView.Adapter<AdapterSearchDoctor.SearchDoctorViewHolder> {

        private Context context;

        private ArrayList<ModelSearchDoctorName> mList;

        private OnItemClickListener onItemClickListener;

        /**
         * True by default. When false, cells are drawn as plain theme-colored 14sp text with a
         * transparent background and no margins or padding.
         */
        private boolean mIsSelectable;

        public AdapterSearchDoctor(Context context, ArrayList<ModelSearchDoctorName> list) {
            this.context = context;

            mList = list;

            mIsSelectable = true;
        }

        public void setIsSelectable(boolean isSelectable) {
            mIsSelectable = isSelectable;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mList == null? 0 : mList.size();
        }

        @Override
        public AdapterSearchDoctor.SearchDoctorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_search_doctor, parent, false);
            return new AdapterSearchDoctor.SearchDoctorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AdapterSearchDoctor.SearchDoctorViewHolder holder, int position) {
            ModelSearchDoctorName name = mList.get(position);
            if (name != null) {
                holder.textView.setText(name.getName());

                if (!mIsSelectable) {
                    holder.textView.setBackgroundResource(R.color.transparent);
                    holder.textView.setTextColor(CommonMethod.getColor(context, R.color.color_theme));
                    holder.textView.setTextSize(14);
                    // The cast requires tv_name's parent in item_search_doctor to be a
                    // LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.textView.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    holder.textView.setLayoutParams(params);
                    holder.textView.setPadding(0, 0, 0, 0);
                } else {
                    holder.textView.setBackgroundResource(R.drawable.bg_selector);
                    holder.textView.setTextColor(CommonMethod.getColor(context, R.color.color_text));
                }

                // The name's selected flag becomes the TextView's selected state, which the
                // bg_selector background shows in selectable mode.
                if (name.isSelected()) {
                    holder.textView.setSelected(true);
                } else {
                    holder.textView.setSelected(false);
                }
            }
        }

        /**
         * The click listener is attached once per holder and reads getAdapterPosition when the
         * click happens, so the reported position follows the item even after the holder has been
         * reused.
         */
        class SearchDoctorViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            SearchDoctorViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.tv_name);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onClick(view, getAdapterPosition());
                        }
                    }
                });
            }
        }

        interface OnItemClickListener {
            void onClick(View v, int position);
        }

        void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }

    }


    /**
     * Receives every filter on OK: the four date strings as shown in their fields (empty if
     * cleared), the selected doctor objects, the checked state numbers 0 to 3 and the selected
     * type labels.
     */
    protected interface OnSearchOptionSelectedListener {
        void onSelected(String startTime, String endTime, String ssStartTime, String ssEndTime,
                        ArrayList<ModelSearchDoctorName> doctors, ArrayList<Integer> medciacState, ArrayList<String> typeList);
    }

    protected void setOnSearchOptionSelectedListener(OnSearchOptionSelectedListener listener) {
        this.mSearchOptionSelectedListener = listener;
    }

}
