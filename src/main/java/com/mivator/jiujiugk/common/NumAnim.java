package com.mivator.jiujiugk.common;

import android.animation.ValueAnimator;
import android.widget.TextView;

import java.util.Locale;

/**
 * 数字滚动动画：文字从 0 数到 num，用时 duration 毫秒；整数显示为整数，其余保留两位小数
 */
public class NumAnim {

    public static void startAnim(final TextView textView, final float num, long duration) {
        final boolean whole = num == (long) num;
        ValueAnimator animator = ValueAnimator.ofFloat(0, num);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction() >= 1f ? num : (Float) animation.getAnimatedValue();
                textView.setText(whole ? String.valueOf((long) value) : String.format(Locale.CHINA, "%.2f", value));
            }
        });
        animator.start();
    }
}
