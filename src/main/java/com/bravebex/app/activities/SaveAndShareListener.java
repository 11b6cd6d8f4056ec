/*
 * Saves the current photo into the booth folder under a name that also carries the chosen stache,
 * then hands that copy to a PhotoSaver as a JPEG.
 */
package com.bravebex.app.activities;

import android.content.DialogInterface;

import com.bravebex.boothcore.utils.Analytics;
import com.bravebex.boothcore.utils.BitmapIo;
import com.bravebex.boothcore.utils.PhotoSaver;
import com.bravebex.mustache.AppPaths;

import java.io.File;

class SaveAndShareListener implements DialogInterface.OnClickListener {
    final mResultActivity resultActivity;

    SaveAndShareListener(mResultActivity r) {
        resultActivity = r;
    }
    public void onClick(DialogInterface dialog, int which) {
        // Copy the chosen photo (rendered or original) into the booth folder.

        if(!new File(AppPaths.boothDir).isDirectory()) {
            new File(AppPaths.boothDir).mkdirs();
        }
        Analytics trackers = Analytics.getInstance(resultActivity.getApplicationContext());
        // Only the value "rendered" picks the _r copy; any other saved type falls through to the
        // original _o copy.
        if(trackers.getSavedPhotoType().equals("rendered")) {
            // Example: photoName "p" and stache name "s" take "p_r.jpg" from the files folder into
            // the booth folder as "ps_r.jpg".
            BitmapIo.copyFile(resultActivity.photoName + "_r.jpg", resultActivity.photoName + resultActivity.stacheView.name + "_r.jpg", AppPaths.filesDir, AppPaths.boothDir);
            new PhotoSaver(resultActivity, AppPaths.boothDir + resultActivity.photoName + resultActivity.stacheView.name + "_r.jpg", "image/jpeg");
        }
        else {
            BitmapIo.copyFile(resultActivity.photoName + "_o.jpg", resultActivity.photoName + resultActivity.stacheView.name + "_o.jpg", AppPaths.filesDir, AppPaths.boothDir);
            new PhotoSaver(resultActivity, AppPaths.boothDir + resultActivity.photoName + resultActivity.stacheView.name + "_o.jpg", "image/jpeg");
        }
    }
}
