/*
 * Handles the "no" button of the delete confirmation dialog by cancelling the dialog, so no photo
 * file is touched.
 */
package com.bravebex.app.activities;

import android.content.DialogInterface;

class DeleteDialogCancelListener implements DialogInterface.OnClickListener {
    final mResultActivity activity;

    DeleteDialogCancelListener(mResultActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
