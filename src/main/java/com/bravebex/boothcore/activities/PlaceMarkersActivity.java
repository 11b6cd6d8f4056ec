/*
 * onCreate loads the start image that InputChoiceActivity saved and puts it in a MarkersView at
 * index 0 of the markers frame, beneath the frame's other children. Subclasses read the marker
 * positions from markersView when saveMarkers is called.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.utils.BitmapIo;
import com.bravebex.boothcore.views.MarkersView;
import com.bravebex.boothstache.R;
import com.bravebex.mustache.AppPaths;

/**
 * Shows the start image with the four face markers to drag into place; the confirm button hands
 * their positions to saveMarkers.
 */
public abstract class PlaceMarkersActivity extends Activity implements View.OnClickListener {
    /**
     * Set only when the start image loads. When it does not, the activity finishes before the
     * click listener is attached, so saveMarkers never runs with it null.
     */
    protected MarkersView markersView;

    public abstract void saveMarkers();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_markers_activity);
        try {
            markersView = new MarkersView(this, BitmapIo.load(AppPaths.tempDir + AppPaths.getStartImageName()));
        } catch (ExternalStorageReaderException e) {
            e.printStackTrace();
            finish();
            return;
        }
        ((FrameLayout) findViewById(R.id.markersFrame)).addView(markersView, 0);
        findViewById(R.id.confirmButton).setOnClickListener(this);
    }

    public void onClick(View view) {
        saveMarkers();
    }
}
