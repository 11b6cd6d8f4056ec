// STAND-IN for the Facebook SDK's share dialog, its photo builder and its callback: it asks the
// phone for the Facebook app and starts that app's share screen with the photos.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class FacebookDialog {
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    static final int REQUEST_CODE = 64206;

    public enum ShareDialogFeature {
        PHOTOS
    }

    /**
     * A share started and waiting for the Facebook app's result.
     */
    public static class PendingCall implements Serializable {
        public final int requestCode;
        public final String callId = UUID.randomUUID().toString();

        PendingCall(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    /**
     * Told how a share ended.
     */
    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    /**
     * Collects the photos to share.
     */
    public static class PhotoShareDialogBuilder {
        private final Activity activity;
        private final ArrayList<Bitmap> photos = new ArrayList<Bitmap>();

        public PhotoShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * There is no count limit here; the SDK's builder throws once more than six photos are
         * added.
         */
        public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
            this.photos.addAll(photos);
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, photos);
        }
    }

    private final Activity activity;
    private final ArrayList<Bitmap> photos;

    FacebookDialog(Activity activity, ArrayList<Bitmap> photos) {
        this.activity = activity;
        this.photos = photos;
    }

    /**
     * True when the Facebook app is installed; its share screen takes every feature asked for.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the Facebook app's share screen for a result.
     */
    public PendingCall present() {
        PendingCall call = new PendingCall(REQUEST_CODE);
        Intent intent = new Intent("com.facebook.platform.PLATFORM_ACTIVITY");
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.putExtra("com.facebook.platform.protocol.CALL_ID", call.callId);
        // The bitmaps travel inside the intent here; the SDK stores them as call attachments and
        // passes content URIs instead.
        intent.putParcelableArrayListExtra("com.facebook.platform.extra.PHOTOS", photos);
        activity.startActivityForResult(intent, call.requestCode);
        return call;
    }
}
