// STAND-IN for the Facebook SDK's photo share dialog builder: it collects the photos.
package com.facebook.widget;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collection;

public class i {
    private final Activity activity;
    private final ArrayList<Bitmap> photos = new ArrayList<Bitmap>();

    public i(Activity activity) {
        this.activity = activity;
    }

    public i b(Collection<Bitmap> photos) {
        this.photos.addAll(photos);
        return this;
    }

    public FacebookDialog f() {
        return new FacebookDialog(activity, photos);
    }
}
