/*
 * Shows a meeting list whose loading is handed to MeetingCenterPresenter, with the list type read
 * from the "type" argument. Only type 0 gets a filter bar: a year spinner filled from
 * "newmeeting/getyear", twelve month radio buttons, and a tag group of labels fetched for the
 * chosen year and month. Each filter change stores the choice in mSelYear, mSelMonth or
 * mSelLabelIds, and refreshData turns those into a time string and a label list for the presenter.
 * Changing the year or month clears the label choice and reloads the labels, while tapping a label
 * only refreshes the list.
 */
package com.mivator.jiujiugk.ui.meeting.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelItems;
import com.mivator.jiujiugk.bean.ModelJsonEncode;
import com.mivator.jiujiugk.bean.ModelLabel;
import com.mivator.jiujiugk.common.CompatUtils;
import com.mivator.jiujiugk.common.http.SimpleTextRequest;
import com.mivator.jiujiugk.ui.meeting.presenter.MeetingCenterPresenter;
import com.mivator.jiujiugk.widget.MyProgressDialog;
import com.mivator.jiujiugk.widget.MyWrapRecyclerView;
import com.mivator.jiujiugk.widget.TagGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FragmentMeeting extends Fragment implements View.OnClickListener {
    private MeetingCenterPresenter mPresenter;
    private Spinner mYearSpinner;
    private RadioGroup radioGroup = null;

    /**
     * Set at the end of getYears; until then, spinner and month changes reload the labels but do
     * not refresh the list.
     */
    private boolean mLoadYearComplate = false;

    /**
     * 0 enables the filter bar; any other value lists without filters.
     */
    private int mType;
    private View mViewLabel;
    private ArrayList<String> years;
    private ArrayAdapter<String> yearAdapter;
    /**
     * Null or empty means no year filter; otherwise it holds a year string taken from the spinner.
     */
    private String mSelYear;
    /**
     * Two-digit month such as "03", or empty for none; refreshData uses it only together with a
     * year.
     */
    private String mSelMonth;
    /**
     * Comma-separated ids of the checked labels, or null when no label filter applies.
     */
    private String mSelLabelIds;
    private TagGroup tagGroup;
    /**
     * Labels from the last successful get_label response; tag indexes reported by tagGroup index
     * into this list.
     */
    private ArrayList<ModelLabel> mLabelArray;
    private HorizontalScrollView msvMonth;
    private ImageView mivExpand;
    /**
     * Whether the tag group is expanded; onClick toggles it.
     */
    private boolean mIsExpanded;
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting_list, null);
        initView(view);
        // No year has been chosen yet, so for type 0 this first load goes out with an empty time
        // and no labels.
        refreshData(null);
        return view;
    }

    private void initView(View view) {
        mContext = getContext();
        mPresenter = new MeetingCenterPresenter(getContext());

        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt("type");
        }

        mPresenter.setType(mType);

        // only type 0 shows the year/month/label filter
        if (mType == 0) {
            view.findViewById(R.id.ll_meeting_filter).setVisibility(View.VISIBLE);
            initFilterView(view);
        } else {
            view.findViewById(R.id.ll_meeting_filter).setVisibility(View.GONE);
        }

        initRecyclerView(view);
    }

    private void initFilterView(View view) {
        mViewLabel = view.findViewById(R.id.ll_labels);
        mYearSpinner = (Spinner) view.findViewById(R.id.sp_meeting_year);
        radioGroup = null;
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_meeting_month);
        // Any buttons already in the layout are removed, so the group holds exactly the twelve
        // month buttons added below, with ids 1 to 12.
        radioGroup.removeAllViews();

        years = new ArrayList<>();
        // Index 0 is always the "全部" (all) entry; getYears appends the server's years after it.
        years.add("全部");
        yearAdapter = new ArrayAdapter<>(mContext, R.layout.dropdown_meeting_year_item, years);
        yearAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        mYearSpinner.setAdapter(yearAdapter);
        mYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing "全部" clears the year and month and disables the month buttons;
                // clearCheck then fires the month listener with no checked button, which leaves
                // mSelMonth empty and, with no year set, does nothing more.
                if (position == 0) {

                    mSelYear = "";
                    mSelMonth = "";
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        radioGroup.getChildAt(i).setEnabled(false);
                    }

                    radioGroup.clearCheck();
                } else {

                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        radioGroup.getChildAt(i).setEnabled(true);
                    }
                    // Picking a year re-enables the months but keeps whatever mSelMonth already
                    // holds, so the filter becomes that year plus the current month choice.
                    mSelYear = years.get(position);
                }

                // The label set is reloaded below, so the earlier label selection no longer applies.
                mSelLabelIds = null;
                if (mLoadYearComplate)
                    refreshData(null);

                // Runs even before mLoadYearComplate is set, so labels are fetched for the initial
                // selection; under "全部" both parameters are empty strings.
                getLabels(mSelYear, mSelMonth);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Ids start at 1, so a button's id equals its month number; each button is 45dp square
        // with 3dp side margins.
        for (int i = 1; i < 13; i++) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_radio_month, null);

            RadioButton radio = (RadioButton) v;
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(CompatUtils.dp2px(mContext, 45), CompatUtils.dp2px(mContext, 45));
            params.setMargins(CompatUtils.dp2px(mContext, 3), 0, CompatUtils.dp2px(mContext, 3), 0);
            radio.setId(i);
            radio.setText(i + "月");
            radioGroup.addView(v, params);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                RadioButton tempButton = ((RadioButton) group.findViewById(checkedId));
                if (tempButton != null && tempButton.getId() > 0) {

                    // Ids run from 1 to 12, so id 3 becomes "03" and id 11 stays "11"; with no
                    // checked button the month is empty.
                    int month = tempButton.getId();
                    if (month == 0) {
                        mSelMonth = "12";
                    } else {
                        if (month < 10)
                            mSelMonth = "0" + month;
                        else
                            mSelMonth = "" + month;
                    }
                } else {
                    mSelMonth = "";
                }

                // With no year chosen, a month change neither refreshes nor reloads labels,
                // because refreshData ignores the month when the year is empty.
                if (!TextUtils.isEmpty(mSelYear)) {
                    // The label set is reloaded below, so the earlier label selection no longer applies.
                    mSelLabelIds = null;
                    if (mLoadYearComplate) {
                        refreshData(null);
                    }

                    getLabels(mSelYear, mSelMonth);
                }
            }
        });

        msvMonth = (HorizontalScrollView) view.findViewById(R.id.sv_month);
        mivExpand = (ImageView) view.findViewById(R.id.iv_expand);
        mivExpand.setOnClickListener(this);

        tagGroup = (TagGroup) view.findViewById(R.id.tg_meeting_label);
        tagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(View v, String tag) {
                // Tapping toggles this tag, then the id list is rebuilt from every checked tag,
                // not only the one tapped.
                TagGroup.TagView tagView = (TagGroup.TagView) v;
                if (tagView.isChecked()) {
                    tagView.setChecked(false);
                } else {
                    tagView.setChecked(true);
                }

                Integer[] indexs = tagGroup.getSelectedTagIndex();
                StringBuilder stringBuilder = new StringBuilder();
                // Example: with tags 0 and 2 checked and their labels having ids 5 and 9,
                // mSelLabelIds becomes "5,9"; unchecking every tag gives an empty string.
                for (int j = 0; j < indexs.length; j++) {
                    int i = indexs[j];
                    stringBuilder.append(mLabelArray.get(i).getId());

                    if (j < indexs.length - 1) {
                        stringBuilder.append(",");
                    }
                }

                mSelLabelIds = stringBuilder.toString();
                refreshData(null);
            }
        });
        getYears();
    }

    /**
     * Fetches the years, then selects the current year and month through the spinner and radio
     * group, which triggers their listeners, and finally sets mLoadYearComplate.
     */
    private void getYears() {
        new SimpleTextRequest().execute("newmeeting/getyear", null, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultSuccess(String data) {
                ModelItems<ModelYear> modelResult = ModelItems.fromJson(data, ModelYear.class);
                if (modelResult != null && modelResult.getItems() != null) {
                    for (ModelYear modelYear : modelResult.getItems()) {
                        years.add(modelYear.year);
                    }
                }

                // The adapter is notified even when the response has no items, which leaves only
                // "全部".
                yearAdapter.notifyDataSetChanged();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
                Date curDate = new Date(System.currentTimeMillis());
                // strs[0] is the four-digit year and strs[1] the two-digit month; if the month
                // part is "03", parseInt gives 3 and child index 2 is the button with id 3.
                String[] strs = formatter.format(curDate).split("-");
                // The current year is selected only if the server returned it; otherwise the
                // spinner stays on "全部".
                if (years.indexOf(strs[0]) > -1) {
                    mYearSpinner.setSelection(years.indexOf(strs[0]));
                }

                if (radioGroup.getChildAt(Integer.parseInt(strs[1]) - 1) != null) {
                    ((RadioButton) radioGroup.getChildAt(Integer.parseInt(strs[1]) - 1)).setChecked(true);

                    // Scrolls the month strip horizontally to the checked button's x position, so
                    // the current month is in view.
                    msvMonth.scrollTo((int) radioGroup.getChildAt(Integer.parseInt(strs[1]) - 1).getX(), 0);
                }

                mLoadYearComplate = true;
            }
        });
    }

    private void initRecyclerView(View view) {
        MyWrapRecyclerView recyclerView = (MyWrapRecyclerView) view.findViewById(R.id.rv_meeting);
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // Adapter setup is left to the presenter, which receives the recycler view.
        mPresenter.setRecyclerViewAdapter(recyclerView);
    }


    /**
     * Builds the time filter: no year gives "", a year alone gives the year, and a year with month
     * "03" gives the year followed by "-03". Types other than 0 always pass null time and labels.
     * The null check on mPresenter covers calls made before onCreateView.
     */
    public void refreshData(PullToRefreshLayout pullToRefreshLayout) {
        if (mType == 0) {
            String time = "";
            if (!TextUtils.isEmpty(mSelYear)) {
                if (TextUtils.isEmpty(mSelMonth))
                    time = mSelYear;
                else
                    time = mSelYear + "-" + mSelMonth;
            }

            if (mPresenter != null)
                mPresenter.refreshData(pullToRefreshLayout, time, mSelLabelIds);
        } else {
            if (mPresenter != null)
                mPresenter.refreshData(pullToRefreshLayout, null, null);
        }
    }

    /**
     * Needs mPresenter, which exists only after onCreateView has run.
     */
    public void setCollectState(int id, int isCollect) {
        mPresenter.setCollectState(id, isCollect);
    }

    /**
     * Shows a progress dialog that both callbacks dismiss; on failure the old tags are removed and
     * the label row is hidden, and an empty or unparsable list also hides the row.
     */
    private void getLabels(String year, String month) {
        final AlertDialog progressDialog = MyProgressDialog.createDialog(mContext, getString(R.string.loading));
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("year", year);
        params.put("month", month);

        new SimpleTextRequest().execute("three_Six_Meeting/get_label", params, new SimpleTextRequest.RequestCallback() {
            @Override
            public void onResultFail(ModelJsonEncode model) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                tagGroup.removeAllViews();
                mViewLabel.setVisibility(View.GONE);
            }

            @Override
            public void onResultSuccess(String data) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                ModelItems<ModelLabel> labelList = ModelItems.fromJson(data, ModelLabel.class);
                if (labelList != null && labelList.getItems() != null && labelList.getItems().size() > 0) {
                    // Kept so that tag indexes from onTagClick map to label ids in the same order
                    // as the tag texts.
                    mLabelArray = labelList.getItems();

                    ArrayList<String> labelStrings = new ArrayList<>();
                    for (ModelLabel label : mLabelArray) {
                        labelStrings.add(label.getLabel_name());
                    }

                    // Replaces the tags with the new names, passing a quarter of the group's
                    // measured width as the second argument.
                    tagGroup.setTags(labelStrings, tagGroup.getMeasuredWidth() / 4);
                    mViewLabel.setVisibility(View.VISIBLE);
                } else {
                    mViewLabel.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Toggles the label area between expanded and collapsed, turning the arrow 180 degrees
        // while expanded.
        if (v.getId() == R.id.iv_expand) {
            if (!mIsExpanded) {
                tagGroup.expand();
                mivExpand.setRotation(180);
                mIsExpanded = true;
            } else {
                tagGroup.unExpand();
                mivExpand.setRotation(0);
                mIsExpanded = false;
            }
        }
    }

    /**
     * Item type parsed from the getyear response; year is the text added to the spinner.
     */
    private class ModelYear {
        String year;
    }
}
