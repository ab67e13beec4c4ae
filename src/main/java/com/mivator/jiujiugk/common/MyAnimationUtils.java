/*
 * Builds preconfigured view animations for fading, sliding and scaling, each with a given
 * duration.
 */
package com.mivator.jiujiugk.common;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class MyAnimationUtils {

    /*
     * 透明度渐变动画
     */
    public static AlphaAnimation alphaAnimation(float fromAlpha, float toAlpha, long duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        // Keeps the end alpha after the animation finishes instead of snapping back.
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    /*
     * 平移动画
     */
    public static TranslateAnimation moveAnimation(float fromx, float tox, float fromy, float toy, long duration, Interpolator interpolator) {
        // Positions are fractions of the view's own size, so fromy 1 to toy 0 slides the view up
        // from one full height below its place.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromx, Animation.RELATIVE_TO_SELF, tox,
                Animation.RELATIVE_TO_SELF, fromy, Animation.RELATIVE_TO_SELF, toy);
        anim.setDuration(duration);

        if (interpolator != null) {
            anim.setInterpolator(interpolator);
        } else {
            // Without an interpolator, the movement slows toward the end.
            anim.setInterpolator(new DecelerateInterpolator(0.8f));
        }
        return anim;
    }

    /*
     * 缩放动画
     */
    public static ScaleAnimation zoomAnimation(float fromx, float tox, float fromy, float toy, long duration, Interpolator interpolator) {
        // Scaling pivots at the view's centre, at half its width and height.
        ScaleAnimation anim = new ScaleAnimation(fromx, tox, fromy, toy, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(duration);
        if (interpolator != null) {
            anim.setInterpolator(interpolator);
        } else {
            // The default overshoot tension of 2.0 pushes past the target scale before settling
            // back.
            anim.setInterpolator(new OvershootInterpolator(2.0f));
        }
        return anim;
    }
}
