/*
 * Listens to the stache menu's closing animation: the shown flag is cleared as soon as it starts,
 * and the menu is hidden only once it ends.
 */
package com.bravebex.app.activities;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

class ResetAndHideListener implements Animation.AnimationListener {
    final mResultActivity resultActivity;

    ResetAndHideListener(mResultActivity r) {
        resultActivity = r;
    }

    /**
     * Clearing at start means the menu already counts as closed while it is still visibly
     * animating.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // clear the menu flag
        resultActivity.stacheMenuShown = false;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // hide the stache menu
        resultActivity.stacheMenu.setVisibility(RelativeLayout.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        //do nothing
    }
}
