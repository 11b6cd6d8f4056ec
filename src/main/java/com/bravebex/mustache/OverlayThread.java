package com.bravebex.mustache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bravebex.app.activities.mResultActivity;
import com.bravebex.boothcore.utils.Analytics;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Render loop for a FaceOverlayView. It applies the latest queued touch, draws a frame, then
 * carries out save and render requests, and flushes them once more after running is cleared.
 */
public class OverlayThread extends Thread {
		
	final FaceOverlayView overlay;
	private SurfaceHolder holder;
	private FaceOverlayView callback;
	private volatile boolean running = false;
	private final AtomicReference<MotionEvent> pendingEvent = new AtomicReference<MotionEvent>();
	
	public OverlayThread(FaceOverlayView overlay, SurfaceHolder holder, FaceOverlayView callback) {
		this.overlay = overlay;
		this.holder = holder;
		this.callback = callback;
	}
	
	/**
	 * Only the last event is kept; one arriving before the loop takes the previous one replaces
	 * it.
	 */
	public void queueTouch(MotionEvent event) {
		
		if (overlay.draggedMustache == null && event.getAction() == MotionEvent.ACTION_MOVE) {
			// fake a DOWN event if a drag gets initiated outside otherwise we won't get a DOWN event
			event.setAction(MotionEvent.ACTION_DOWN);
		}
		
		// A copy is kept, since the framework reuses the event once onTouchEvent returns.
		this.pendingEvent.set(MotionEvent.obtain(event));
	}
	
	public void setRunning(boolean run) {
		running = run;
	}
	
	public boolean handleTouch(MotionEvent e) {
		
		boolean ret = true;
		
		// if in rendered stage
		if (Analytics.getInstance(overlay.context).getStage().equals("rendered")) {

			overlay.touchX = (int)e.getX();
			overlay.touchY = (int)e.getY();
			if(e.getAction()==MotionEvent.ACTION_DOWN){
				if (overlay.mustache.contains(overlay.touchX, overlay.touchY)) {
					// The offset keeps the mouth point where it was relative to the finger. For
					// example, mouth (300,400) touched at (310,390) gives (-10,10).
					overlay.grabOffsetX = (int)(overlay.faceModel.mouth.x - overlay.touchX);
					overlay.grabOffsetY = (int)(overlay.faceModel.mouth.y - overlay.touchY);
					overlay.draggedMustache = overlay.mustache;
				}
				
				if (overlay.draggedMustache == null) {
					return false;
				} else {
					// move the picture
					overlay.faceModel.mouth.x = overlay.touchX + overlay.grabOffsetX;
					overlay.faceModel.mouth.y = overlay.touchY + overlay.grabOffsetY;
				}
			} else {
				if(e.getAction()==MotionEvent.ACTION_MOVE){
					if (overlay.draggedMustache == null) {
						return false;
					} else {
						
						// The flag is stored once per activity, so the preference is not rewritten
						// on every move.
						if (!((mResultActivity)overlay.context).stacheMoved) {
							// set user to have moved the stache
							SharedPreferences.Editor editor = overlay.context.getSharedPreferences(AppPaths.getSettingsPrefsName(), Context.MODE_PRIVATE).edit();
							editor.putBoolean("stacheMove", true);
							editor.commit();
							((mResultActivity)overlay.context).stacheMoved = true;
						}
						
						// move the picture
	                	overlay.faceModel.mouth.x = overlay.touchX + overlay.grabOffsetX;
	                	overlay.faceModel.mouth.y = overlay.touchY + overlay.grabOffsetY;
					}
				} else {
					// Any action other than DOWN or MOVE ends a drag and asks for both the
					// landmarks and the image to be saved. Without a drag, it toggles the menu.
					if (overlay.draggedMustache == null) {
						((mResultActivity)overlay.context).toggleMenuVisibility();
						return false;
					} else {
						overlay.draggedMustache = null;
						overlay.requestSave();
						overlay.requestRender();
					}
				}
			}
		} else {
			// Outside the "rendered" stage touches never drag; only an action other than DOWN or
			// MOVE toggles the menu.
			if (!(e.getAction()==MotionEvent.ACTION_MOVE) && !(e.getAction()==MotionEvent.ACTION_DOWN)) ((mResultActivity)overlay.context).toggleMenuVisibility();
			ret=false;
		}
		return ret;
	}

	@Override
	public void run() {
		Canvas c;
		// Bounds are taken once from the sprite size at thread start and used by onDraw for every
		// frame.
		overlay.stacheBounds = new Rect(-overlay.mustache.getWidth()/2, 0, overlay.mustache.getWidth()/2, overlay.mustache.getHeight());
		while(running) {
			c = null;
			try {
				// Handled before locking, so the next frame drawn reflects it. It is taken first, so
				// one queued while it is handled waits for the next pass.
				MotionEvent event = pendingEvent.getAndSet(null);
				if (event != null) {
					handleTouch(event);
				}
				c = holder.lockCanvas();
				if(c!=null){
					synchronized(holder) {
						// render scene onto canvas
						callback.onDraw(c);
					}
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
			
			// save pending face info and rendered image
			if (overlay.saveRequested) {
				overlay.saveFaceInfo();
				overlay.saveRequested = false;
			}
			if (overlay.renderRequested) {
				overlay.saveRenderedImage();
				overlay.renderRequested = false;
			}
		}
		// one final check to flush out all data
		if (overlay.saveRequested) {
			overlay.saveFaceInfo();
			overlay.saveRequested = false;
		}
		if (overlay.renderRequested) {
			overlay.saveRenderedImage();
			overlay.renderRequested = false;
		}
	}
}
