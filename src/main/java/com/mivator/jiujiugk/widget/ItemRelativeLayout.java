/*
 * RelativeLayout for list items. On each draw it sets a rounded or square-cornered background
 * drawable, using a ripple variant from API 21, and it can paint two circles of
 * R.color.color_background centered on its top or bottom corners so those corners look notched.
 * Three XML attributes choose the corner style and the notch side.
 */
package com.mivator.jiujiugk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mivator.jiujiugk.R;
import com.mivator.jiujiugk.common.CompatUtils;

public class ItemRelativeLayout extends RelativeLayout {


    private boolean mHasCorner;//是否是竖向底部为圆角
    private static final int CONCAVE_TOP =0;//顶部凹陷
    private static final int CONCAVE_BOTTOM =1;//底部凹陷
    /**
     * Defaults to -1 so no circles are drawn; any value other than 0 or 1 also draws none.
     */
    private int mConcaveAngleType=-1;//凹陷角类型 -1：不凹陷；0：顶部凹陷；1：底部凹陷

    private Paint mPaint;
    private int mBackgroundColor;

    public ItemRelativeLayout(Context context) {
        super(context);
        initView(null);
    }

    public ItemRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ItemRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * 读取自定义属性
     * @param attrs
     */
    private void initView(AttributeSet attrs){
        // ViewGroups skip onDraw by default, and clearing this flag lets the circle drawing run.
        setWillNotDraw(false);
        // Without attrs, as when created in code, the defaults stay: no rounded corner and no
        // notch.
        if (attrs!=null){
            TypedArray typedArray=getContext().obtainStyledAttributes(attrs, R.styleable.ItemRelativeLayout);
            mBackgroundColor=typedArray.getColor(R.styleable.ItemRelativeLayout_irl_background_color,Color.WHITE);
            mConcaveAngleType=typedArray.getInt(R.styleable.ItemRelativeLayout_irl_concave_angle_type,-1);
            mHasCorner=typedArray.getBoolean(R.styleable.ItemRelativeLayout_irl_has_corner,false);
            typedArray.recycle();
        }
        mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle color comes from a fixed color resource, not from irl_background_color.
        mPaint.setColor(getResources().getColor(R.color.color_background));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);



        //background
        if (mHasCorner){
            // Picks the drawable by corner style and API level, since ripple drawables need API
            // 21.
            if (Build.VERSION.SDK_INT >= 21){
                setBackgroundResource(R.drawable.item_layout_view_ripple);
            }else {
                setBackgroundResource(R.drawable.item_layout_view);
            }
        }else {
            if (Build.VERSION.SDK_INT >= 21){
                setBackgroundResource(R.drawable.item_layout_view_ripple_nocorner);
            }else {
                setBackgroundResource(R.drawable.item_layout_view_nocorner);
            }
        }

        //concave angle
        if (mConcaveAngleType==CONCAVE_TOP){
            // Circles are centered on the corners with a 10 dp radius, so a quarter of each lies
            // inside the view. They are drawn in onDraw, after the background, so they sit on top
            // of it.
            canvas.drawCircle(0,0,CompatUtils.dp2px(getContext(),10f),mPaint);
            canvas.drawCircle(getWidth(),0,CompatUtils.dp2px(getContext(),10f),mPaint);
        }else if (mConcaveAngleType==CONCAVE_BOTTOM){
            canvas.drawCircle(0,getHeight(),CompatUtils.dp2px(getContext(),10f),mPaint);
            canvas.drawCircle(getWidth(),getHeight(),CompatUtils.dp2px(getContext(),10f),mPaint);
        }
    }
}
