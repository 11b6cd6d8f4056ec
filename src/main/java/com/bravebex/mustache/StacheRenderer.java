/*
 * Draws a stache onto a photo whose face landmarks are stored in an XML file beside it, then saves
 * the outputs. loadFromIntent is the entry point: it sets the static photo, stache and resource
 * fields that applyStache, renderShadedLayer and saveResults later read, so those must not run
 * before it. applyStache measures the face with FaceLandmarks, samples skin and upper-lip colours,
 * tints the stache from them, composites it onto the caller's canvas and returns the stache layer
 * alone. saveResults then writes the layers and thumbnails and bumps a use counter.
 */
package com.bravebex.mustache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.exceptions.ExternalStorageWriterException;
import com.bravebex.boothcore.utils.Analytics;
import com.bravebex.boothcore.utils.BitmapIo;
import com.bravebex.boothcore.utils.BitmapScaler;
import com.bravebex.boothcore.utils.Rect2;
import com.bravebex.boothcore.utils.ResourceLookup;
import com.bravebex.boothcore.utils.Size;
import com.bravebex.boothcore.utils.Vector2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class StacheRenderer
{
    private static int stacheResId;
    private static int stacheLightResId;
    private static String stacheName;
    private static String photoName;
    private static String isNewPhoto;
    /**
     * Native stache proportions; only the height-to-width ratio 200:350 is used, to size the
     * stache to the face.
     */
    private static Size defaultSize = new Size(350, 200);
    private static float blurWidthScale = 0.4F;
    private static float blurHeightScale = 0.3F;
    private static float blurOffsetScale = 0.12F;
    private static boolean useDynamicAlpha = true;
    private static float fixedAlpha = 0.5F;
    /**
     * Multiplier on mouthDirection that sets where the stache is anchored; being negative, it
     * moves the anchor from the mouth back toward faceCenter.
     */
    public static float tiltOffset = -0.4F;

    /**
     * Rebuilt by every applyStache call and shared only through this field.
     */
    private static FaceLandmarks landmarks;
    
    /**
     * Maps value linearly from [inputMin, inputMax] to [outputMin, outputMax], with no clamping;
     * example: 0.5 on [0, 1] to [0.2, 0.8] gives 0.5. A value equal to inputMin returns outputMin
     * directly, skipping the division.
     */
    public static float lerp(float value, float inputMin, float inputMax, float outputMin, float outputMax) {
        if (value != inputMin) {
            return outputMin + (value - inputMin) * (outputMax - outputMin) / (inputMax - inputMin);
        }
        return outputMin;
    }
    
    /**
     * Stretches a drawable resource to size at a fixed opacity: alpha 0.5 draws with paint alpha
     * 127. The decoded source is recycled here and the caller owns the returned bitmap.
     */
    public static Bitmap renderOverlay(Context context, Size size, int resId, float alpha) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap result = Bitmap.createBitmap(size.width, size.height, source.getConfig());

        Canvas canvas = new Canvas(result);

        Paint p = new Paint();
        p.setFilterBitmap(true);
        p.setAntiAlias(true);
        p.setAlpha((int) (255.0F * alpha));
        canvas.drawBitmap(source, null, new Rect(0, 0, size.width, size.height), p);
        source.recycle();
        return result;
    }
    
    /**
     * Recolours the stache drawable and scales it to size. The stache's own reference colour comes
     * from the asset named after stacheName, so loadFromIntent must have set that field.
     */
    public static Bitmap renderShadedLayer(Context context, Size size, int resId, ColorTriple shadeMean, ColorTriple shadeDiff) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);

        FacePixels pixels = new FacePixels(source);

        // Both halves are given the same reference colour below, so neither needs to be measured
        // from the source pixels.
        pixels.halvesReady = true;

        Properties p = new Properties();
        try {
            InputStream is = context.getAssets().open(stacheName + ".xml");
            p.loadFromXML(is);
            is.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        ColorTriple metadataColor = new ColorTriple();
        // Integer.decode accepts decimal, or hex written with a 0x, 0X or # prefix.
        metadataColor.red = Integer.decode(p.getProperty("val1"));
        metadataColor.green = Integer.decode(p.getProperty("val2"));
        metadataColor.blue = Integer.decode(p.getProperty("val3"));

        pixels.leftAverage = metadataColor;
        pixels.rightAverage = metadataColor;
        // The two tints are applied relative to the reference colour set on both halves.
        pixels.applyLighting(shadeMean, shadeDiff);

        Bitmap result = pixels.toBitmap();

        pixels.release();

        Bitmap shaded = Bitmap.createBitmap(size.width, size.height, result.getConfig());
        Canvas canvas = new Canvas(shaded);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        canvas.drawBitmap(result, null, new Rect(0, 0, size.width, size.height), paint);
        source.recycle();
        return shaded;
    }
    
    // Places the stache on the face described by the photo's landmark file and returns the stache layer alone
    public static Bitmap applyStache(Bitmap pic, Context context, int dstWidth, int dstHeight, Canvas resultCanvas, Bitmap resultBitmap)
            throws ExternalStorageReaderException {
        // Landmark coordinates are taken to be in destination pixels, since this size is what
        // FaceLandmarks flips y against.
        Size dstSize = new Size(dstWidth, dstHeight);

        Properties p = new Properties();
        try {
            FileInputStream fis = new FileInputStream(AppPaths.filesInputDir + photoName + ".xml");
            try {
                p.loadFromXML(fis);
            } finally {
                fis.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable landmark file aborts the render with a checked exception,
            // before the canvas is touched.
            throw new ExternalStorageReaderException("cannot read landmarks " + photoName + ".xml");
        }

        landmarks = new FaceLandmarks();
        landmarks.eyeLeft = Vector2.of(Integer.decode(p.getProperty("eyeLPosX")),
                Integer.decode(p.getProperty("eyeLPosY")));
        landmarks.eyeRight = Vector2.of(Integer.decode(p.getProperty("eyeRPosX")),
                Integer.decode(p.getProperty("eyeRPosY")));
        landmarks.mouth = Vector2.of(Integer.decode(p.getProperty("mouthPosX")),
                Integer.decode(p.getProperty("mouthPosY")));
        landmarks.chin = Vector2.of(Integer.decode(p.getProperty("chinPosX")),
                Integer.decode(p.getProperty("chinPosY")));
        landmarks.size = dstSize;

        landmarks.computeGeometry();

        // Example: with faceCenter at (100, 300) and the mouth at (100, 200), mouthDirection is
        // (0, -100) and the anchor lands at (100, 240).
        Vector2 stachePosition = Vector2.add(landmarks.mouthFlipped,
                Vector2.scale(landmarks.mouthDirection, tiltOffset));

        float stacheWidth = 1.75f * landmarks.faceWidth;
        // Keeps the 350:200 aspect: a faceWidth of 100 gives a stache 175 wide and 200 * 175 / 350
        // = 100 high.
        float stacheHeight = defaultSize.height * stacheWidth / defaultSize.width;

        FacePixels pixels = new FacePixels(pic, 0.5f);

        // Side of the square skin samples; the two squares sit 15% of the way from the mouth
        // toward faceCenter, shifted 0.4 eyeDirection to each side, which lands them on the cheeks
        // either side of the upper lip.
        float sampleRadius = 0.2f * landmarks.faceWidth;
        Vector2 toNoseOffset = Vector2.add(landmarks.mouthFlipped,
                Vector2.scale(landmarks.mouthDirection, -0.15f));
        Vector2 leftSampleOffset = Vector2.add(toNoseOffset, Vector2.scale(landmarks.eyeDirection, 0.4f));
        // Rect2 wants image coordinates, so y is flipped back with height minus y before centring
        // the square on the point.
        ColorTriple leftColor = pixels.sampleColor(new Rect2(leftSampleOffset.x - sampleRadius / 2.0F,
                dstSize.height - leftSampleOffset.y - sampleRadius / 2.0F, sampleRadius, sampleRadius));

        Vector2 rightSampleOffset = Vector2.add(toNoseOffset,
                Vector2.scale(landmarks.eyeDirection, -0.4f));
        ColorTriple rightColor = pixels.sampleColor(new Rect2(rightSampleOffset.x - sampleRadius / 2.0F,
                dstSize.height - rightSampleOffset.y - sampleRadius / 2.0F, sampleRadius, sampleRadius));

        Size blurSize = new Size((int) (blurWidthScale * landmarks.faceWidth),
                (int) (blurHeightScale * landmarks.faceWidth));

        Vector2 blurOffset = Vector2.add(landmarks.mouthFlipped,
                Vector2.scale(Vector2.normalize(landmarks.mouthDirection), -blurOffsetScale * landmarks.faceWidth));
        // The upper-lip box is centred horizontally on blurOffset and has its bottom edge at that
        // point in image coordinates, so it extends up from there toward the eyes.
        ColorTriple blurColor = pixels.samplePercentileColor(new Rect2(blurOffset.x - blurSize.width / 2,
                dstSize.height - blurOffset.y - blurSize.height, blurSize.width, blurSize.height), 0.01F);
        // All sampling must finish before this release.
        pixels.release();

        // Brightness is the plain channel average with integer division, both cheeks averaged
        // together.
        int skinLevel = ((leftColor.red + leftColor.green + leftColor.blue) / 3
                + (rightColor.red + rightColor.green + rightColor.blue) / 3) / 2;
        int upperLipLevel = (blurColor.red + blurColor.green + blurColor.blue) / 3;
        // Low lip-to-skin contrast on skin that is not too dark pushes the lip colour down until
        // it sits exactly 60 below the skin: skin 150 and lip 120 give offset -30, so every
        // channel drops by 30 and the lip level becomes 90.
        if ((skinLevel - upperLipLevel < 60) && (skinLevel > 40)) {
            int offset = skinLevel - 60 - upperLipLevel;

            int r = blurColor.red + offset;
            int g = blurColor.green + offset;
            int b = blurColor.blue + offset;

            if (r < 0) r = 0;
            if (g < 0) g = 0;
            if (b < 0) b = 0;
            if (r > 255) r = 255;
            if (g > 255) g = 255;
            if (b > 255) b = 255;
            blurColor.red = r;
            blurColor.green = g;
            blurColor.blue = b;
        }

        // Channel span (max minus min) is used as a cheap saturation measure for the lip and for
        // the average of the two cheeks.
        int stacheSpan = Math.max(blurColor.red, Math.max(blurColor.green, blurColor.blue))
                - Math.min(blurColor.red, Math.min(blurColor.green, blurColor.blue));
        int skinSpan = (Math.max(leftColor.red, Math.max(leftColor.green, leftColor.blue))
                - Math.min(leftColor.red, Math.min(leftColor.green, leftColor.blue))
                + (Math.max(rightColor.red, Math.max(rightColor.green, rightColor.blue))
                - Math.min(rightColor.red, Math.min(rightColor.green, rightColor.blue)))) / 2;

        // A lip more saturated than the skin is squeezed to the skin's span around its own
        // midpoint: (200, 100, 60) with skinSpan 40 has midpoint 130 and becomes red 150, green
        // 121, blue 110.
        if (stacheSpan - skinSpan > 0) {
            int minChannel = Math.min(blurColor.red, Math.min(blurColor.green, blurColor.blue));
            int maxChannel = Math.max(blurColor.red, Math.max(blurColor.green, blurColor.blue));
            int middle = (maxChannel - minChannel) / 2 + minChannel;

            int localMin = middle - skinSpan / 2;
            int localMax = skinSpan / 2 + middle;

            blurColor.blue = (int) lerp(blurColor.blue, minChannel, maxChannel, localMin, localMax);
            blurColor.green = (int) lerp(blurColor.green, minChannel, maxChannel, localMin, localMax);
            blurColor.red = (int) lerp(blurColor.red, minChannel, maxChannel, localMin, localMax);
        }

        stacheSpan = Math.max(blurColor.red, Math.max(blurColor.green, blurColor.blue))
                - Math.min(blurColor.red, Math.min(blurColor.green, blurColor.blue));

        // The sum is divided as an int before widening to float, so the level is truncated.
        float leftLevel = (leftColor.red + leftColor.green + leftColor.blue) / 3;
        // Half the brightness difference between the cheeks; left 100 and right 140 give 20, so
        // the two tints below sit 10 below and 10 above the lip colour.
        float colorMeanDiff = ((rightColor.red + rightColor.green + rightColor.blue) / 3 - leftLevel) / 2.0f;

        ColorTriple colorLeft = makeColor((int) (blurColor.red - colorMeanDiff / 2),
                (int) (blurColor.green - colorMeanDiff / 2), (int) (blurColor.blue - colorMeanDiff / 2));
        ColorTriple colorRight = makeColor((int) (blurColor.red + colorMeanDiff / 2),
                (int) (blurColor.green + colorMeanDiff / 2), (int) (colorMeanDiff / 2 + blurColor.blue));

        // The left tint goes in the shadeMean parameter and the right tint in shadeDiff.
        Bitmap stacheBmp = renderShadedLayer(context, new Size((int) stacheWidth, (int) stacheHeight), stacheResId,
                colorLeft, colorRight);

        float blurLuminance = (blurColor.red + blurColor.green + blurColor.blue) / 3.0f / 255.0f;
        float opacity = 1.0f - lerp(blurLuminance, 0.0f, 1.0f, 0.2f, 0.8f);

        // Contrast 0 to 255 maps to 0.2 to 0.7 opacity for the light overlay; contrast 60 gives
        // about 0.32.
        float dynamicAlpha = lerp(skinLevel - upperLipLevel, 0.0F, 255.0F, 0.2F, 0.7F);
        float alpha = useDynamicAlpha ? dynamicAlpha : fixedAlpha;
        Bitmap shadowBmp = renderOverlay(context, new Size((int) stacheWidth, (int) stacheHeight), stacheLightResId, alpha);
        // Moves the origin to the anchor in image coordinates and rotates by the negated angle,
        // because the angle was measured in the y-up frame; these transforms stay on resultCanvas
        // after return, as nothing here restores them.
        resultCanvas.translate(stachePosition.x, dstHeight - stachePosition.y);
        resultCanvas.rotate(-(float) Math.toDegrees(landmarks.tiltAngle));

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        Bitmap tempBitmap = Bitmap.createBitmap((int) stacheWidth, (int) stacheHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);

        // The destination runs from -width/2 to width/2 with its top at the origin, so the stache
        // is centred on the anchor and hangs below it.
        resultCanvas.drawBitmap(stacheBmp, null, new Rect((int)(-stacheWidth / 2.0F), 0, (int) stacheWidth / 2, (int) stacheHeight), paint);
        // tempBitmap receives the same layers with no transform, giving the stache on its own for
        // saving.
        tempCanvas.drawBitmap(stacheBmp, null, new Rect(0, 0, (int) stacheWidth, (int) stacheHeight), paint);

        // Set only after the stache draws, so the stache is painted normally and only the light
        // overlay is screened, which can only brighten what lies beneath.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        resultCanvas.drawBitmap(shadowBmp, null, new Rect((int)(-stacheWidth / 2.0F), 0, (int) stacheWidth / 2, (int) stacheHeight), paint);
        tempCanvas.drawBitmap(shadowBmp, null, new Rect(0, 0, (int) stacheWidth, (int) stacheHeight), paint);

        return tempBitmap;
    }
    
    /**
     * Clamps each channel into 0 to 255 before building the colour: (300, -5, 10) becomes (255, 0,
     * 10).
     */
    public static ColorTriple makeColor(int r, int g, int b) {
        if (r > 255) r = 255;
        if (g > 255) g = 255;
        if (b > 255) b = 255;

        if (r < 0) r = 0;
        if (g < 0) g = 0;
        if (b < 0) b = 0;

        ColorTriple tint = new ColorTriple();
        tint.red = r;
        tint.green = g;
        tint.blue = b;

        return tint;
    }
    
    /**
     * Increments the stored render counter, saves the stache layer and, for a new photo, the
     * result, the start image and both thumbnails. A storage failure ends the method without
     * notice, skipping any later saves and the analytics events, though the counter has already
     * been written.
     */
    public static void saveResults(Context context, int dstWidth, int dstHeight, Bitmap resultBitmap, Bitmap stacheBitmap) {
        try {
            int n = context.getSharedPreferences(AppPaths.getSettingsPrefsName(),
                    Context.MODE_PRIVATE).getInt("nbTransform", 0) + 1;
            SharedPreferences.Editor editor = context.getSharedPreferences(AppPaths.getSettingsPrefsName(),
                    Context.MODE_PRIVATE).edit();
            editor.putInt("nbTransform", n);
            // commit writes the counter synchronously before any file work.
            editor.commit();

            BitmapIo.save(stacheBitmap, AppPaths.filesInputDir, photoName + "_stache.png",
                    Bitmap.CompressFormat.PNG, 100);

            // A null flag means the photo came from the temporary start image and has no saved
            // copies yet, so the result and the original are written along with their thumbnails.
            if (isNewPhoto == null) {

                BitmapIo.save(resultBitmap, AppPaths.filesDir, photoName + "_r.jpg",
                        Bitmap.CompressFormat.JPEG, 70);

                // Thumbnails are one third of the width, keeping the aspect ratio: 600 by 800
                // gives 200 by 200 * 800 / 600 = 266, with integer division.
                Bitmap thumb = BitmapScaler.scale(resultBitmap, dstWidth / 3, dstWidth / 3 * dstHeight / dstWidth);
                BitmapIo.save(thumb, AppPaths.thumbsDir, photoName + "_r.jpg",
                        Bitmap.CompressFormat.JPEG, 50);
                thumb.recycle();

                Bitmap startImage = BitmapIo.load(AppPaths.tempDir + AppPaths.getStartImageName());

                BitmapIo.save(startImage, AppPaths.filesDir, photoName + "_o.jpg",
                        Bitmap.CompressFormat.JPEG, 70);

                thumb = BitmapScaler.scale(startImage, dstWidth / 3, dstWidth / 3 * dstHeight / dstWidth);
                BitmapIo.save(thumb, AppPaths.thumbsDir, photoName + "_o.jpg",
                        Bitmap.CompressFormat.JPEG, 50);

                thumb.recycle();
            }

            Analytics.getInstance(context).trackEvent("rendered");
            Analytics.getInstance(context).trackValue("" + photoName);

        }
        catch (ExternalStorageWriterException e) {
        }
        catch (ExternalStorageReaderException e) {
        }
    }
    
    /**
     * Reads the photo name, stache name and new-photo flag from the intent extras into the static
     * fields, then renders and saves. Any missing extras object makes getExtras return null here.
     */
    public static void loadFromIntent(Intent intent, Context context, int dstWidth, int dstHeight) {
        photoName = (String) intent.getExtras().get("nomPhoto");
        stacheName = (String) intent.getExtras().get("nomStache");
        isNewPhoto = (String) intent.getExtras().get("isNew");

        // The light overlay resource is looked up by the stache name plus "_light".
        stacheResId = ResourceLookup.getResourceId(stacheName);
        stacheLightResId = ResourceLookup.getResourceId(stacheName + "_light");

        try {
            Bitmap pic;

            // A new photo is read from the temporary start image; otherwise the original saved
            // earlier as "_o.jpg" is reloaded.
            if (isNewPhoto == null) {
                pic = BitmapIo.load(AppPaths.tempDir + AppPaths.getStartImageName());
            } else {
                pic = BitmapIo.load(AppPaths.filesDir + photoName + "_o.jpg");
            }

            Bitmap framedBitmap = Bitmap.createBitmap(dstWidth, dstHeight, pic.getConfig());
			Canvas framedCanvas = new Canvas(framedBitmap);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            // The photo is drawn unscaled at the origin, so a source larger than the destination
            // is cropped on the right and bottom.
            framedCanvas.drawBitmap(pic, 0.0F, 0.0F, paint);

            Bitmap stacheBitmap = applyStache(pic, context,dstWidth, dstHeight, framedCanvas, framedBitmap);
			
			// Recycled only after applyStache, which still samples its pixels.
			pic.recycle();
			
            saveResults(context, dstWidth, dstHeight, framedBitmap, stacheBitmap);
        }
        catch (ExternalStorageReaderException e) {
        }
    }
}
