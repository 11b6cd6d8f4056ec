/*
 * Builds the shared starting points for the other tests. It draws a synthetic face at screen size,
 * writes the start image and its landmark XML as the markers screen would, renders the result
 * through StacheRenderer, and opens the result screen. Each step calls the one before it:
 * openResult renders, and render prepares. All of them communicate through files in AppPaths
 * directories keyed by the photo name, which markers reads back. waitFor lets tests poll the main
 * looper while the app's other threads finish.
 */
package com.bravebex.mustache;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.bravebex.app.activities.mResultActivity;
import com.bravebex.boothcore.utils.BitmapIo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Test photos and the steps of the app that tests start from.
 */
public class Faces {
    /** Robolectric's screen, which the app fits its photos to. */
    public static final int WIDTH = 320, HEIGHT = 470;
    /** The centre of mustache 1 when it is drawn for the landmarks that prepare writes. */
    public static final int STACHE_X = 160, STACHE_Y = 296;
    /** The test face's skin, and the dark colour of its brows and the shadow above its lip. */
    public static final int SKIN = Color.rgb(230, 190, 160), DARK = Color.rgb(60, 40, 25);

    /** A face filling the screen: skin, brows of the hair colour above dark eyes, its shadow above the lip. */
    public static Bitmap photo(int skin, int hair) {
        // One colour serves both the brows and the lip shadow.
        return photo(skin, hair, hair);
    }

    /**
     * The layout is a blue-gray background, a skin oval spanning 60..260 by 80..420, two brow bars
     * at rows 150..180, a lip shadow at 140..180 by 280..290, and black eyes of radius 6 at (120,
     * 190) and (200, 190). These eye points match the eye landmarks that prepare writes.
     */
    public static Bitmap photo(int skin, int brows, int lip) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(90, 110, 130));
        Paint paint = new Paint();
        paint.setColor(skin);
        canvas.drawOval(60, 80, 260, 420, paint);
        paint.setColor(brows);
        canvas.drawRect(95, 150, 145, 180, paint);
        canvas.drawRect(175, 150, 225, 180, paint);
        paint.setColor(lip);
        canvas.drawRect(140, 280, 180, 290, paint);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(120, 190, 6, paint);
        canvas.drawCircle(200, 190, 6, paint);
        return bitmap;
    }

    /** Leaves the start image and its landmark file as the markers screen does. */
    public static void prepare(String name, Bitmap photo) throws Exception {
        // PNG at quality 100 is lossless, so pixel checks on the start image see the exact drawn
        // colours.
        BitmapIo.save(photo, AppPaths.tempDir, AppPaths.getStartImageName(), Bitmap.CompressFormat.PNG, 100);
        Properties markers = new Properties();
        // The array holds key and value pairs. The loop below steps by two, so it must keep an
        // even length. "mustache" 1 selects the first mustache.
        String[] values = {"eyeLPosX", "120", "eyeLPosY", "190", "eyeRPosX", "200", "eyeRPosY", "190",
                "mouthPosX", "160", "mouthPosY", "300", "chinPosX", "160", "chinPosY", "370", "mustache", "1"};
        for (int i = 0; i < values.length; i += 2) {
            markers.setProperty(values[i], values[i + 1]);
        }
        // FileOutputStream does not create missing directories, so the input directory is made
        // first.
        new File(AppPaths.filesInputDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(AppPaths.filesInputDir + name + ".xml")) {
            // markers reads this back with loadFromXML, which uses the encoding declared in the
            // XML.
            markers.storeToXML(out, "face info", "ISO-8859-15");
        }
    }

    /** Prepares and renders a photo as the compute screen does, leaving it for the result screen. */
    public static void render(String name, Bitmap photo) throws Exception {
        prepare(name, photo);
        // The extras nomPhoto and nomStache are the same ones the markers screen passes to the
        // compute screen. Rendering is done at the screen size.
        StacheRenderer.loadFromIntent(new Intent().putExtra("nomPhoto", name).putExtra("nomStache", "mustache1"),
                RuntimeEnvironment.getApplication(), WIDTH, HEIGHT);
    }

    /** Renders the test face, then opens the result screen as the compute screen does. */
    public static mResultActivity openResult(String name) throws Exception {
        render(name, photo(SKIN, DARK));
        // Building the activity only after render means the rendered photo files already exist
        // when it starts.
        return Robolectric.buildActivity(mResultActivity.class).setup().get();
    }

    public static Properties markers(String name) throws Exception {
        Properties markers = new Properties();
        // A missing landmark file throws here. ResultScreenTest.markers turns that into empty
        // properties for polling.
        try (FileInputStream in = new FileInputStream(AppPaths.filesInputDir + name + ".xml")) {
            markers.loadFromXML(in);
        }
        return markers;
    }

    /** The gray level of a pixel. */
    public static int level(int color) {
        // Integer average of the three channels. For example, SKIN gives (230 + 190 + 160) / 3 =
        // 193 and DARK gives (60 + 40 + 25) / 3 = 41.
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
    }

    /** Runs the main looper until condition holds, for work that other threads finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The wait gives up with an AssertionError after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling runs whatever the other threads have posted to the main thread. The 20 ms
            // sleep then gives those threads time to make progress before the condition is checked
            // again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
