/*
 * Shows the doctor's patients in a two-page ViewPager with a tab row above it, plus a search box
 * whose pick starts a chat with the chosen patient. Tabs and pages stay in sync both ways: taps on
 * the tabs move the pager, and the scroll callback sets tab selection and the underline views. A
 * broadcast receiver, registered in onCreateView and removed in onDestroyView, reloads a page and
 * the search data when groups change, and bumps a patient's unread count when a message arrives.
 * Patient lists for types 1 and 2 are requested on each view creation when a user is logged in.
 */
package com.mivator.jiujiugk.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.adapter.AdapterSearchPatient;
import com.mivator.jiujiugk.adapter.PagerAdaperPatient;
import com.mivator.jiujiugk.comm.CommonField;
import com.mivator.jiujiugk.comm.CommonMethod;
import com.mivator.jiujiugk.comm.FilterOutPageTransformer;
import com.mivator.jiujiugk.comm.MyLog;
import com.mivator.jiujiugk.main.ActivityPatientGroupsManager;
import com.mivator.jiujiugk.model.ModelPatient;

import io.rong.imlib.model.Message;

public class FragmentMyPatients extends FragmentMyBase implements View.OnClickListener {
	private TextView textView1, textView2;
	private View view1, view2;
	private ViewPager viewPager1;
	private PagerAdaperPatient mPageAdapter;
    private MyBroadcastReceiver receiverChangeGroup;
    private AutoCompleteTextView autoComplete1;
    private AdapterSearchPatient mAdapterSearch;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mypatients, null);
		viewPager1 = (ViewPager) view.findViewById(R.id.viewPager1);
        viewPager1.setPageTransformer(true, new FilterOutPageTransformer());// viewpager滑动动效
		view1 = view.findViewById(R.id.view1);
		view2 = view.findViewById(R.id.view2);
		textView1 = (TextView) view.findViewById(R.id.textView1);
		textView2 = (TextView) view.findViewById(R.id.textView2);
        autoComplete1 = (AutoCompleteTextView) view.findViewById(R.id.autoComplete1);
        // The search adapter is kept in a field so the receiver can refresh its data after a group
        // change.
        autoComplete1.setAdapter(mAdapterSearch = new AdapterSearchPatient(mContext));
        autoComplete1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The patient comes from the tapped row's tag rather than from the adapter
                // position.
                ModelPatient patient = (ModelPatient) view.getTag();

                // is_consultation picks the chat kind: 0 opens a common chat, 1 an expert chat,
                // and any other value only shows a toast with that value.
                if (patient.getIs_consultation() == 0) {
                    CommonMethod.getPatientInfoStartCommonChat(mContext,patient.getPatient_id(),1);
                } else if (patient.getIs_consultation() == 1) {
                    CommonMethod.getPatientInfoStartExpertChat(mContext,patient.getPatient_id(),1);
                } else {
                    CommonMethod.showToast(mContext, "开启会话失败：" + patient.getIs_consultation());
                }
            }
        });
		view.findViewById(R.id.linearLayout1).setOnClickListener(this);
		view.findViewById(R.id.linearLayout2).setOnClickListener(this);
		view.findViewById(R.id.linearLayout3).setOnClickListener(this);

		// The first tab starts selected to match page 0, which the pager shows first.
		textView1.setSelected(true);
		mPageAdapter = new PagerAdaperPatient(mContext);
		viewPager1.setAdapter(mPageAdapter);
		viewPager1.addOnPageChangeListener(new MyPageChangeListener());


        receiverChangeGroup = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.mivator.jiujiugk.change_groups");
        filter.addAction("com.mivator.jiujiugk.receive_message");
        mContext.registerReceiver(receiverChangeGroup, filter);

        // CommonField.user can be null here, so both lists load only for a logged-in user; types 1
        // and 2 are the same group types the pages and the receiver use.
        if (CommonField.user != null) {
            CommonMethod.loadPatients(1, mContext);
            CommonMethod.loadPatients(2, mContext);
        }

		return view;
	}

    @Override
    public void onDestroyView() {
        // Unregistered with the view rather than in onDestroy, because onCreateView registers a
        // fresh receiver each time the view is built.
        mContext.unregisterReceiver(receiverChangeGroup);
        super.onDestroyView();
    }

    /**
     * Maps tab 1 to page 0 and tab 2 to page 1; the underline check skips the scroll when that tab
     * is already showing.
     */
    private void changeView(int buttonIndex) {
		switch (buttonIndex) {
		case 1:
			if (view1.getVisibility() != View.VISIBLE) {
				viewPager1.setCurrentItem(0,true);
			}
			break;
		case 2:
			if (view2.getVisibility() != View.VISIBLE) {
				viewPager1.setCurrentItem(1,true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout2:
			changeView(2);
			break;
		case R.id.linearLayout1:
			changeView(1);
			break;
		case R.id.linearLayout3:// 管理分组
			Intent intent = new Intent(getActivity(), ActivityPatientGroupsManager.class);
            // Page index 0 or 1 becomes group type 1 or 2 for the manager screen.
            intent.putExtra("type", viewPager1.getCurrentItem() + 1);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private class MyPageChangeListener implements
			android.support.v4.view.ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Tab state follows the position reported while scrolling, the leftmost page in view,
			// so the tabs switch during a drag rather than only once a page settles.
			if (position == 0) {
				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.INVISIBLE);
				textView1.setSelected(true);
				textView2.setSelected(false);
			} else if (position == 1) {
				view1.setVisibility(View.INVISIBLE);
				view2.setVisibility(View.VISIBLE);
				textView1.setSelected(false);
				textView2.setSelected(true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.mivator.jiujiugk.change_groups".equals(action)) {
                int type = intent.getIntExtra("type", -1);
                // Only types 1 and 2 are acted on; a missing extra gives -1 and is ignored.
                if (type > -1 && (type == 1 || type == 2)) {
                    mPageAdapter.updateAdapter(type);
                    mAdapterSearch.updateDataSource();
                }
            } else if ("com.mivator.jiujiugk.receive_message".equals(action)) {
                Message message = intent.getParcelableExtra("message");
                // Only messages with no extra field are counted; the sender id must parse as an
                // integer, and a non-numeric id is logged and skipped.
                if (message != null && message.getExtra() == null) {
                    String id = message.getSenderUserId();
                    MyLog.i("接收到患者消息，修改未读数量\t" + id);
                    try {
                        mPageAdapter.changeMessageCoount(Integer.parseInt(id));
                    } catch (NumberFormatException e) {
                        MyLog.e(e.toString(), e);
                    }
                }
            }
        }
    }

}
