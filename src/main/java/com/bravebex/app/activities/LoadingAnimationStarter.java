/*
 * Starts the compute screen's loadingAnimation when run; that field is read at run time, so it
 * must be set by then.
 */
package com.bravebex.app.activities;

/**
 * Posted to the progress view, so the animation starts once the screen is attached.
 */
class LoadingAnimationStarter implements Runnable {
    final mComputeActivity owner;

    LoadingAnimationStarter(mComputeActivity owner) {
        this.owner = owner;
    }

    public void run() {
        owner.loadingAnimation.start();
    }
}
