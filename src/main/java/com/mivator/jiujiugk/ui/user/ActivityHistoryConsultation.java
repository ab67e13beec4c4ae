/*
 * Shows two FragmentHistoryConsultation tabs in a ViewPager, with a ViewPagerIndicator for titles.
 * The tabs differ only by their "type" argument, 1 and 2. Callers use
 * startActivityHistoryConsultation to choose which tab opens first.
 */
package com.mivator.jiujiugk.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.AdapterFragmentViewPager;
import com.mivator.jiujiugk.ui.common.BaseActivity;
import com.mivator.jiujiugk.widget.ViewPagerIndicator;

import java.util.ArrayList;

public class ActivityHistoryConsultation extends BaseActivity {

    private static final String EXTRA_PAGE = "page";

    /**
     * page is a zero-based tab index: 0 opens the type 1 fragment and 1 opens the type 2 fragment.
     */
    public static void startActivityHistoryConsultation(Context context, int page) {
        Intent intent = new Intent(context, ActivityHistoryConsultation.class);
        intent.putExtra(EXTRA_PAGE, page);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_consultation);
        findViews();
    }

    private void findViews() {
        FragmentHistoryConsultation fragment1 = new FragmentHistoryConsultation();
        FragmentHistoryConsultation fragment2 = new FragmentHistoryConsultation();
        Bundle bundle1 = new Bundle();
        // Tab order in the fragments list must match the order of the indicator titles below.
        bundle1.putInt("type", 1);
        fragment1.setArguments(bundle1);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        fragment2.setArguments(bundle2);
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(fragment1);
        fragments.add(fragment2);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_history_consultation);
        AdapterFragmentViewPager adapterVP = new AdapterFragmentViewPager(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapterVP);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.vpi_history_consultation);
        indicator.setTabItemTitle(new String[]{"咨询记录", "会诊记录"});
        indicator.setVisibleTabCount(2);
        // Falls back to the first tab when the intent has no page extra.
        int page = getIntent().getIntExtra(EXTRA_PAGE, 0);
        indicator.setViewPager(viewPager, page);
    }

    @Override
    protected void initTitle() {
        setTitleLeftDefaultReturn();
        setTitleCenterText("出诊记录");
    }
}
