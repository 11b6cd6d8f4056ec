/*
 * Shows a face photo with a draggable mustache on a SurfaceView whose drawing is done by an
 * OverlayThread. The constructor reads the mustache image, the photo and a properties file of
 * landmark points, then places a Sprite from the landmark geometry. Each onDraw recomputes that
 * placement from the current mouth point, which the thread moves while a touch drags the sprite,
 * and draws the mustache only while the analytics stage is rendered. Touches and save and render
 * requests go through the thread, which writes the landmark file and the rendered JPEGs after
 * posting a frame; surfaceCreated starts it and surfaceDestroyed joins it.
 */
package com.bravebex.mustache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.exceptions.ExternalStorageWriterException;
import com.bravebex.boothcore.sprites.Sprite;
import com.bravebex.boothcore.utils.Analytics;
import com.bravebex.boothcore.utils.BitmapIo;
import com.bravebex.boothcore.utils.BitmapScaler;
import com.bravebex.boothcore.utils.Size;
import com.bravebex.boothcore.utils.Vector2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class FaceOverlayView extends SurfaceView implements SurfaceHolder.Callback {
	public  OverlayThread renderThread;
	Context context;
	// models
	FaceLandmarks faceModel;
	private Vector2 stachePosition;
	public Bitmap faceBitmap;
	public Bitmap mustacheBitmap;
	public boolean saveRequested;
	public boolean renderRequested;
	private Paint paint;
	int touchX;
	int touchY;
	Rect stacheBounds;
	public Sprite mustache;
	Sprite draggedMustache = null;
	int grabOffsetX = 0;
	int grabOffsetY = 0;
	private int screenWidth;
	private int screenHeight;
	private String faceName;
	private Properties faceInfo;
	public Integer mustacheIndex;
	public String name;
	
	public FaceOverlayView(Context context, AttributeSet attrs, String faceToLoad) {
        super(context, attrs);

        faceName = faceToLoad;
        
        this.context = context;
        
        faceInfo = new Properties();
        
        // Reads the mustache bitmap, the face photo and the landmark file for faceToLoad. The
        // landmark values below are parsed with Integer.decode, so every key that saveFaceInfo
        // writes must be present, and a leading zero reads as octal (010 gives 8). When one of
        // them cannot be read, the view is left without its mustache sprite.
        try {
			mustacheBitmap = BitmapIo.load(AppPaths.filesInputDir + faceToLoad + "_stache.png");
			faceBitmap = BitmapIo.load(AppPaths.filesDir + faceToLoad + "_o.jpg");
			FileInputStream input = new FileInputStream(AppPaths.filesInputDir + faceToLoad + ".xml");
			try {
				faceInfo.loadFromXML(input);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On this early return faceModel, paint and renderThread stay null and no surface
			// callback is registered, so no thread is ever started for this view.
			return;
		} catch (ExternalStorageReaderException e) {
			e.printStackTrace();
			return;
		}
		
        // set the geometry for the face
        faceModel = new FaceLandmarks();
        
        // load stache index
        mustacheIndex = Integer.decode(faceInfo.getProperty("mustache"));
        name = "mustache" + mustacheIndex;
        
        // load face landmark positions
        faceModel.eyeLeft = Vector2.of(Integer.decode(faceInfo.getProperty("eyeLPosX")), Integer.decode(faceInfo.getProperty("eyeLPosY")));
        faceModel.eyeRight = Vector2.of(Integer.decode(faceInfo.getProperty("eyeRPosX")), Integer.decode(faceInfo.getProperty("eyeRPosY")));
        faceModel.mouth = Vector2.of(Integer.decode(faceInfo.getProperty("mouthPosX")), Integer.decode(faceInfo.getProperty("mouthPosY")));
        faceModel.chin = Vector2.of(Integer.decode(faceInfo.getProperty("chinPosX")), Integer.decode(faceInfo.getProperty("chinPosY")));
        
        // The size comes from the photo and must be set before computeGeometry; this class calls
        // computeGeometry before each read of mouthFlipped, mouthDirection and tiltAngle.
        faceModel.size =  new Size(faceBitmap.getWidth(), faceBitmap.getHeight());
        faceModel.computeGeometry();
        
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        
        // The anchor is pushed from mouthFlipped along mouthDirection by
        // StacheRenderer.tiltOffset; with mouthFlipped (200, 150), direction (0, 1) and an offset
        // of 10 it is (200, 160).
        stachePosition = Vector2.add(faceModel.mouthFlipped, Vector2.scale(faceModel.mouthDirection, StacheRenderer.tiltOffset));
        
        // The sprite's y is the photo height minus the anchor y, so a 480-pixel-high photo and the
        // anchor above give y = 320; updatePositions repeats this conversion.
        mustache = new Sprite(mustacheBitmap, (int)stachePosition.x, (int)(faceBitmap.getHeight() - stachePosition.y));
        
        getHolder().addCallback(this);

        // The thread is only built here; surfaceCreated starts it once the surface exists.
        renderThread = new OverlayThread(this, getHolder(), this);

        setFocusable(true);
	}
	
	/**
	 * Only raises a flag; OverlayThread.run calls saveFaceInfo after its next posted frame and
	 * then clears it.
	 */
	final void requestSave() {
		this.saveRequested = true;
	}
	
	/**
	 * Draws the view into an offscreen bitmap of the view's size, with the stage briefly set to
	 * rendered so onDraw includes the mustache, then writes it to filesDir at JPEG quality 70 and
	 * a one-third-screen-width copy to thumbsDir at quality 50.
	 */
	final void saveRenderedImage() {
		// Print image of stache overlay
	    Bitmap b;
	    try {
	    	b = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
	    	
		    // store the analytics state, then set it to render
		    String currentStage = Analytics.getInstance(context).getStage();
		    Analytics.getInstance(context).setStage("rendered");
	    	
		    Canvas c = new Canvas(b);
		    onDraw(c);
		    
		    // restore analytics state
		    Analytics.getInstance(context).setStage(currentStage);
		    
			BitmapIo.save(b, AppPaths.filesDir, faceName + "_r.jpg", Bitmap.CompressFormat.JPEG, 70);
			
			// The thumbnail keeps the screen's aspect ratio: a 720 by 1280 screen gives 240 by
			// 1280*240/720 = 426 after integer division; a screen width of zero makes this divide
			// by zero.
			Bitmap thumb = BitmapScaler.scale(b, screenWidth/3, screenHeight*(screenWidth/3)/screenWidth);
			BitmapIo.save(thumb, AppPaths.thumbsDir, faceName + "_r.jpg", Bitmap.CompressFormat.JPEG, 50);
			
			// we copied the values, so we can recycle the image here
			thumb.recycle();
		} catch (ExternalStorageWriterException e) {
		}
	}
	
	/**
	 * Uses the same arithmetic as the constructor, but from the mouth point as handleTouch last
	 * moved it.
	 */
	public void updatePositions() {
		faceModel.computeGeometry();
        stachePosition = Vector2.add(faceModel.mouthFlipped, Vector2.scale(faceModel.mouthDirection, StacheRenderer.tiltOffset));
        mustache.setX((int)stachePosition.x);
        mustache.setY((int)(faceBitmap.getHeight() - stachePosition.y));
	}
	
	/**
	 * Writes the landmarks, cut to whole numbers (12.7 becomes 12), and the mustache index to the
	 * XML file the constructor reads, so each key here must match a key read there.
	 */
	public void saveFaceInfo() {
		Properties faceInfo = new Properties();
		faceInfo.setProperty("eyeLPosX", ((int)faceModel.eyeLeft.x) + "");
		faceInfo.setProperty("eyeLPosY", ((int)faceModel.eyeLeft.y) + "");
		faceInfo.setProperty("eyeRPosX", ((int)faceModel.eyeRight.x) + "");
		faceInfo.setProperty("eyeRPosY", ((int)faceModel.eyeRight.y) + "");
		faceInfo.setProperty("mouthPosX", ((int)faceModel.mouth.x) + "");
		faceInfo.setProperty("mouthPosY", ((int)faceModel.mouth.y) + "");
		faceInfo.setProperty("chinPosX", ((int)faceModel.chin.x) + "");
		faceInfo.setProperty("chinPosY", ((int)faceModel.chin.y) + "");
		faceInfo.setProperty("mustache", mustacheIndex + "");
		try {
			
			// create output directory if missing
			if (!BitmapIo.directoryExists(AppPaths.filesInputDir)) {
				new File(AppPaths.filesInputDir).mkdirs();
				BitmapIo.prepareDirectory(AppPaths.filesInputDir);
			}
			
			FileOutputStream output = new FileOutputStream(
					AppPaths.filesInputDir
					+ faceName + ".xml");
			try {
				faceInfo.storeToXML(output, "face info", "ISO-8859-15");
			} finally {
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void requestRender() {
		this.renderRequested = true;
	}
	
	/**
	 * Runs on the render thread each frame and from saveRenderedImage; the mustache branch needs
	 * stacheBounds, which OverlayThread.run assigns before its loop.
	 */
	@Override 
	protected void onDraw(Canvas canvas) {
		updatePositions();
		canvas.drawBitmap(faceBitmap, 0, 0, this.paint);
		if (Analytics.getInstance(context).getStage().equals("rendered")) {
			canvas.save();
			// set origin so the stache gets halved
			canvas.translate(mustache.getX(), mustache.getY());
			// properly rotate the stache
			canvas.rotate((float)-Math.toDegrees(faceModel.tiltAngle));
			// stacheBounds spans minus to plus half the sprite width, so a 100-pixel-wide mustache
			// covers x from -50 to 50: centered on the sprite's x, top edge at its y, turned about
			// that point by tiltAngle converted from radians.
			canvas.drawBitmap(mustacheBitmap, null, stacheBounds, paint);
			canvas.restore();
		}
	}
	
	/**
	 * Hands a copy to the render thread, which keeps only the latest event; returning true keeps
	 * the rest of the gesture coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {						
		renderThread.queueTouch(e);
		return true;			
				
	}
	
	/**
	 * The screen size is read only for the thumbnail in saveRenderedImage.
	 */
	public void setScreenHeight(int height) {
		screenHeight = height;
	}
	
	public void setScreenWidth(int width) {
		screenWidth = width;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {
	}

	/**
	 * A Thread can be started only once, so one that ended after surfaceDestroyed is replaced; the
	 * other branch expects a thread never started, as start throws IllegalThreadStateException on
	 * a running one.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(renderThread.getState()==Thread.State.TERMINATED){
			renderThread = new OverlayThread(this, getHolder(), this);
			renderThread.setRunning(true);
			renderThread.start();
		} else {
			renderThread.setRunning(true);
			renderThread.start();
		}
	}

	/**
	 * Clearing the flag lets run finish its pass and flush pending saves; the join is retried
	 * after each interrupt so this does not return while the thread may still lock the canvas.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		renderThread.setRunning(false);
		while (retry) {
			try {
				renderThread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
	}
}
