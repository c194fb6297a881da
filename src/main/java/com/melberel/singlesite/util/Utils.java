package com.melberel.singlesite.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

import com.melberel.singlesite.MainActivity;

public class Utils {

    private static final long DURATION = 300L;

    private Utils() {
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Reveals the view in a circle that grows from the middle of its top edge.
     */
    public static void circleShowViewTop(View view) {
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);
        if (hasLollipop() && view.isAttachedToWindow()) {
            int radius = Math.max(view.getWidth(), view.getHeight());
            ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, 0, 0, radius)
                    .setDuration(DURATION).start();
        }
    }

    /**
     * Hides the view in a circle that shrinks to the middle of its top edge.
     */
    public static void circleHideViewTop(final View view) {
        if (hasLollipop() && view.isAttachedToWindow()) {
            int radius = Math.max(view.getWidth(), view.getHeight());
            Animator anim = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, 0, radius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
            anim.setDuration(DURATION).start();
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Slides the floating action menu back to its place; hideFab moves it below the screen edge.
     */
    public static void showFab(View fab) {
        fab.setVisibility(View.VISIBLE);
        fab.animate().translationY(0).setInterpolator(MainActivity.sDecelerator).setDuration(DURATION);
    }

    public static void hideFab(View fab) {
        int offset = fab.getHeight();
        if (fab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            offset += ((ViewGroup.MarginLayoutParams) fab.getLayoutParams()).bottomMargin;
        }
        fab.animate().translationY(Math.max(offset, 1)).setInterpolator(MainActivity.sAccelerator)
                .setDuration(DURATION);
    }

    /**
     * Fades the view in (show) or out.
     */
    public static void fadeView(final View view, final boolean show) {
        if (show) {
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(show ? 1 : 0).setDuration(DURATION);
    }
}
