// Stand-in for the CircleProgressView widget, written for this project: a plain View that keeps
// the progress settings the app makes; it draws nothing.
package com.moos.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private float startProgress;
    private float endProgress;
    private float progress;
    private int progressDuration;
    private boolean circleBroken;
    private boolean trackEnabled;
    private boolean fillEnabled;

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getStartProgress() {
        return startProgress;
    }

    public void setStartProgress(float startProgress) {
        this.startProgress = startProgress;
    }

    public float getEndProgress() {
        return endProgress;
    }

    public void setEndProgress(float endProgress) {
        this.endProgress = endProgress;
    }

    public int getProgressDuration() {
        return progressDuration;
    }

    public void setProgressDuration(int progressDuration) {
        this.progressDuration = progressDuration;
    }

    public boolean isCircleBroken() {
        return circleBroken;
    }

    public void setCircleBroken(boolean circleBroken) {
        this.circleBroken = circleBroken;
    }

    public boolean isTrackEnabled() {
        return trackEnabled;
    }

    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }

    public boolean isFillEnabled() {
        return fillEnabled;
    }

    public void setFillEnabled(boolean fillEnabled) {
        this.fillEnabled = fillEnabled;
    }

    /** Without an animation the progress goes straight to the end value. */
    public void startProgressAnimation() {
        progress = endProgress;
    }

    /**
     * Only stores the value: nothing in this class reads it back or redraws. The library's widget
     * repaints its arc at the new progress.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
