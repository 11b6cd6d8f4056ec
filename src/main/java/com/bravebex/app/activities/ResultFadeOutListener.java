/*
 * Listens to the stache button's fade-out: when the animation ends it marks the stache menu as
 * shown and takes the button out of the layout; start and repeat do nothing.
 */
package com.bravebex.app.activities;

import android.view.animation.Animation;
import android.widget.ImageView;

class ResultFadeOutListener implements Animation.AnimationListener {
    final mResultActivity resultActivity;

    ResultFadeOutListener(mResultActivity r) {
        resultActivity = r;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing	
    }

    /**
     * The flag is set only here, so during the fade the menu still counts as not shown.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // set the menu flag and hide the button
        resultActivity.stacheMenuShown = true;
        resultActivity.stacheButton.setVisibility(ImageView.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }
}
