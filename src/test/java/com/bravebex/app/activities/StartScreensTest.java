/*
 * Robolectric tests that walk the app's opening screens. The home button opens the photo choice
 * screen. A gallery pick or a camera shot becomes the start image, fitted to the screen, and then
 * the markers screen opens. Dragged markers are saved before the compute screen opens. The tests
 * share files in AppPaths.tempDir and AppPaths.filesInputDir, so each test deletes or rewrites the
 * start image before it checks it, and reads intents in the order the activities started them.
 */
package com.bravebex.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravebex.boothcore.utils.BitmapIo;
import com.bravebex.boothcore.views.MarkersView;
import com.bravebex.boothstache.R;
import com.bravebex.mustache.AppPaths;
import com.bravebex.mustache.Faces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Test
    public void homeButtonOpensPhotoChoice() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // respond to clicks before the button is pressed.
        Activity home = Robolectric.buildActivity(mHomeActivity.class).setup().get();
        home.findViewById(R.id.startButton).performClick();
        assertEquals(mInputChoiceActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPhotoIsFittedToScreenAndMarkersOpen() throws Exception {
        mInputChoiceActivity choice = Robolectric.buildActivity(mInputChoiceActivity.class).setup().get();
        // laid out by the overrides: buttons half the screen wide, centred, 3.5 rows high
        FrameLayout.LayoutParams camera = (FrameLayout.LayoutParams) choice.findViewById(R.id.cameraButton).getLayoutParams();
        // The screen is 320 wide, so a button half that width, centred, leaves (320 - 160) / 2 =
        // 80 on its left.
        assertEquals(80, camera.leftMargin);
        assertEquals(66, camera.height);

        Bitmap picked = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        BitmapIo.save(picked, AppPaths.tempDir, "picked.png", Bitmap.CompressFormat.PNG, 100);
        // Deleting the start image first means the load below can only succeed if the pick wrote a
        // new one, not if an earlier test left one behind.
        new File(AppPaths.tempDir + AppPaths.getStartImageName()).delete();

        choice.findViewById(R.id.galleryButton).performClick();
        ShadowActivity shadow = shadowOf(choice);
        // getNextStartedActivityForResult takes the recorded request, so receiveResult below can
        // answer that exact request.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // This hands the activity, as the pick's result, a file address for the PNG saved above,
        // which it must load and fit.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(AppPaths.tempDir + "picked.png"))));

        Bitmap start = BitmapIo.load(AppPaths.tempDir + AppPaths.getStartImageName());
        assertEquals(Faces.WIDTH, start.getWidth());
        assertEquals(Faces.HEIGHT, start.getHeight());
        // 640 x 480 fits as 320 x 240 in the middle, black above and below
        assertEquals(Color.RED, start.getPixel(160, 235));
        // Row 100 lies above the photo's band, which starts at (470 - 240) / 2 = 115, so it stays
        // black.
        assertEquals(Color.BLACK, start.getPixel(160, 100));
        assertEquals(mPlaceMarkersActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /** The phone's media store, as far as a camera intent needs it: a file gets a content address. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Every call returns the same fixed content address under EXTRA_STREAM, whatever method or
         * argument is asked. The other overrides return empty answers because the camera path
         * never queries, inserts or deletes.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraPhotoIsUsedAndCancelWritesNothing() throws Exception {
        // Registering MediaProvider under MediaStore's authority lets the app's request for a
        // content address for its camera file resolve inside the test.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        mInputChoiceActivity choice = Robolectric.buildActivity(mInputChoiceActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(choice);
        File start = new File(AppPaths.tempDir + AppPaths.getStartImageName());
        // The file is removed so that the exists checks below show what each camera result wrote.
        start.delete();

        choice.findViewById(R.id.cameraButton).performClick();
        Intent capture = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A cancelled capture with no data must neither write the start image nor open the next
        // screen.
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(start.exists());
        // getNextStartedActivity consumes intents, so null here means nothing started after the
        // capture itself.
        assertNull(shadow.getNextStartedActivity());

        choice.findViewById(R.id.cameraButton).performClick();
        capture = shadow.getNextStartedActivity();
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the camera writes through that address into the file the app named
        Bitmap photo = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // The result below carries no data, so the app has to read the photo from the file named
        // by getCameraImageName. The test writes that file the way the camera would.
        BitmapIo.save(photo, AppPaths.tempDir, AppPaths.getCameraImageName(), Bitmap.CompressFormat.JPEG, 90);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);

        // The start image comes out screen-wide even though the camera photo is only 100 x 200.
        assertEquals(Faces.WIDTH, BitmapIo.readSize(start.getPath()).width);
        assertEquals(mPlaceMarkersActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void draggedMarkersAreSavedAndComputeOpens() throws Exception {
        // The markers screen reads the start image that prepare writes, so it must exist before
        // the activity is built.
        Faces.prepare("unused", Faces.photo(Faces.SKIN, Faces.DARK));
        mPlaceMarkersActivity markers = Robolectric.buildActivity(mPlaceMarkersActivity.class).setup().get();
        // The markers view is the first child of markersFrame, and the touches go to it directly.
        View view = ((ViewGroup) markers.findViewById(R.id.markersFrame)).getChildAt(0);
        MarkersView.Marker mouth = ((MarkersView) view).getMouth();

        // a touch near the mouth marker takes it, not the chin below
        drag(view, MotionEvent.ACTION_DOWN, mouth.getPosX() + 5, mouth.getPosY() + 8);
        // The mouth marker is dragged to 150, 310 and released there, and those are the numbers
        // that must be saved.
        drag(view, MotionEvent.ACTION_MOVE, 150, 310);
        drag(view, MotionEvent.ACTION_UP, 150, 310);
        // Confirming writes the landmark file and starts the compute screen, whose intent names
        // that file.
        markers.findViewById(R.id.confirmButton).performClick();

        Intent compute = shadowOf(markers).getNextStartedActivity();
        assertEquals(mComputeActivity.class.getName(), compute.getComponent().getClassName());
        assertEquals("mustache1", compute.getStringExtra("nomStache"));
        Properties saved = Faces.markers(compute.getStringExtra("nomPhoto"));
        assertEquals("150", saved.getProperty("mouthPosX"));
        assertEquals("310", saved.getProperty("mouthPosY"));
        // The chin and eye values are not the ones prepare wrote (370 and 120). The test expects
        // screen-relative defaults: 470 * 72 / 100 = 338 and 320 * 35 / 100 = 112 in integer
        // division.
        assertEquals("" + (Faces.HEIGHT * 72 / 100), saved.getProperty("chinPosY"));
        assertEquals("" + (Faces.WIDTH * 35 / 100), saved.getProperty("eyeLPosX"));
    }

    private static void drag(View view, int action, float x, float y) {
        // The event has down time, event time and meta state of 0. dispatchTouchEvent sends it
        // through the view's normal touch dispatch, not straight to onTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
