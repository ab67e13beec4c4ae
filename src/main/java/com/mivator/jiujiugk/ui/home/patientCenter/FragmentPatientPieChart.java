/*
 * Draws a donut chart of patient counts per group, with an animated total beside it. The host
 * pushes groups through setData. setViewData builds one slice per group only once both the groups
 * and the views exist, so whichever of setData or onCreateView runs last draws the chart. When the
 * total is zero, a no-patient panel replaces the chart and opens the QR code screen on tap.
 * rotatePieView, spinPieView and loadFail let the host turn the chart, show a loading spin and
 * report a failed load; setViewData later restores the number's size and color.
 */
package com.mivator.jiujiugk.ui.home.patientCenter;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelPatientGroup;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.common.NumAnim;
import com.mivator.jiujiugk.ui.common.ActivityMyQRCode;

import java.util.ArrayList;

/**
 * 医生 患者管理饼状图部分
 */

public class FragmentPatientPieChart extends Fragment implements OnChartValueSelectedListener {
    private PieChart mPieChart;
    private LinearLayout mllPatientNum, mllNoPatient, mllLoading;
    private TextView mtvPatientNum, mtvPatientNumText;
    /**
     * Set only through setData; stays null until the host supplies groups.
     */
    private ArrayList<ModelPatientGroup> mGroups;
    /**
     * ColorTemplate.MY_COLORS followed by holo blue; the data set reuses colors by index when
     * there are more groups than colors.
     */
    private ArrayList<Integer> mColors;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_pie_chart,null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mllPatientNum = (LinearLayout) view.findViewById(R.id.ll_patient_num);
        mllNoPatient = (LinearLayout) view.findViewById(R.id.ll_no_patient);
        mllLoading = (LinearLayout) view.findViewById(R.id.ll_loading);
        mtvPatientNum = (TextView) view.findViewById(R.id.tv_patient_num);
        mtvPatientNumText = (TextView) view.findViewById(R.id.tv_patient_text);
        mPieChart = (PieChart) view.findViewById(R.id.bc_patient);
        mPieChart.setOnChartValueSelectedListener(this);
        // Slices are scaled to percentages, and PercentFormatter in setViewData labels them as a
        // share of the total, not as raw counts.
        mPieChart.setUsePercentValues(true);
        mPieChart.getDescription().setEnabled(false);
        mPieChart.setDragDecelerationFrictionCoef(0.95f);
        mPieChart.setExtraOffsets(5,10,5,5);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(Color.WHITE);
        mPieChart.setTransparentCircleColor(Color.WHITE);
        mPieChart.setTransparentCircleAlpha(110);
        // Hole and transparent circle radii are percentages of the chart radius, so a white ring
        // of 58 to 70 percent surrounds the hole.
        mPieChart.setHoleRadius(58f);
        mPieChart.setTransparentCircleRadius(70.0f);
        mPieChart.setDrawCenterText(true);
        mPieChart.setRotationAngle(0);
        mPieChart.setRotationEnabled(false);
        mPieChart.setHighlightPerTapEnabled(true);
        // Slice labels are off, so group titles appear only in the legend.
        mPieChart.setDrawEntryLabels(false);
        Legend l = mPieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setTextColor(CommonMethod.getColor(getContext(),R.color.color_text_gray));
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        initColor();
        // Covers setData having run before the view existed: the stored groups are drawn now.
        setViewData();
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null) {
            return;
        }
        // Only logs the selection; tapping a slice has no other effect.
        Log.i("test", "Value: " + e.getY() + ", index: " + h.getX()
                + ", DataSet index: " + h.getDataSetIndex());
    }

    @Override
    public void onNothingSelected() {
        Log.i("test", "nothing selected");
    }

    private void initColor() {
        mColors = new ArrayList<>();
        for (int c : ColorTemplate.MY_COLORS){
            mColors.add(c);
        }
        mColors.add(ColorTemplate.getHoloBlue());
    }

    public void setData(ArrayList<ModelPatientGroup> groups){
        mGroups = groups;
        setViewData();
    }

    public void setViewData(){
        // A null mllPatientNum means initView has not run yet; the groups stay stored and initView
        // draws them.
        if (mGroups == null || mllPatientNum == null){
            return;
        }
        ArrayList<PieEntry> entries = new ArrayList<>();
        int allCount = 0;
        for (int i = 0; i < mGroups.size(); i++){
            ModelPatientGroup group = mGroups.get(i);
            PieEntry entry = new PieEntry(group.getCount(), group.getTitle());
            entries.add(entry);
            // Example: counts 3, 5 and 0 give allCount 8 and three entries, with the first two
            // slices shown as 37.5% and 62.5%.
            allCount = allCount + group.getCount();
        }
        // An empty list or all-zero counts take the else branch, so the chart never gets an empty
        // data set.
        if (allCount > 0){
            mllLoading.setVisibility(View.GONE);
            mllNoPatient.setVisibility(View.GONE);
            mPieChart.setVisibility(View.VISIBLE);
            mllPatientNum.setVisibility(View.VISIBLE);
            mtvPatientNumText.setVisibility(View.VISIBLE);
            // Resets size 20 and the theme color, because spinPieView and loadFail switch the
            // number to size 14 in gray.
            mtvPatientNum.setTextSize(20);
            mtvPatientNum.setTextColor(CommonMethod.getColor(getContext(),R.color.color_theme));
            NumAnim.startAnim(mtvPatientNum, allCount, 500);
            PieDataSet dataSet = new PieDataSet(entries, "");
            dataSet.setDrawIcons(false);
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);
            dataSet.setColors(mColors);
            PieData pieData = new PieData(dataSet);
            pieData.setValueFormatter(new PercentFormatter());
            pieData.setValueTextSize(11f);
            pieData.setValueTextColor(Color.WHITE);
            mPieChart.setData(pieData);
            // Clears any highlight left from earlier data before the new data animates in.
            mPieChart.highlightValues(null);
            mPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            mPieChart.invalidate();
        }else {
            // The loading panel is hidden in both branches, so any finished render ends the
            // loading state.
            mllLoading.setVisibility(View.GONE);
            mPieChart.setVisibility(View.GONE);
            mllPatientNum.setVisibility(View.GONE);
            mllNoPatient.setVisibility(View.VISIBLE);
            mllNoPatient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), ActivityMyQRCode.class));
                }
            });
        }

    }

    public void rotatePieView(float rotateAngle){
        if (mPieChart == null){
            return;
        }
        // rotateAngle is a fraction of a turn: 0.25 sets the angle to -90 degrees.
        mPieChart.setRotationAngle(- rotateAngle * 360);
        mPieChart.invalidate();
    }

    public void spinPieView(){
        if (mtvPatientNumText != null){
            mtvPatientNumText.setVisibility(View.GONE);
        }
        if (mtvPatientNum != null){
            mtvPatientNum.setTextSize(14);
            mtvPatientNum.setTextColor(CommonMethod.getColor(getContext(),R.color.color_text_gray));
            // The count view shows the loading text, and setViewData replaces it with the animated
            // total.
            mtvPatientNum.setText(getString(R.string.loading));
        }
        if (mPieChart != null) {
            // End angle is current + (current % 360) + 720; for a current angle of -90, Java's %
            // gives -90, so the spin runs from -90 to 540 over 4000 ms. All four listener
            // callbacks are empty.
            mPieChart.spin(4000, mPieChart.getRotationAngle(),
                    mPieChart.getRotationAngle()+ mPieChart.getRotationAngle() % 360 + 720, Easing.EasingOption.EaseInOutQuad, new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
        }
    }

    public void loadFail(){
        // Only the count and caption change; the chart and any spin that is running are left as
        // they are.
        if (mtvPatientNumText != null){
            mtvPatientNumText.setVisibility(View.GONE);
        }
        if (mtvPatientNum != null){
            mtvPatientNum.setTextSize(14);
            mtvPatientNum.setTextColor(CommonMethod.getColor(getContext(),R.color.color_text_gray));
            mtvPatientNum.setText("加载失败,请重试");
        }
    }
}
