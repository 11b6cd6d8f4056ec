/*
 * Tests the result screen's overlay view and its render thread: the drawn stage, menus on timers,
 * dragging the mustache, swapping it from the menu, closing when the photo is missing, and shakes
 * that flip the image mode. The render thread runs on a real thread, so tests poll with
 * Faces.waitFor. The timers run on the main looper, whose clock idle advances. After each test the
 * surface is destroyed so its render thread stops before the next test opens a screen.
 */
package com.bravebex.mustache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.app.activities.mResultActivity;
import com.bravebex.boothcore.utils.Analytics;
import com.bravebex.boothcore.utils.BitmapIo;
import com.bravebex.boothstache.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    mResultActivity activity;

    FaceOverlayView open(String name) throws Exception {
        activity = Faces.openResult(name);
        return view();
    }

    /**
     * The view is fetched again on each call because swapping the mustache replaces the mainView
     * child.
     */
    FaceOverlayView view() {
        return (FaceOverlayView) ((ViewGroup) activity.findViewById(R.id.mainView)).getChildAt(0);
    }

    /** Plays the phone's part: the surface exists, so the render thread starts. */
    static void startSurface(FaceOverlayView view) throws Exception {
        // surfaceCreated starts the render thread. Waiting for the flag that requestRender sets to
        // clear means one full render has finished.
        view.surfaceCreated(view.getHolder());
        view.requestRender();
        Faces.waitFor(() -> !view.renderRequested);
    }

    static void touch(FaceOverlayView view, int action, int x, int y) {
        // Calls onTouchEvent directly, bypassing the view's touch dispatch.
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void idle(long seconds) {
        // idleFor moves the looper's clock forward and runs the delayed tasks that fall due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @After
    public void stopSurface() {
        // The test whose photo is missing keeps its activity in a local variable, so the field
        // stays null and there is no surface to stop.
        if (activity != null) {
            view().surfaceDestroyed(view().getHolder());
        }
    }

    @Test
    public void resultShowsMustacheThenMenus() throws Exception {
        FaceOverlayView view = open("4001");
        startSurface(view);
        Bitmap screen = Bitmap.createBitmap(Faces.WIDTH, Faces.HEIGHT, Bitmap.Config.ARGB_8888);
        view.onDraw(new Canvas(screen));
        // The mustache must be more than 60 levels darker than skin at its centre. SKIN is level
        // 193, so the pixel must be below 133.
        assertTrue(Faces.level(screen.getPixel(Faces.STACHE_X, Faces.STACHE_Y)) < Faces.level(Faces.SKIN) - 60);
        Analytics.getInstance(activity).setStage("original");
        view.onDraw(new Canvas(screen));
        // In the "original" stage the same point shows skin, within 10 of 193.
        assertTrue(Math.abs(Faces.level(screen.getPixel(Faces.STACHE_X, Faces.STACHE_Y)) - Faces.level(Faces.SKIN)) < 10);
        Analytics.getInstance(activity).setStage("rendered");

        assertEquals(View.GONE, visibility(R.id.menuTop));
        idle(3);
        // The menus start hidden and appear once 3 seconds have passed on the looper clock.
        assertEquals(View.VISIBLE, visibility(R.id.menuTop));
        assertEquals(View.VISIBLE, visibility(R.id.menuBottom));
        // a tap beside the mustache hides them
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        Faces.waitFor(() -> visibility(R.id.menuTop) == View.GONE);
        // the first transform opens the mustache menu after 6 s
        assertEquals(View.INVISIBLE, visibility(R.id.stacheMenu));
        // These 3 seconds follow the 3 already idled, so the mustache menu appears 6 seconds after
        // the screen opened.
        idle(3);
        assertEquals(View.VISIBLE, visibility(R.id.stacheMenu));
    }

    @Test
    public void tapBeforeIntroShowsMenusAndFingerHintsAnUnmovedMustache() throws Exception {
        Faces.render("4002", Faces.photo(Faces.SKIN, Faces.DARK));
        Context context = RuntimeEnvironment.getApplication();
        // nbTransform is set to 2 before the activity is built, so the screen starts with that
        // count already stored.
        context.getSharedPreferences(AppPaths.getSettingsPrefsName(), 0).edit().putInt("nbTransform", 2).commit();
        activity = Robolectric.buildActivity(mResultActivity.class).setup().get();
        startSurface(view());

        // A tap before the 3 second timer shows the menus at once.
        touch(view(), MotionEvent.ACTION_UP, 10, 10);
        Faces.waitFor(() -> visibility(R.id.menuTop) == View.VISIBLE);
        View finger = activity.findViewById(R.id.finger);
        idle(3);
        // No finger animation after 3 seconds, then one repeating 5 times after the 4th second.
        // The mustache menu stays hidden in this case.
        assertTrue(shadowOf(finger).getAnimations().isEmpty());
        idle(1);
        assertEquals(5, shadowOf(finger).getAnimations().get(0).getRepeatCount());
        assertEquals(View.INVISIBLE, visibility(R.id.stacheMenu));
        assertEquals(View.VISIBLE, visibility(R.id.menuTop));
    }

    @Test
    public void dragMovesMustacheAndSavesIt() throws Exception {
        FaceOverlayView view = open("4003");
        startSurface(view);
        int x = view.mustache.getX();
        // The grab point is 20 pixels below the mustache's y, so the press lands on the mustache.
        int y = view.mustache.getY() + 20;

        touch(view, MotionEvent.ACTION_DOWN, x, y);
        Faces.waitFor(() -> view.draggedMustache != null);
        touch(view, MotionEvent.ACTION_MOVE, x + 20, y + 30);
        // Moving by (20, 30) shifts the mouth landmark from 160 to 180, and, as checked below, its
        // y from 300 to 330.
        Faces.waitFor(() -> view.faceModel.mouth.x == 180);
        touch(view, MotionEvent.ACTION_UP, x + 20, y + 30);
        Faces.waitFor(() -> "180".equals(markers("4003").getProperty("mouthPosX")));
        // The save and the re-render run on the render thread, so both flags must be clear before
        // the files are read.
        Faces.waitFor(() -> !view.saveRequested && !view.renderRequested);

        assertEquals("330", Faces.markers("4003").getProperty("mouthPosY"));
        assertTrue(activity.stacheMoved);
        assertTrue(activity.getSharedPreferences(AppPaths.getSettingsPrefsName(), 0).getBoolean("stacheMove", false));
        Bitmap rendered = BitmapIo.load(AppPaths.filesDir + "4003_r.jpg");
        // The dark centre in the saved render has moved by the same (20, 30) as the drag.
        assertTrue(Faces.level(rendered.getPixel(Faces.STACHE_X + 20, Faces.STACHE_Y + 30)) < Faces.level(Faces.SKIN) - 60);
        assertTrue(Math.abs(Faces.level(rendered.getPixel(Faces.STACHE_X, Faces.STACHE_Y - 30)) - Faces.level(Faces.SKIN)) < 10);
    }

    @Test
    public void releaseQueuedWhileThePressIsHandledEndsTheDrag() throws Exception {
        FaceOverlayView view = open("4006");
        int x = view.mustache.getX();
        int y = view.mustache.getY() + 20;
        List<Integer> handled = new CopyOnWriteArrayList<>();
        // The subclass records every action the thread handles. On the press it queues a release
        // while the press is still being handled, and the drag must still end.
        view.renderThread = new OverlayThread(view, view.getHolder(), view) {
            @Override
            public boolean handleTouch(MotionEvent e) {
                handled.add(e.getAction());
                boolean taken = super.handleTouch(e);
                // the finger lifts while the render thread is still on the press
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    queueTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
                }
                return taken;
            }
        };
        startSurface(view);
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        Faces.waitFor(() -> handled.contains(MotionEvent.ACTION_UP));
        Faces.waitFor(() -> view.draggedMustache == null);
    }

    @Test
    public void resultWhosePhotoIsGoneCloses() {
        // Analytics is given the name 4007, for which no photo was rendered, so the screen
        // finishes during setup.
        Analytics.getInstance(RuntimeEnvironment.getApplication()).trackValue("4007");
        mResultActivity result = Robolectric.buildActivity(mResultActivity.class).setup().get();
        assertTrue(result.isFinishing());
    }

    static Properties markers(String name) {
        // BooleanSupplier cannot throw checked exceptions, so a missing or unreadable file reads
        // as empty properties and the wait keeps polling.
        try {
            return Faces.markers(name);
        } catch (Exception e) {
            return new Properties();
        }
    }

    @Test
    public void menuSwapsMustache() throws Exception {
        FaceOverlayView first = open("4004");
        startSurface(first);
        // The check row is 85% of the way down mustache 1's height, measured from its y.
        int tipY = first.mustache.getY() + first.mustache.getHeight() * 85 / 100;
        Bitmap before = BitmapIo.load(AppPaths.filesDir + "4004_r.jpg");
        // Before the swap, that row at the centre column is skin.
        assertTrue(Math.abs(Faces.level(before.getPixel(Faces.STACHE_X, tipY)) - Faces.level(Faces.SKIN)) < 10);

        activity.findViewById(R.id.stacheButton).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.stacheMenu));
        activity.findViewById(R.id.stache1).performClick();
        activity.findViewById(R.id.stache3).performClick();
        // Picking a mustache replaces the overlay view, so the test waits until mainView holds a
        // different child.
        Faces.waitFor(() -> view() != first);

        FaceOverlayView swapped = view();
        assertEquals(3, swapped.mustacheIndex.intValue());
        assertEquals("mustache3", swapped.name);
        assertEquals("3", Faces.markers("4004").getProperty("mustache"));
        // mustache 3 is a triangle whose tip reaches below the first one's oval
        Bitmap stache = BitmapIo.load(AppPaths.filesInputDir + "4004_stache.png");
        assertEquals(255, Color.alpha(stache.getPixel(stache.getWidth() / 2, stache.getHeight() * 85 / 100)));
        // The chosen button's background shows a different colour from the other button's at the
        // sampled pixel.
        assertEquals(Color.rgb(30, 60, 140), buttonColor(R.id.stache3));
        assertEquals(Color.rgb(60, 60, 60), buttonColor(R.id.stache1));

        // The first view's thread is stopped before the swapped view's surface starts, so only one
        // thread renders the photo.
        first.surfaceDestroyed(first.getHolder());
        startSurface(swapped);
        Bitmap after = BitmapIo.load(AppPaths.filesDir + "4004_r.jpg");
        // After rendering with mustache 3, the tip row is dark.
        assertTrue(Faces.level(after.getPixel(Faces.STACHE_X, tipY)) < Faces.level(Faces.SKIN) - 60);

        activity.onBackPressed();
        assertEquals(mHomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    int buttonColor(int id) {
        // Samples the single pixel (4, 32) of the button's background bitmap.
        return ((BitmapDrawable) activity.findViewById(id).getBackground()).getBitmap().getPixel(4, 32);
    }

    @Test
    public void shakeFlipsStageOncePerCooldown() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        open("4005");
        Analytics analytics = Analytics.getInstance(activity);

        // A jolt right after opening leaves the mode unchanged. After 1 second a jolt flips it, an
        // immediate second jolt does not, and after another second it flips back.
        jolt(shadowSensors, accelerometer);
        assertEquals("rendered", analytics.getImageMode());
        idle(1);
        jolt(shadowSensors, accelerometer);
        assertEquals("original", analytics.getImageMode());
        jolt(shadowSensors, accelerometer);
        assertEquals("original", analytics.getImageMode());
        idle(1);
        jolt(shadowSensors, accelerometer);
        assertEquals("rendered", analytics.getImageMode());
    }

    static void jolt(ShadowSensorManager sensors, Sensor accelerometer) {
        // Two readings, 0 and then 20 on the z axis, give the sudden change that counts as a
        // shake.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 0}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 20}).build());
    }
}
