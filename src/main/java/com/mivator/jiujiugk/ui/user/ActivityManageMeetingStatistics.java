/*
 * Displays meeting statistics received entirely through intent extras, with no network call. Any
 * missing extra defaults to 0. initView writes the five counts into text views and then builds two
 * pie charts: signed in versus not, and paid versus unpaid. Each chart setter finds its view,
 * styles it with initPieChart, builds two entries with matching colours and hands them to
 * setPieChartData. setPieChartData attaches the data, formats values as percentages and animates
 * the draw.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CommonMethod;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.ArrayList;

public class ActivityManageMeetingStatistics extends BaseActivity {

    /**
     * The extra keys here must match the ones initView reads. The argument order (apply, sign-in,
     * paid, not signed in, not paid) differs from the order the values are displayed.
     */
    public static void startActivityStatistics(Context context, int applyNum, int signInNum, int payedNum, int notSignInNum, int notPayedNum) {
        Intent intent = new Intent(context, ActivityManageMeetingStatistics.class);
        intent.putExtra("apply_num", applyNum);
        intent.putExtra("sign_in_num", signInNum);
        intent.putExtra("payed_num", payedNum);
        intent.putExtra("not_sign_in_num", notSignInNum);
        intent.putExtra("not_payed_num", notPayedNum);
        context.startActivity(intent);
    }


    @Override
    protected void initTitle() {
        setTitleCenterText("统计报告");
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_statistics);
        initView();
    }


    private void initView() {
        int applyNum = getIntent().getIntExtra("apply_num", 0);
        int signInNum = getIntent().getIntExtra("sign_in_num", 0);
        int payedNum = getIntent().getIntExtra("payed_num", 0);
        int notSignInNum = getIntent().getIntExtra("not_sign_in_num", 0);
        int notPayedNum = getIntent().getIntExtra("not_payed_num", 0);

        TextView tvApplyNum = (TextView) findViewById(R.id.tv_apply_num);
        TextView tvSignIn = (TextView) findViewById(R.id.tv_sign_in);
        TextView tvNotSignIn = (TextView) findViewById(R.id.tv_not_sign_in);
        TextView tvPayed = (TextView) findViewById(R.id.tv_payed);
        TextView tvNotPayed = (TextView) findViewById(R.id.tv_not_payed);

        // The applied count is shown only as a number and is not part of either chart.
        tvApplyNum.setText(applyNum + "");
        tvSignIn.setText("已签到: " + signInNum + " 人");
        tvNotSignIn.setText("未签到: " + notSignInNum + " 人");
        tvPayed.setText("已缴费: " + payedNum + " 人");
        tvNotPayed.setText("未缴费: " + notPayedNum + " 人");

        // The charts receive absolute counts, and initPieChart's setUsePercentValues(true) turns
        // them into shares. For example, 30 signed in and 10 not signed in give slices of 75% and
        // 25%.
        setSigninPieChart(signInNum, notSignInNum);
        setPayedPieChart(payedNum, notPayedNum);
    }


    /**
     * 设置签到饼图
     */
    private void setSigninPieChart(int signinNum, int notSignInNum) {
        PieChart pcSignin = (PieChart) findViewById(R.id.pc_signin);
        initPieChart(pcSignin);

        ArrayList<PieEntry> entries = new ArrayList<>();
        // Entry order decides colour pairing: the first colour in the array goes to the first
        // entry, so the signed-in slice gets color_yiqiandao.
        PieEntry entry1 = new PieEntry(signinNum, "已签到人数");
        PieEntry entry2 = new PieEntry(notSignInNum, "未签到人数");
        entries.add(entry1);
        entries.add(entry2);

        int[] colors = {CommonMethod.getColor(mContext, R.color.color_yiqiandao), CommonMethod.getColor(mContext, R.color.color_weiqiandao)};
        setPieChartData(pcSignin, entries, colors);
    }


    /**
     * 设置缴费饼图
     */
    private void setPayedPieChart(int payedNum, int notPayedNum) {
        PieChart pcPayed = (PieChart) findViewById(R.id.pc_payed);
        initPieChart(pcPayed);

        ArrayList<PieEntry> entries = new ArrayList<>();
        PieEntry entry1 = new PieEntry(payedNum, "已缴费人数");
        PieEntry entry2 = new PieEntry(notPayedNum, "未缴费人数");
        entries.add(entry1);
        entries.add(entry2);

        // Paid is entry 0 and unpaid is entry 1, so the colours pair in the same order.
        int[] colors = {CommonMethod.getColor(mContext, R.color.color_yijiaofei), CommonMethod.getColor(mContext, R.color.color_weijiaofei)};
        setPieChartData(pcPayed, entries, colors);
    }


    /**
     * Shared by both charts. The data set label is empty because initPieChart hides the legend
     * that would show it.
     */
    private void setPieChartData(PieChart pieChartData, ArrayList<PieEntry> entries, int[] colors) {
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        // Leaves a 3 dp gap between slices and pushes a tapped slice 5 dp outward.
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        //设置颜色
        dataSet.setColors(colors);

        //给图表设置数据
        PieData pieData = new PieData(dataSet);
        // PercentFormatter appends a percent sign. The numbers are already shares because the
        // chart was set to use percent values.
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(8f);
        pieData.setValueTextColor(Color.WHITE);

        pieChartData.setData(pieData);

        // undo all highlights
        pieChartData.highlightValues(null);
        //动画并刷新界面
        pieChartData.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        // animateY plays over 1400 ms with ease-in-out. invalidate forces a redraw with the new
        // data.
        pieChartData.invalidate();
    }


    /**
     * Applies only styling and behaviour, no data. Both chart setters call it before
     * setPieChartData. Rotation is off and the legend and entry labels are hidden, while highlight
     * on tap stays enabled.
     */
    private void initPieChart(PieChart pieChart) {
        //设置饼图是否使用百分比
        pieChart.setUsePercentValues(true);
        //隐藏描述信息
        pieChart.getDescription().setEnabled(false);
        //设置拖动旋转的减速摩擦系数
        pieChart.setDragDecelerationFrictionCoef(0.95f);
        //饼图到控件边缘的距离
        pieChart.setExtraOffsets(5.f, 10.f, 5.f, 5.f);
        //是否绘制饼图中间的空心圆
        pieChart.setDrawHoleEnabled(true);
        //设置饼图中间圆圈的颜色
        pieChart.setHoleColor(Color.WHITE);
        //设置透明圆圈的颜色
        pieChart.setTransparentCircleColor(Color.WHITE);
        //设置透明圆圈的透明度
        pieChart.setTransparentCircleAlpha(110);
        //设置饼图中心圆圈的大小
        pieChart.setHoleRadius(40f);
        //设置半透明圆的半径
        pieChart.setTransparentCircleRadius(50f);
        //是否显示饼图中心文字
        pieChart.setDrawCenterText(true);
        //饼图偏移的角度
        pieChart.setRotationAngle(0);
        // 手动旋转饼图  默认为true
        pieChart.setRotationEnabled(false);
        //点击某个饼块高亮饼块
        pieChart.setHighlightPerTapEnabled(true);
        //是否在饼图中显示每个饼的标签
        pieChart.setDrawEntryLabels(false);

        //隐藏比例说明
        pieChart.getLegend().setEnabled(false);
        //不允许点击
        pieChart.setClickable(false);
    }

}
