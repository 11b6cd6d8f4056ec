// STAND-IN for the Facebook SDK's dialog callback: told how a share ended.
package com.facebook.widget;

import android.os.Bundle;

public interface d {
    void a(FacebookDialog.PendingCall pendingCall, Bundle data);

    void a(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data);
}
