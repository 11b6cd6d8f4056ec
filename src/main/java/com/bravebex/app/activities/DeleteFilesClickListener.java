/*
 * Removes the rendered (_r) and original (_o) copies of the current photo from both the files and
 * thumbnails folders, then leaves the result screen through its back handling.
 */
package com.bravebex.app.activities;

import android.content.DialogInterface;

import com.bravebex.boothcore.utils.BitmapIo;
import com.bravebex.mustache.AppPaths;

class DeleteFilesClickListener implements DialogInterface.OnClickListener {
    final mResultActivity resultActivity;

    DeleteFilesClickListener(mResultActivity r) {
        resultActivity = r;
    }

    public void onClick(DialogInterface dialog, int which) {
        BitmapIo.deleteFile(AppPaths.filesDir + resultActivity.photoName + "_r.jpg");
        BitmapIo.deleteFile(AppPaths.filesDir + resultActivity.photoName + "_o.jpg");
        BitmapIo.deleteFile(AppPaths.thumbsDir + resultActivity.photoName + "_r.jpg");
        BitmapIo.deleteFile(AppPaths.thumbsDir + resultActivity.photoName + "_o.jpg");
        // This runs only after all four deletions have been requested.
        resultActivity.onBackPressed();
    }
}
