/*
 * Builds a fixed header row by inflating the text item layout into itself and styling its TextView
 * with a fixed text, a fixed height and black colour. All three constructors run the same setup,
 * so the header looks the same whether it is created in code or from XML.
 */
package com.mivator.jiujiugk.view.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivator.jiujiugk.R;

public class PullScrollViewTextHeader extends LinearLayout
{

	public PullScrollViewTextHeader(Context context)
	{
		super(context);
		initView(context);
	}

	public PullScrollViewTextHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	public PullScrollViewTextHeader(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * The text item is inflated into this layout, and this method only sets the TextView's text,
	 * height and colour.
	 */
	private void initView(Context context)
	{
		// Because this view is passed as the root, the item is attached here and the call returns
		// this view, so the findViewById below searches the whole header.
		View view = LayoutInflater.from(context).inflate(R.layout.item_text,this);

		TextView textView = (TextView) view.findViewById(R.id.tv_text);

		textView.setText("示例应用");

		LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();

		// The height is in raw pixels, not dp, so the header's physical size changes with screen
		// density.
		layoutParams.height = 100; 

		textView.setLayoutParams(layoutParams);
		textView.setTextColor(Color.BLACK);
	}
}
