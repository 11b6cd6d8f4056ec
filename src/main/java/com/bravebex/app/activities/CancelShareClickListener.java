/*
 * Closes a share dialog when its cancel button is pressed and records a facebook "share" / "cancel
 * share" event with the event tracker.
 */
package com.bravebex.app.activities;

import android.content.DialogInterface;

import com.bravebex.boothcore.utils.EventTracker;

class CancelShareClickListener implements DialogInterface.OnClickListener {
    final mResultActivity resultActivity;

    CancelShareClickListener(mResultActivity mResultActivity) {
        this.resultActivity = mResultActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        EventTracker.trackEvent("facebook", "share", "cancel share");
    }
}
