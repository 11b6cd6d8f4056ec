/*
 * Subclasses supply the layout through four abstract hooks that give left margins and heights;
 * onCreate places the title section and two buttons with them on rows of the screen. onClick
 * starts the camera or a gallery picker for a result. onActivityResult letterboxes the returned
 * photo, writes it under AppPaths.tempDir and opens mPlaceMarkersActivity, which reads that file
 * back.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.bravebex.app.activities.mPlaceMarkersActivity;
import com.bravebex.boothcore.utils.BitmapIo;
import com.bravebex.boothcore.utils.BitmapScaler;
import com.bravebex.boothstache.R;
import com.bravebex.mustache.AppPaths;

import java.io.File;
import java.io.InputStream;

/**
 * Lets the user take a photo with the camera or pick one from the gallery. The photo, fitted to
 * the screen, becomes the start image that the markers screen and the renderer read.
 */
public abstract class InputChoiceActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes by which onActivityResult tells the sources apart; any code other than
     * CAMERA_REQUEST is treated as a gallery pick.
     */
    static final int CAMERA_REQUEST = 1;
    static final int GALLERY_REQUEST = 2;

    /**
     * Kept so onClick can tell the two buttons apart; any other clicked view counts as the gallery
     * button.
     */
    private View cameraButton;

    /**
     * Called from onCreate with middle (half the screen width), the button width and, for the
     * section, its width; each result becomes a left margin.
     */
    protected abstract int getCenteredSectionX(float width, int returnRatio, int centralSectionWidth);

    protected abstract int getCenteredX(float width, int returnRatio);

    /**
     * Given one row, a 24th of the screen height, these return the section's and each button's
     * height in pixels.
     */
    protected abstract int getScaledHeightLarge(int height);

    protected abstract int getScaledHeight(int height);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_choice_activity);

        // The screen is cut in rows of a 24th of its height; the title section and both buttons
        // are centred on the screen's middle.
        Display display = getWindowManager().getDefaultDisplay();
        // On a 480 x 800 screen: middle 240.0, row 33 (800 / 24, truncated), section 360 px wide,
        // buttons 240 px wide; the section then starts at y = 99 and the buttons at 363 and 528.
        float middle = display.getWidth() / 2.0F;
        int row = display.getHeight() / 24;
        int sectionWidth = display.getWidth() * 3 / 4;
        int buttonWidth = display.getWidth() / 2;

        place(findViewById(R.id.choiceSection), getCenteredSectionX(middle, buttonWidth, sectionWidth), 3 * row,
                sectionWidth, getScaledHeightLarge(row));
        cameraButton = findViewById(R.id.cameraButton);
        place(cameraButton, getCenteredX(middle, buttonWidth), 11 * row, buttonWidth, getScaledHeight(row));
        View galleryButton = findViewById(R.id.galleryButton);
        place(galleryButton, getCenteredX(middle, buttonWidth), 16 * row, buttonWidth, getScaledHeight(row));

        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
    }

    /**
     * Sets size and position through FrameLayout margins, counted from the parent's top-left
     * corner.
     */
    private static void place(View view, int x, int y, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        view.setLayoutParams(params);
    }

    public void onClick(View view) {
        if (view == cameraButton) {
            // The camera writes its photo straight into the temp folder.
            new File(AppPaths.tempDir).mkdirs();
            // onActivityResult rebuilds the same path to read the photo, since with EXTRA_OUTPUT
            // the camera writes the file instead of returning the image in data.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppPaths.tempDir + AppPaths.getCameraImageName())));
            startActivityForResult(intent, CAMERA_REQUEST);
        } else {
            // Any app that can pick an image answers ACTION_GET_CONTENT; its result carries a
            // content URI in data.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_REQUEST);
        }
    }

    /**
     * A returned photo is fitted into a black screen-sized image, saved as the start image, and
     * the markers screen opens. A cancel, or a photo that cannot be read, leaves this screen as it
     * is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            Bitmap photo;
            if (requestCode == CAMERA_REQUEST) {
                photo = BitmapIo.load(AppPaths.tempDir + AppPaths.getCameraImageName());
            } else {
                // The gallery result is read through the content resolver because its URI need not
                // be a file path. decodeStream gives null for data that is not an image, and the
                // photo.getWidth() call below then throws into the catch.
                InputStream input = getContentResolver().openInputStream(data.getData());
                photo = BitmapFactory.decodeStream(input);
                input.close();
            }

            Display display = getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // The smaller ratio makes the whole photo fit. A 1600 x 1200 photo on a 480 x 800
            // screen gives scale = min(0.3, 0.667) = 0.3, fitted to 480 x 360 and drawn at (0,
            // 220), leaving black bands of 220 px above and below.
            float scale = Math.min((float) width / photo.getWidth(), (float) height / photo.getHeight());
            int fittedWidth = Math.round(photo.getWidth() * scale);
            int fittedHeight = Math.round(photo.getHeight() * scale);

            Bitmap start = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(start);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(BitmapScaler.scale(photo, fittedWidth, fittedHeight),
                    (width - fittedWidth) / 2, (height - fittedHeight) / 2, null);
            // The full-size photo is no longer needed once it is drawn into start.
            photo.recycle();

            // PNG at quality 100 is lossless, so the markers screen and renderer see exactly the
            // pixels drawn here. A write failure throws into the catch, and the markers screen
            // then does not open.
            BitmapIo.save(start, AppPaths.tempDir, AppPaths.getStartImageName(), Bitmap.CompressFormat.PNG, 100);
            startActivity(new Intent(this, mPlaceMarkersActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
