package com.prinevia.zips.ui.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The loading ring: an outline ring (background colours) and a progress ring (foreground colours)
 * that turns once per period.
 */
public class LoadingRingAnimator {
    private final View outlineView;
    private final View progressView;

    /**
     * @param root          the view holding both rings
     * @param strokeWidth   ring width in pixels
     * @param outlineId     id of the outline ring's view
     * @param bgOutlineColor colour resource of the outline ring's edge
     * @param bgColor       colour resource of the outline ring
     * @param progressId    id of the progress ring's view
     * @param fgOutlineColor colour resource of the progress ring's edge
     * @param fgColor       colour resource of the progress ring
     */
    public LoadingRingAnimator(View root, int strokeWidth, int outlineId, int bgOutlineColor, int bgColor,
                               int progressId, int fgOutlineColor, int fgColor) {
        outlineView = root.findViewById(outlineId);
        progressView = root.findViewById(progressId);
        paint(outlineView, strokeWidth, bgOutlineColor, bgColor);
        paint(progressView, strokeWidth, fgOutlineColor, fgColor);
    }

    private static void paint(View view, int strokeWidth, int outlineColor, int color) {
        if (view == null) {
            return;
        }
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(view.getResources().getColor(color));
        ring.setStroke(strokeWidth, view.getResources().getColor(outlineColor));
        view.setBackground(ring);
    }

    /**
     * Turns the progress ring, one turn per {@code periodMs}, for as long as it is shown.
     */
    public void start(long periodMs) {
        if (progressView == null) {
            return;
        }
        ObjectAnimator turn = ObjectAnimator.ofFloat(progressView, View.ROTATION, 0f, 360f);
        turn.setDuration(periodMs);
        turn.setInterpolator(new LinearInterpolator());
        turn.setRepeatCount(ValueAnimator.INFINITE);
        turn.addUpdateListener(animation -> {
            if (!progressView.isShown()) {
                animation.cancel();
            }
        });
        turn.start();
    }
}
