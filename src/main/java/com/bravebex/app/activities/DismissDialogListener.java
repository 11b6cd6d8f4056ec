/*
 * Dialog button handler that only cancels the dialog; the stored result activity is not read here.
 */
package com.bravebex.app.activities;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final mResultActivity resultActivity;

    DismissDialogListener(mResultActivity r) {
        resultActivity = r;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
