package com.bravebex.app.activities;

import android.os.Bundle;
import android.util.Log;

import com.facebook.widget.FacebookDialog.PendingCall;
import com.facebook.widget.d;

/**
 * Both overloads only log. The one taking an exception logs its text at error level.
 */
class FacebookDialogCallback implements d {
    final mResultActivity resultActivity;

    FacebookDialogCallback(mResultActivity r) {
        resultActivity = r;
    }

    @Override
    public void a(PendingCall pendingCall, Bundle data) {
        Log.i("Activity", "Success!");
    }

    @Override
    public void a(PendingCall pendingCall, Exception error, Bundle data) {
        Log.e("Activity", String.format("Error: %s", error.toString()));
    }
}
