/*
 * Receives the outcome of a Facebook dialog opened from the result activity and only logs it: an
 * info line on success, or an error line carrying the exception's text on failure.
 */
package com.bravebex.app.activities;

import android.os.Bundle;
import android.util.Log;

import com.facebook.widget.FacebookDialog;
import com.facebook.widget.FacebookDialog.PendingCall;

class FacebookDialogCallback implements FacebookDialog.Callback {
    final mResultActivity resultActivity;

    FacebookDialogCallback(mResultActivity r) {
        resultActivity = r;
    }

    @Override
    public void onComplete(PendingCall pendingCall, Bundle data) {
        Log.i("Activity", "Success!");
    }

    @Override
    public void onError(PendingCall pendingCall, Exception error, Bundle data) {
        Log.e("Activity", String.format("Error: %s", error.toString()));
    }
}
