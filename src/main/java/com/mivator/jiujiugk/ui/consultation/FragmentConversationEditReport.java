/*
 * Wraps the inherited conversation view in a frame that also holds a floating end-conversation
 * button. The button can be dragged within the fragment's view, and a tap without a drag opens
 * ActivityFinalSuggestion for the patient; a SUBMIT_FINALSUGGESTION result closes the hosting
 * activity. When a finish-order broadcast applies to this patient, finishOrder hides the button.
 */
package com.mivator.jiujiugk.ui.consultation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;

public class FragmentConversationEditReport extends FragmentConversationBase implements View.OnClickListener{
	private View textView1;
	/**
	 * Set true on ACTION_DOWN and false once the gesture detector takes the touch as a scroll, so
	 * releasing after a drag does not open the suggestion screen.
	 */
	private boolean canClick = false;
	private EditText editText1;
	private AlertDialog dialogCreateReport;
	private String order_sn;
	private int patient_id;
	private int medical_history_id;	
	private GestureDetector mGestureDetector;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_my_conversation, null);
		mGestureDetector = new GestureDetector(inflater.getContext(), new MyGestureListener());
		textView1 = root.findViewById(R.id.textView1);
		textView1.setOnClickListener(this);
		textView1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = false;
				// Returning false for events the detector does not consume lets the view's own
				// click handling run, which is what reaches onClick.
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
		((TextView) textView1).setText("结束对话");

		// The conversation view goes in at index 0 so the button, added earlier from the layout,
		// is drawn on top; finishOrder also expects child 0 to be this view.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		root.addView(view,0);

		// patient is filled in by the base onCreateView, so these reads must come after the super
		// call.
		patient_id = patient.getPatient_id();
		order_sn = patient.getOrder_sn();
		
		return root;
	}

	@Override
	protected void finishOrder(){
		
		ViewGroup view = (ViewGroup) getView();
		ViewGroup baseView = (ViewGroup) view.getChildAt(0);
		
		int count = baseView.getChildCount();
		for (int i = 0; i < count; i++) {
		}
		// Hiding the button stops the conversation from being ended again once the order is
		// finished.
		textView1.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			if(canClick){
				Intent intent = new Intent(getActivity(), ActivityFinalSuggestion.class);
				intent.putExtra("patient", patient);
				// Request code 135 is not checked in onActivityResult; only the result code
				// matters.
				startActivityForResult(intent, 135);
			}
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code SUBMIT_FINALSUGGESTION from the suggestion screen closes the hosting
		// activity. The request code is not checked.
		if(resultCode == ActivityFinalSuggestion.SUBMIT_FINALSUGGESTION){
			getActivity().finish();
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
        	
        	// Both events are in the button's own coordinates, so e2 minus e1 is the finger's
        	// offset from the drag's start point; each edge is the button's current edge shifted
        	// by that offset.
        	float left = textView1.getX() + e2.getX() - e1.getX();
        	float right = textView1.getX() + textView1.getWidth() + e2.getX() - e1.getX();
        	float top = textView1.getY() + e2.getY() - e1.getY();
        	float bottom = textView1.getY() + textView1.getHeight() + e2.getY() - e1.getY();
        	
        	// Within bounds the offset is added to the translation; past the left limit the
        	// translation is set so that x equals margin, and past the right limit so that the
        	// right edge equals view.getRight() minus margin.
        	if(left >= margin && right <= view.getRight()-margin){
        		textView1.setTranslationX(textView1.getTranslationX() + e2.getX() - e1.getX());
            }else if(left < margin){
            	textView1.setTranslationX(margin- textView1.getLeft() );
            }else if(right > view.getRight()-margin){
            	textView1.setTranslationX(view.getRight()-margin-textView1.getRight());
            }
            
            // The top is clamped to 0 rather than to the margin: setting translation to
            // translation minus getY makes y exactly 0.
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
