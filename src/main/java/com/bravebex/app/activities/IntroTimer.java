/*
 * Countdown, started for 3 s in onCreate, that slides in the top menu, ad row, bottom menu and
 * mustache button unless a tap has already shown them. It shares menuHidden, introFinished and
 * menuShown with MenuToggleTask, which cancels this timer if the first tap comes before it ends.
 */
package com.bravebex.app.activities;

import android.os.CountDownTimer;
import android.view.View;

class IntroTimer extends CountDownTimer {
    final mResultActivity mainActivity;

    public IntroTimer(mResultActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mainActivity = activity;
    }

    @Override
    public void onFinish() {
        // Shows the menus only if no tap has shown them already, since a tap clears menuHidden.
        // introFinished then stops a later tap from cancelling this timer.
        if (mainActivity.menuHidden) {
            mainActivity.menuHidden = false;
            mainActivity.introFinished = true;

            // Each view is made visible before its slide-in animation starts, so the animation has
            // something to draw.
            mainActivity.menuTop.setVisibility(View.VISIBLE);
            mainActivity.menuBottom.setVisibility(View.VISIBLE);
            mainActivity.menuTopPub.setVisibility(View.VISIBLE);
            mainActivity.adContainer.setVisibility(View.VISIBLE);

            // menuTopPub and menuTop are given the same Animation instance, so both slide in
            // together.
            mainActivity.menuTopPub.startAnimation(mainActivity.menuTopSlideDownAnimation);
            mainActivity.menuTop.startAnimation(mainActivity.menuTopSlideDownAnimation);
            mainActivity.menuBottom.startAnimation(mainActivity.menuBottomSlideUpAnimation);

            // The mustache button appears with its own slide-in, separate from the menus.
            mainActivity.stacheButton.setVisibility(View.VISIBLE);
            mainActivity.stacheButton.startAnimation(mainActivity.stacheButtonShowAnimation);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
