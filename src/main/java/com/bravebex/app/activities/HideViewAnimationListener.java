/*
 * Listens to the stache button's animation: the button is redrawn when the animation starts and
 * taken out of the layout when it ends.
 */
package com.bravebex.app.activities;

import android.view.animation.Animation;
import android.widget.ImageView;

class HideViewAnimationListener implements Animation.AnimationListener {
    final mResultActivity resultActivity;

    HideViewAnimationListener(mResultActivity r) {
        resultActivity = r;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        resultActivity.stacheButton.invalidate();
    }

    /**
     * GONE also frees the space the button occupied, which INVISIBLE would keep.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Set button as gone (not just invisible)
        resultActivity.stacheButton.setVisibility(ImageView.GONE);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }
}
