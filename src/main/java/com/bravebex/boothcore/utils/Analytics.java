/*
 * getInstance creates the single instance on first call, synchronized so concurrent first calls
 * share it, and ignores the context. trackEvent and the three stage setters all write stage, and
 * trackValue writes photoName. onResultClosed resets both but leaves showInterstitial as it was.
 */
package com.bravebex.boothcore.utils;

import android.content.Context;

/**
 * One instance for the app, holding what passes from the render to the result screen. The stage
 * is one value read as getStage, getImageMode and getSavedPhotoType: "rendered" once a render is
 * tracked, "original" while the result shows the photo without its mustache.
 */
public class Analytics {
    private static Analytics instance;

    /**
     * volatile, so a write on one thread is seen by reads on another. It starts as the empty
     * string, so the getters return "" rather than null before any event.
     */
    private volatile String stage = "";
    private String photoName;
    private boolean showInterstitial;

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public void trackEvent(String event) {
        stage = event;
    }

    public void trackValue(String value) {
        photoName = value;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getImageMode() {
        return stage;
    }

    public void setImageMode(String mode) {
        stage = mode;
    }

    public String getSavedPhotoType() {
        return stage;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setShowInterstitial(boolean show) {
        showInterstitial = show;
    }

    /**
     * Clears what the result screen used, so the next photo starts afresh.
     */
    public void onResultClosed() {
        stage = "";
        photoName = null;
    }
}
