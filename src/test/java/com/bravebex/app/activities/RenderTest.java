/*
 * Robolectric tests for the render path, using the Faces helpers to build synthetic photos and
 * input files. The first two drive mComputeActivity from an intent naming a photo and a mustache,
 * and wait for it to start mResultActivity. The third compares rendered pixel colors across
 * differently colored faces, and the last checks FacePixels sampling at the photo's edges. Each
 * test uses its own photo name, so their files do not collide.
 */
package com.bravebex.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravebex.boothcore.utils.Analytics;
import com.bravebex.boothcore.utils.BitmapIo;
import com.bravebex.boothcore.utils.Rect2;
import com.bravebex.mustache.AppPaths;
import com.bravebex.mustache.ColorTriple;
import com.bravebex.mustache.FacePixels;
import com.bravebex.mustache.Faces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {

    @Test
    public void computeScreenRendersMustacheAndOpensResult() throws Exception {
        Bitmap photo = Faces.photo(Faces.SKIN, Faces.DARK);
        Faces.prepare("2001", photo);
        // The extras nomPhoto and nomStache name the photo prepared above and the mustache art to
        // draw.
        Intent intent = new Intent().putExtra("nomPhoto", "2001").putExtra("nomStache", "mustache1");
        mComputeActivity compute = Robolectric.buildActivity(mComputeActivity.class, intent).setup().get();
        // The animation is already running when setup returns, before the render has finished.
        assertTrue(compute.loadingAnimation.isRunning());

        // The render ends asynchronously, so the test polls until a started activity is recorded;
        // peek leaves it queued for the get on the next line.
        Faces.waitFor(() -> shadowOf(compute).peekNextStartedActivity() != null);
        assertEquals(mResultActivity.class.getName(), shadowOf(compute).getNextStartedActivity().getComponent().getClassName());
        assertTrue(compute.isFinishing());

        // After one render the original, both thumbnails and the mustache input image must all
        // exist, each in the folder AppPaths gives it.
        for (String file : new String[]{AppPaths.filesDir + "2001_o.jpg", AppPaths.thumbsDir + "2001_r.jpg",
                AppPaths.thumbsDir + "2001_o.jpg", AppPaths.filesInputDir + "2001_stache.png"}) {
            assertTrue(file, new File(file).exists());
        }
        // nbTransform counts renders in the settings preferences; after this single render it must
        // be 1.
        assertEquals(1, compute.getSharedPreferences(AppPaths.getSettingsPrefsName(), 0).getInt("nbTransform", 0));
        Analytics analytics = Analytics.getInstance(compute);
        assertEquals("rendered", analytics.getStage());
        assertEquals("2001", analytics.getPhotoName());

        // The photo keeps its skin around the mouth, where the mustache now is, in the brows' dark
        Bitmap rendered = BitmapIo.load(AppPaths.filesDir + "2001_r.jpg");
        assertEquals(Faces.WIDTH, rendered.getWidth());
        int stache = rendered.getPixel(Faces.STACHE_X, Faces.STACHE_Y);
        // Measured by Faces.level, the mustache pixel must be more than 60 below the skin, while
        // row 200 in the same column stays within 10 of it.
        assertTrue(Faces.level(stache) < Faces.level(Faces.SKIN) - 60);
        assertTrue(Math.abs(Faces.level(rendered.getPixel(Faces.STACHE_X, 200)) - Faces.level(Faces.SKIN)) < 10);
    }

    @Test
    public void computeScreenLeftAndReturnedToStillOpensResult() throws Exception {
        Faces.prepare("2004", Faces.photo(Faces.SKIN, Faces.DARK));
        Intent intent = new Intent().putExtra("nomPhoto", "2004").putExtra("nomStache", "mustache1");
        ActivityController<mComputeActivity> controller = Robolectric.buildActivity(mComputeActivity.class, intent).setup();
        // the user goes home, then comes back
        controller.pause().stop().restart().start().resume();
        mComputeActivity compute = controller.get();
        // Despite the stop and restart, the render still finishes, opens the result screen and
        // writes the _r image.
        Faces.waitFor(() -> shadowOf(compute).peekNextStartedActivity() != null);
        assertEquals(mResultActivity.class.getName(), shadowOf(compute).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(AppPaths.filesDir + "2004_r.jpg").exists());
    }

    @Test
    public void mustacheTintFollowsTheFace() throws Exception {
        // The two photos differ in both colors passed to Faces.photo; their pixels at the mustache
        // point are compared below.
        Faces.render("2002", Faces.photo(Faces.SKIN, Faces.DARK));
        Faces.render("2003", Faces.photo(Color.rgb(150, 110, 80), Color.rgb(200, 170, 90)));
        int dark = BitmapIo.load(AppPaths.filesDir + "2002_r.jpg").getPixel(Faces.STACHE_X, Faces.STACHE_Y);
        int fair = BitmapIo.load(AppPaths.filesDir + "2003_r.jpg").getPixel(Faces.STACHE_X, Faces.STACHE_Y);
        // relit from each face's upper lip and cheeks, so neither keeps the art's own color
        assertTrue(distance(dark, fair) > 40);
        assertTrue(distance(dark, Color.rgb(70, 45, 30)) > 40);
        assertTrue(distance(fair, Color.rgb(70, 45, 30)) > 40);
        // fair brows over the same dark lip leave the tint as it was
        Faces.render("2005", Faces.photo(Faces.SKIN, Color.rgb(200, 170, 90), Faces.DARK));
        int fairBrows = BitmapIo.load(AppPaths.filesDir + "2005_r.jpg").getPixel(Faces.STACHE_X, Faces.STACHE_Y);
        assertTrue(distance(dark, fairBrows) < 10);
    }

    /**
     * Sum of the per-channel absolute differences, 0 to 765: rgb(70, 45, 30) against rgb(100, 60,
     * 30) gives 30 + 15 + 0 = 45.
     */
    static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void samplingAtThePhotosEdgeStaysInside() {
        Bitmap photo = Faces.photo(Faces.SKIN, Color.BLACK);
        FacePixels pixels = new FacePixels(photo, 0.5f);
        // A rectangle reaching past the top-left corner is cut to the part inside the photo rather
        // than failing; its sampled red must be 90.
        ColorTriple corner = pixels.sampleColor(new Rect2(-20, -20, 40, 40));
        assertEquals(90, corner.red);
        // The same holds past the bottom-right corner, where the sampled blue must be 130.
        ColorTriple farCorner = pixels.sampleColor(new Rect2(Faces.WIDTH - 10, Faces.HEIGHT - 10, 40, 40));
        assertEquals(130, farCorner.blue);
        // A rectangle lying wholly to the right of the photo has no pixels inside and must sample
        // to null.
        assertNull(pixels.sampleColor(new Rect2(Faces.WIDTH + 5, 0, 20, 20)));
    }
}
