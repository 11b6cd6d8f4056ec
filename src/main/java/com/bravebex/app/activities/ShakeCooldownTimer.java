/*
 * One-shot 1 s countdown that re-arms shake detection. After each detected shake, onSensorChanged
 * clears shakeReady and starts a new instance, and its finish sets shakeReady back to true.
 */
package com.bravebex.app.activities;

import android.os.CountDownTimer;

class ShakeCooldownTimer extends CountDownTimer {
    final mResultActivity mainActivity;

    public ShakeCooldownTimer(mResultActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mainActivity = activity;
    }

    @Override
    public void onFinish() {
        mainActivity.shakeReady = true;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
