/*
 * Runnable that toggleMenuVisibility posts to the UI thread to switch the result screen's menus.
 * When the mustache picker is open, it closes the picker and brings the mustache button back.
 * Otherwise it keeps the ad row visible and, based on menuHidden, introFinished and menuShown,
 * either slides the top and bottom menus and the mustache button in or slides them out. The first
 * branch runs at most once and also cancels IntroTimer.
 */
package com.bravebex.app.activities;

import android.view.View;

class MenuToggleTask implements Runnable {
    final mResultActivity activity;

    MenuToggleTask(mResultActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // An open picker takes precedence, so a tap while it is shown closes it and leaves the
        // menus as they are.
        if (activity.stacheMenuShown) {
            activity.stacheButton.setVisibility(View.VISIBLE);
            ((View) activity.stacheButton.getParent()).startAnimation(activity.stacheButtonInAnimation);
            // What follows the picker's slide-out is left to the listener attached to
            // stacheHideAnimation in onCreate.
            activity.stacheMenu.startAnimation(activity.stacheHideAnimation);
        } else {
            activity.menuTopPub.setVisibility(View.VISIBLE);
            activity.adContainer.setVisibility(View.VISIBLE);
            // This is a first tap before IntroTimer has finished. Cancelling the timer stops it
            // from animating the menus in a second time, and setting menuShown keeps this branch
            // from running again.
            if (!activity.introFinished && !activity.menuShown) {
                activity.introTimer.cancel();
                activity.menuShown = true;
                activity.menuTop.setVisibility(View.VISIBLE);
                activity.menuBottom.setVisibility(View.VISIBLE);

                activity.menuTop.startAnimation(activity.menuTopSlideDownAnimation);
                activity.menuBottom.startAnimation(activity.menuBottomSlideUpAnimation);

                activity.stacheButton.setVisibility(View.VISIBLE);
                activity.stacheButton.startAnimation(activity.stacheButtonShowAnimation);

                activity.menuHidden = false;
            } else if (activity.menuHidden) {
                activity.menuHidden = !activity.menuHidden;
                activity.menuTop.setVisibility(View.VISIBLE);
                activity.menuBottom.setVisibility(View.VISIBLE);

                activity.menuTop.startAnimation(activity.menuTopSlideDownAnimation);
                activity.menuBottom.startAnimation(activity.menuBottomSlideUpAnimation);

                activity.stacheButton.setVisibility(View.VISIBLE);
                activity.stacheButton.startAnimation(activity.stacheButtonShowAnimation);
            } else {
                // The menus are going out, so the next tap will take the branch above and bring
                // them back.
                activity.menuHidden = !activity.menuHidden;
                activity.menuTop.startAnimation(activity.menuTopSlideUpAnimation);
                activity.menuBottom.startAnimation(activity.menuBottomSlideDownAnimation);

                activity.stacheButton.startAnimation(activity.stacheButtonHideAnimation);

                activity.menuTop.setVisibility(View.GONE);
                activity.menuBottom.setVisibility(View.GONE);
            }
        }
    }
}
