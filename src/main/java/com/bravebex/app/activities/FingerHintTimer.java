/*
 * Countdown that plays a first-use hint on the result screen when it runs out; its ticks do
 * nothing. mResultActivity starts it for 6 s when savedTransformCount is 1, or for 4 s when the
 * mustache has not been moved, and otherwise never creates it. On finish it either opens the
 * mustache picker or animates the finger over the mustache. FingerHintAnimationListener then shows
 * and hides the finger around that animation.
 */
package com.bravebex.app.activities;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class FingerHintTimer extends CountDownTimer {
    final mResultActivity mainActivity;

    public FingerHintTimer(mResultActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mainActivity = activity;
    }

    @Override
    public void onFinish() {
        // A count of 1 opens the picker with the same steps as tapping the mustache button: the
        // button's parent slides out and the menu slides in.
        if (mainActivity.savedTransformCount == 1) {
            ((View) mainActivity.stacheButton.getParent()).startAnimation(mainActivity.stacheButtonOutAnimation);
            mainActivity.stacheMenu.setVisibility(View.VISIBLE);
            mainActivity.stacheMenu.startAnimation(mainActivity.stacheMenuShowAnimation);
        } else {
            // stacheMoved is checked again at finish time, not only when the timer was started, so
            // a move during the countdown suppresses the finger.
            if (!mainActivity.stacheMoved) {
                mainActivity.finger.setVisibility(View.VISIBLE);
                // The finger stays at x = 50 and slides from the mustache's vertical middle up to
                // its top. It runs back and forth, and 5 repeats give 6 runs of 400 ms, 2.4 s in
                // all.
                Animation fingerAnimation = new TranslateAnimation(50, 50,
                        mainActivity.stacheView.mustache.getY()
                                + (mainActivity.stacheView.mustache.getHeight() / 2),
                        mainActivity.stacheView.mustache.getY());
                fingerAnimation.setRepeatMode(Animation.REVERSE);
                fingerAnimation.setRepeatCount(5);
                fingerAnimation.setDuration(400);
                fingerAnimation.setAnimationListener(new FingerHintAnimationListener(this));
                mainActivity.finger.startAnimation(fingerAnimation);
            }
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
