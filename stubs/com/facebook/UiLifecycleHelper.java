// STAND-IN for the Facebook SDK's activity lifecycle helper: it keeps the share that is waiting
// for the Facebook app and hands that app's result to the callback. There is no sign-in session
// here, so the status callback is never called and resume, pause and destroy have nothing to do.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {
    private static final String PENDING_CALL_KEY = "com.facebook.UiLifecycleHelper.pendingCall";

    private FacebookDialog.PendingCall pendingCall;

    /**
     * Both arguments are dropped here; the SDK's helper keeps the activity and the status
     * callback.
     */
    public UiLifecycleHelper(Activity activity, Object statusCallback) {
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pendingCall = (FacebookDialog.PendingCall) savedInstanceState.getSerializable(PENDING_CALL_KEY);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(PENDING_CALL_KEY, pendingCall);
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
        pendingCall = call;
    }

    /**
     * A result for the waiting share ends it: RESULT_OK completes it, anything else is an error.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback) {
        // Only the request code is matched here; the SDK also compares the call id that the
        // Facebook app returns.
        if (pendingCall == null || requestCode != pendingCall.requestCode) {
            return;
        }
        FacebookDialog.PendingCall call = pendingCall;
        pendingCall = null;
        Bundle extras = data == null ? null : data.getExtras();
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            callback.onComplete(call, extras);
        } else {
            callback.onError(call, new Exception("the share did not complete"), extras);
        }
    }
}
