/*
 * Conversation fragment for an advisory order that layers the same draggable end-conversation
 * button over the IM conversation view. A tap without a drag opens ActivityFinalSuggestion with
 * the id of the order parcel taken from the hosting activity's intent. The button is hidden for
 * users whose group id is 2. It registers for the finish-order broadcast while its view exists,
 * but the receiver takes no action when the broadcast arrives.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.bean.ModelAdvisoryOrder;
import com.mivator.jiujiugk.common.CommonField;

import io.rong.imkit.fragment.ConversationFragment;

public class FragmentOrderCon extends ConversationFragment implements View.OnClickListener{
    protected Context mContext;
	private BroadcastReceiver myReceiver;
	private View textView1;
	/**
	 * True only between an ACTION_DOWN and a touch the gesture detector takes as a scroll, so a
	 * drag never counts as a tap.
	 */
	private boolean canClick = false;
	/**
	 * Read in onCreateView from the "order" extra; the activity's intent must carry that parcel,
	 * or getId fails.
	 */
	private int mOrderId;
	private GestureDetector mGestureDetector;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mContext = getActivity();
		FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_my_conversation, null);
		mGestureDetector = new GestureDetector(mContext, new MyGestureListener());
		textView1 = root.findViewById(R.id.textView1);
		textView1.setOnClickListener(this);
		textView1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = false;
				// A consumed scroll cancels the pending tap; unconsumed events return false so the
				// normal click path still reaches onClick.
				if(mGestureDetector.onTouchEvent(event)){
					canClick = false;
					b = true;
				}else{
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN: {
						canClick = true; 
						break;
					}
					}
				}
				return b;
			}
		});

		if(CommonField.user.getGroup_id() == 2){
			textView1.setVisibility(View.GONE);
		}
		
		// The instanceof check guards the cast before the button's text is set.
		if(textView1 instanceof TextView){
			((TextView)textView1).setText("结束对话");
		}

		// The conversation view is inserted at index 0 so the floating button stays drawn above
		// it.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		root.addView(view,0);
		
		myReceiver = new MyBroadcastReceiver();
		// Registered with the activity context; onDestroyView unregisters it from the same
		// activity, so each created view registers exactly once.
		mContext.registerReceiver(myReceiver, new IntentFilter(
				"com.mivator.jiujiugk.finish_order_message"));
		
		ModelAdvisoryOrder order = (ModelAdvisoryOrder) getActivity().getIntent().getParcelableExtra("order");
		mOrderId = order.getId();
		return root;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(myReceiver);
		super.onDestroyView();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textView1:
			if(canClick){
				Intent intent = new Intent(getActivity(), ActivityFinalSuggestion.class);
				intent.putExtra("order_id",mOrderId);
				// Request code 135 is the same code the edit-report fragment uses; this fragment
				// does not override onActivityResult.
				startActivityForResult(intent, 135);
			}
			break;
		}
	}
	// 接收完成订单的广播
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "com.mivator.jiujiugk.finish_order_message":
				//收到完成订单消息
				break;
			}
		}
	}
	
	// 拖动悬浮按钮，并限制在视图范围内
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		
        /**
         * Gap, in pixels, kept between the button and the left, right and bottom edges of the
         * fragment view.
         */
        private final int margin = 5;
        
        @Override  
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	View view = getView();
        	
        	// e2 minus e1 is the finger's offset inside the button since the drag began, and the
        	// four values are the button's edges moved by that offset.
        	float left = textView1.getX() + e2.getX() - e1.getX();
        	float right = textView1.getX() + textView1.getWidth() + e2.getX() - e1.getX();
        	float top = textView1.getY() + e2.getY() - e1.getY();
        	float bottom = textView1.getY() + textView1.getHeight() + e2.getY() - e1.getY();
        	
        	// Unlike the edit-report fragment, the right limit here is the view width. Example:
        	// width 1080, button width 200 at x 900, offset +10 gives a right edge of 1110, which
        	// is over 1075, so the translation is set to 1075 minus getRight and the right edge
        	// lands on 1075.
        	if(left >= margin && right <= view.getWidth()-margin){
        		textView1.setTranslationX(textView1.getTranslationX() + e2.getX() - e1.getX());
            }else if(left < margin){
            	textView1.setTranslationX(margin- textView1.getLeft() );
            }else if(right > view.getWidth()-margin){
            	textView1.setTranslationX(view.getWidth()-margin-textView1.getRight());
            }
            
            // Vertically the top stops at 0 and the bottom at the view height minus margin;
            // setting translation to translation minus getY puts y at 0.
            if(top >= 0 && bottom <= view.getHeight()-margin){
            	textView1.setTranslationY(textView1.getTranslationY() + e2.getY() - e1.getY() );
            }else if(top < 0){
            	textView1.setTranslationY(textView1.getTranslationY() - textView1.getY());
            }else if(bottom > view.getHeight()-margin){
            	textView1.setTranslationY(view.getHeight()-margin-textView1.getBottom());
            }
            
            return true;  
        }  
    }
}
