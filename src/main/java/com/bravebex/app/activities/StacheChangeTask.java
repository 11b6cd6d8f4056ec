/*
 * Background step of a mustache change on the result screen. doInBackground loads the renderer's
 * state from the activity's intent at display size, away from the main thread. onPostExecute then
 * runs on the main thread: it builds a new overlay view for the activity's photoName, swaps it in
 * for the old stacheView and asks it to render.
 */
package com.bravebex.app.activities;

import android.os.AsyncTask;
import android.view.Display;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bravebex.boothstache.R;
import com.bravebex.mustache.FaceOverlayView;
import com.bravebex.mustache.StacheRenderer;

/**
 * Renders the mustache that onClick put on the activity's intent, then swaps in a new overlay view
 * for it. Its render thread saves the new _r image once its surface exists.
 */
class StacheChangeTask extends AsyncTask<Void, Void, Void> {
    final mResultActivity activity;
    final ImageButton selectedButton;

    StacheChangeTask(mResultActivity activity, ImageButton selectedButton) {
        this.activity = activity;
        this.selectedButton = selectedButton;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        StacheRenderer.loadFromIntent(activity.getIntent(), activity.getApplicationContext(),
                display.getWidth(), display.getHeight());
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        FaceOverlayView view = new FaceOverlayView(activity, null, activity.photoName);
        // As in the result screen's onCreate: a photo that cannot be read closes the screen.
        if (view.mustache == null) {
            activity.finish();
            return;
        }
        view.setScreenWidth(display.getWidth());
        view.setScreenHeight(display.getHeight());

        RelativeLayout mainView = (RelativeLayout) activity.findViewById(R.id.mainView);
        // The old view is removed and the new one is added at index 0, the bottom of the layout's
        // drawing order, so children added after it stay drawn over it.
        mainView.removeView(activity.stacheView);
        mainView.addView(view, 0);
        activity.stacheView = view;
        view.requestRender();

        activity.updateStacheButtons();
        // stacheChanging is cleared only after the swap and the button update, so it stays true
        // through the whole change; the early finish path leaves it set.
        activity.stacheChanging = false;
    }
}
