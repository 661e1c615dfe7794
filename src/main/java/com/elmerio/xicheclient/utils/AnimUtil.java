/*
 * Static helpers that either set an Activity's enter and exit transition through
 * overridePendingTransition or play a show or hide animation on one View. The transition helpers
 * cast the Context to Activity, so any other Context throws ClassCastException. They take effect
 * when called right after startActivity or finish, and a zero resource means no animation on that
 * side.
 */
package com.elmerio.xicheclient.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elmerio.xicheclient.R;

public final class AnimUtil {

    // 左右滚动切换效果
    public static void rightOut(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.right_in,
                R.anim.right_out);
    }

    /**
     * Mirror of rightOut: the same enter-then-exit pair of arguments, using the left resources.
     */
    public static void leftOut(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.left_in,
                R.anim.left_out);
    }

    /**
     * 由底部进入
     */
    public static void bottomtIn(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.bottom_in, 0);
    }

    /**
     * Only the exit side animates; the enter argument 0 leaves the incoming screen unanimated, the
     * reverse of bottomtIn.
     */
    public static void bottomOut(Context context) {
        ((Activity) context).overridePendingTransition(0, R.anim.bottom_out);
    }

    public static void ShowHide(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.anim_show,
                R.anim.anim_hide);
    }

    // 视图的显示
    public static void showViewAlpha(final Context context, final View view) {

        // A null context skips both the animation and the visibility change, leaving the view as
        // it was.
        if (context != null) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_show);
            view.startAnimation(anim);
            // Visibility is set in the same call, so the view is on screen while anim_show plays.
            view.setVisibility(View.VISIBLE);
        }

    }

    // 视图的隐藏
    public static void hideViewAlpha(final Context context, final View view) {

        if (context != null) {
            Animation anim = AnimationUtils.loadAnimation(context,
                    R.anim.anim_hide);
            view.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is deferred to the end callback, so the view stays laid out and visible
                    // while anim_hide plays.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }

    }

    /**
     * Uses the same anim_show and anim_hide pair as ShowHide, and viewHide below passes that pair
     * too.
     */
    public static void viewShow(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.anim_show,
                R.anim.anim_hide);
    }

    // 视图的隐藏
    public static void viewHide(Context context) {
        ((Activity) context).overridePendingTransition(R.anim.anim_show,
                R.anim.anim_hide);
    }
}
