/*
 * Handles the "Back" button of the dialog shown when the Twitter post screen cannot be opened, by
 * cancelling that dialog.
 */
package com.bravebex.app.activities;

import android.content.DialogInterface;

class TwitterDialogCancelListener implements DialogInterface.OnClickListener {
    final mResultActivity activity;

    TwitterDialogCancelListener(mResultActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
