/*
 * Dialog button listener that opens a store listing through the result activity it holds,
 * whichever button was pressed.
 */
package com.bravebex.app.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the Twitter app's store page.
 */
class TwitterDownloadClickListener implements DialogInterface.OnClickListener {
    final mResultActivity resultActivity;

    TwitterDownloadClickListener(mResultActivity r) {
        resultActivity = r;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The result activity is the context that starts the view intent, so the store opens over
        // that screen.
        resultActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.twitter.android")));
    }
}
