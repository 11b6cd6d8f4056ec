/*
 * Keeps the finger hint view visible only while its slide animation plays. The view is made
 * visible when the animation starts and set to GONE when it ends, reached through the timer's
 * activity reference.
 */
package com.bravebex.app.activities;

import android.view.View;
import android.view.animation.Animation;

class FingerHintAnimationListener implements Animation.AnimationListener {
    final FingerHintTimer hintTimer;

    FingerHintAnimationListener(FingerHintTimer hintTimer) {
        this.hintTimer = hintTimer;
    }

    /**
     * Runs once, after the last repeat, so the finger stays visible through all six back-and-forth
     * runs.
     */
    public void onAnimationEnd(Animation animation) {
        hintTimer.mainActivity.finger.setVisibility(View.GONE);
    }

    public void onAnimationRepeat(Animation animation) {

    }

    public void onAnimationStart(Animation animation) {
        hintTimer.mainActivity.finger.setVisibility(View.VISIBLE);
    }

}
