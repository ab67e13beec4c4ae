/*
 * Shows the user's bookings as two swipeable pages, surgery and consultation, each a
 * FragmentOrderMyList told its page through a "type" argument of 0 or 1. The tab TextViews and the
 * ViewPager stay in step both ways: a tab click moves the pager, and every page change repaints
 * the tabs through selectTab, which also appends unread counts. The opening intent picks the start
 * page and, when to_where is 0, sends the user straight on to the payment screen with the order's
 * details, leaving this list beneath it.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.AdapterFragmentViewPager;
import com.mivator.jiujiugk.common.CommonField;
import com.mivator.jiujiugk.ui.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约：手术预约（type 0）和会诊预约（type 1）两页订单列表，打开 "type" 所指的一页。
 * 刚提交的会诊订单（to_where 0）先转到支付页。
 */
public class ActivityOrderMyList extends BaseActivity implements View.OnClickListener {
    private static final String[] TAB_TITLES = {"手术预约", "会诊预约"};

    private ViewPager mViewPager;
    private TextView[] mTabs;
    /**
     * Unread counts per page, indexed like TAB_TITLES; only index 0 is ever filled, so index 1
     * stays 0 unless code elsewhere changes it.
     */
    private int[] mUnreadCounts = new int[2];

    @Override
    protected void initTitle() {
        setTitleCenterText("我的预约");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_my_list);
        // Any value other than 1, including a missing extra, opens the surgery page.
        int type = getIntent().getIntExtra("type", 0);
        // 未读的订单消息都是手术预约的
        mUnreadCounts[0] = CommonField.UnreadMsgCountOrder;
        mTabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_surgery), (TextView) findViewById(R.id.tv_tab_consultation)};
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setOnClickListener(this);
            Bundle args = new Bundle();
            // Page index and order type share one numbering, so tab i, fragment i and
            // mUnreadCounts[i] all refer to the same kind of order.
            args.putInt("type", i);
            Fragment fragment = new FragmentOrderMyList();
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        mViewPager = (ViewPager) findViewById(R.id.vp_order);
        mViewPager.setAdapter(new AdapterFragmentViewPager(getSupportFragmentManager(), fragments));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        mViewPager.setCurrentItem(type == 1 ? 1 : 0);
        // When the pager stays on page 0 no page-change callback fires, so the tabs are painted
        // here for the first time.
        selectTab(mViewPager.getCurrentItem());

        // The default of 1 means only an explicit 0 opens the payment screen.
        if (getIntent().getIntExtra("to_where", 1) == 0) {
            String expertName = getIntent().getStringExtra("expert_name");
            Intent pay = new Intent(this, ActivityAdvisoryPay.class);
            pay.putExtra("order_id", getIntent().getIntExtra("id", -1));
            pay.putExtra("order_sn", getIntent().getStringExtra("order_sn"));
            pay.putExtra("order_type", type);
            // For example, type 1 with expert name "X" gives "预约专家 X 会诊订单".
            pay.putExtra("title", (type == 0 ? "预约专家 " + expertName + " 手术订单" : "预约专家 " + expertName + " 会诊订单"));
            pay.putExtra("amount", getIntent().getStringExtra("amount"));
            startActivity(pay);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == position);
            // A count of 3 shows "手术预约(3)"; at 0 the plain title is shown.
            mTabs[i].setText(mUnreadCounts[i] > 0 ? TAB_TITLES[i] + "(" + mUnreadCounts[i] + ")" : TAB_TITLES[i]);
        }
    }

    /**
     * 读了一个该类型的未读订单：该页的未读数减一
     */
    public void afterReadOne(int type) {
        // Out-of-range types and counts already at 0 are ignored, so the count never goes
        // negative.
        if (type >= 0 && type < mUnreadCounts.length && mUnreadCounts[type] > 0) {
            mUnreadCounts[type]--;
        }
        selectTab(mViewPager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        // Any view other than the consultation tab moves to page 0.
        mViewPager.setCurrentItem(v.getId() == R.id.tv_tab_consultation ? 1 : 0);
    }
}
