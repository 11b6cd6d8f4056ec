/*
 * Shows the photo with its mustache overlay and lets the user share, save, delete or change the
 * mustache, or swap between the rendered and original image by shaking. onCreate builds the
 * overlay view, registers this activity as click listener on the buttons and starts up to three
 * timers. Those timers (intro menus, finger hint, shake cooldown) write back into this activity's
 * package-visible fields, as does MenuToggleTask. Button actions and back navigation are ignored
 * while the overlay is rendering or saving or a mustache change is in progress. Every share path
 * goes through getShareFile, and leaving the screen may route through an ad screen instead of
 * home.
 */
package com.bravebex.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.bravebex.boothcore.activities.AdsActivity;
import com.bravebex.boothcore.exceptions.ExternalStorageReaderException;
import com.bravebex.boothcore.exceptions.ExternalStorageWriterException;
import com.bravebex.boothcore.utils.AdConfig;
import com.bravebex.boothcore.utils.AdDatabase;
import com.bravebex.boothcore.utils.Analytics;
import com.bravebex.boothcore.utils.BitmapIo;
import com.bravebex.boothcore.utils.BitmapScaler;
import com.bravebex.boothcore.utils.EventTracker;
import com.bravebex.boothcore.views.AdsContainer;
import com.bravebex.boothstache.R;
import com.bravebex.mustache.AppPaths;
import com.bravebex.mustache.FaceOverlayView;

import java.io.File;
import java.util.ArrayList;

/**
 * Result - Écran de résultat de l'application
 */
public class mResultActivity extends Activity implements View.OnClickListener, SensorEventListener {
    /**
     * onClick tells these buttons apart by comparing view ids.
     */
    private Button restartButton, facebookButton, twitterButton, mailButton, shareButton, saveButton, deleteButton;
    RelativeLayout menuTop, menuTopPub;
    FaceOverlayView stacheView;
    TableLayout menuBottom;
    /**
     * Each animation is loaded once in onCreate and shared with the timers and MenuToggleTask, so
     * one instance may be started on more than one view.
     */
    Animation stacheButtonOutAnimation, stacheButtonInAnimation, stacheMenuShowAnimation, stacheButtonShowAnimation, stacheButtonHideAnimation, stacheHideAnimation, menuBottomSlideDownAnimation, menuBottomSlideUpAnimation, menuTopSlideDownAnimation, menuTopSlideUpAnimation;
    /**
     * menuHidden is true while the menus are off screen and the next toggle should bring them in.
     * introFinished and menuShown record which path showed them first. shakeReady stays false
     * until a ShakeCooldownTimer finishes.
     */
    boolean stacheChanging = false, stacheMenuShown = false, menuHidden = true, menuShown = false, introFinished = false, shakeReady = false;
    LinearLayout stacheMenu;
    ImageView stacheButton;
    View finger;
    /**
     * Read from the nbTransform preference. A value of 1 makes the finger-hint timer open the
     * mustache picker.
     */
    int savedTransformCount;
    /**
     * Read from the stacheMove preference. While it is false, a finger hint over the mustache may
     * be shown.
     */
    public boolean stacheMoved;
    FingerHintTimer fingerHintTimer;
    IntroTimer introTimer;
    private ShakeCooldownTimer shakeCooldownTimer;
    /**
     * Comes from Analytics and is the prefix of the _r, _o and _s JPEG files under
     * AppPaths.filesDir.
     */
    String photoName;
    AdsContainer adContainer;
    /**
     * These three arrays are parallel: the button at index i selects mustacheIndex i + 1 and uses
     * the on or off drawable at the same index, so all three must keep the same length and order.
     */
    public static final int[] stacheButtonIds = new int[]{R.id.stache1,
            R.id.stache2, R.id.stache3, R.id.stache4, R.id.stache5,
            R.id.stache6, R.id.stache7};
    public static final int[] stacheOnDrawables = new int[]{
            R.drawable.result_bt_mustache_1_on,
            R.drawable.result_bt_mustache_2_on,
            R.drawable.result_bt_mustache_3_on,
            R.drawable.result_bt_mustache_4_on,
            R.drawable.result_bt_mustache_5_on,
            R.drawable.result_bt_mustache_6_on,
            R.drawable.result_bt_mustache_7_on};
    public static final int[] stacheOffDrawables = new int[]{
            R.drawable.result_bt_mustache_1_off,
            R.drawable.result_bt_mustache_2_off,
            R.drawable.result_bt_mustache_3_off,
            R.drawable.result_bt_mustache_4_off,
            R.drawable.result_bt_mustache_5_off,
            R.drawable.result_bt_mustache_6_off,
            R.drawable.result_bt_mustache_7_off};
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Shake filter state carried between readings; shakeForce is a decaying sum of changes in
     * acceleration magnitude.
     */
    private float shakeForce;
    private float previousAcceleration;
    private float currentAcceleration;
    private UiLifecycleHelper uiHelper;
    /**
     * While true, accelerometer readings are ignored entirely.
     */
    private boolean sensorLocked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook helper receives each lifecycle call below (onResume, onPause,
        // onActivityResult, onSaveInstanceState, onDestroy), which it needs in order to follow the
        // pending share dialog.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.result_activity);

        // init shake
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // fetch parameters
        savedTransformCount = getSharedPreferences(AppPaths.getSettingsPrefsName(), Context.MODE_PRIVATE).getInt("nbTransform", 0);
        stacheMoved = getSharedPreferences(AppPaths.getSettingsPrefsName(), Context.MODE_PRIVATE).getBoolean("stacheMove", false);

        menuTop = (RelativeLayout) findViewById(R.id.menuTop);
        menuTopPub = (RelativeLayout) findViewById(R.id.menuTopPub);
        adContainer = (AdsContainer) findViewById(R.id.ad);
        menuBottom = (TableLayout) findViewById(R.id.menuBottom);
        photoName = Analytics.getInstance(getApplicationContext()).getPhotoName();
        // The overlay is built from photoName, so the name must be fetched first.
        stacheView = new FaceOverlayView(this, null, photoName);
        // A photo whose files cannot be read leaves nothing to show, so the screen closes.
        if (stacheView.mustache == null) {
            finish();
            return;
        }
        // The screen size is handed to the overlay before the overlay is added to the layout.
        Display display = getWindowManager().getDefaultDisplay();
        stacheView.setScreenWidth(display.getWidth());
        stacheView.setScreenHeight(display.getHeight());

        // On ajoute le view contenant les moustaches
        ((RelativeLayout) findViewById(R.id.mainView)).addView(stacheView, 0);

        // event listeners
        menuTop.setOnClickListener(this);
        menuBottom.setOnClickListener(this);
        restartButton = (Button) findViewById(R.id.restartButton);
        restartButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(this);
        facebookButton = (Button) findViewById(R.id.facebookButton);
        facebookButton.setOnClickListener(this);
        twitterButton = (Button) findViewById(R.id.twitterButton);
        twitterButton.setOnClickListener(this);
        mailButton = (Button) findViewById(R.id.mailButton);
        mailButton.setOnClickListener(this);
        shareButton = (Button) findViewById(R.id.shareButton);
        shareButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this);
        stacheButton = (ImageView) findViewById(R.id.stacheButton);
        // Must run after stacheView exists, because it reads the overlay's mustacheIndex to pick
        // each button's drawable.
        updateStacheButtons();
        stacheButton.setOnClickListener(this);
        stacheMenu = (LinearLayout) findViewById(R.id.stacheMenu);

        menuBottomSlideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_bottom_slide_down);
        menuBottomSlideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_bottom_slide_up);
        menuTopSlideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_top_slide_down);
        menuTopSlideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_top_slide_up);
        stacheButtonOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        stacheButtonInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        stacheMenuShowAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        stacheMenuShowAnimation.setAnimationListener(new ResultFadeOutListener(this));
        stacheButtonHideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        stacheButtonHideAnimation.setAnimationListener(new HideViewAnimationListener(this));

        stacheButtonShowAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);

        stacheHideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        stacheHideAnimation.setAnimationListener(new ResetAndHideListener(this));

        // stache selection buttons
        for (int i = 0; i < stacheButtonIds.length; i++) {
            findViewById(stacheButtonIds[i]).setOnClickListener(this);
        }

        finger = findViewById(R.id.finger);
        // The menus appear after 3 s unless a tap shows them first. The 1000 ms interval only
        // drives onTick, which is empty.
        introTimer = new IntroTimer(this, 3000, 1000);
        introTimer.start();
        // With a count of 1 the picker hint fires after 6 s. With an unmoved mustache the finger
        // hint fires after 4 s. Otherwise no hint timer is created and fingerHintTimer stays null.
        if (savedTransformCount == 1) {
            fingerHintTimer = new FingerHintTimer(this, 6000, 1000);
            fingerHintTimer.start();
        } else {
            if (!stacheMoved) {
                fingerHintTimer = new FingerHintTimer(this, 4000, 1000);
                fingerHintTimer.start();
            }
        }

        // shake is enabled once this cooldown ends
        shakeCooldownTimer = new ShakeCooldownTimer(this, 1000, 1000);
        shakeCooldownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // The accelerometer is listened to only while the screen is resumed and is released in
        // onPause.
        sensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results back to the Facebook helper, so that a returning share dialog reports
        // through FacebookDialogCallback.
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialogCallback(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent e) {
        Log.d("BoothStache", "onKeyDown !!");
        if (code == KeyEvent.KEYCODE_BACK) {
            sensorLocked = false;
            onBackPressed();
            // Handled here, so the key's release does not call onBackPressed a second time.
            return true;
        }
        return super.onKeyDown(code, e);
    }

    public void onBackPressed() {
        // Leaving is refused while a render, save or mustache change is pending, so the press then
        // does nothing.
        if (!stacheView.renderRequested && !stacheView.saveRequested && !stacheChanging) {
            Analytics.getInstance(getApplicationContext()).onResultClosed();

            Intent i = null;
            // In ad mode 1 the next ad's type, in column 7, picks the route. An interstitial
            // passes column 0 to markAdShown, flags Analytics to show it and still goes home. A
            // full-screen banner opens AdsActivity instead of home. Any other mode or type goes
            // straight home.
            switch (AdConfig.getAdMode(getApplicationContext())) {
                case 1: {
                    AdDatabase db = new AdDatabase(getApplicationContext());
                    Cursor adInfo = db.getNextAd();

                    String adType = adInfo.getString(7);
                    if (adType.compareTo("admob-interstitial") == 0) {
                        db.markAdShown(adInfo.getString(0));

                        Analytics.getInstance(getApplicationContext()).setShowInterstitial(true);
                    } else if (adType.compareTo("fullscreen-ban") == 0) {
                        i = new Intent(this, AdsActivity.class);
                    }
                    adInfo.close();
                    db.close();
                }
                break;
            }

            // If the home activity is already in the task, CLEAR_TOP finishes the activities above
            // it rather than stacking a new copy.
            if (i == null) {
                i = new Intent(this, mHomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            startActivity(i);
            finish();
        }
    }

    public void onClick(View aView) {
        // The whole handler is skipped while work is pending. Each check is a separate if, so the
        // view id is compared with every button and at most one matches.
        if (!stacheView.renderRequested && !stacheView.saveRequested && !stacheChanging) {
            if (aView.getId() == restartButton.getId()) {
                EventTracker.trackEvent("result", "button_pressed", "restart");
                onBackPressed();
            }

            if (aView.getId() == deleteButton.getId()) {
                EventTracker.trackEvent("result", "button_pressed", "delete");
                showDeleteDialog();
            }

            if (aView.getId() == facebookButton.getId()) {
                EventTracker.trackEvent("result", "button_pressed",
                        "facebook");
                // Without a Facebook app able to share photos, a dialog offers to go back or
                // download the app. With one, the share file is loaded as a Bitmap and passed to
                // the native photo share dialog, whose pending call the helper tracks.
                if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.PHOTOS)) {
                    try {
                        File shareFile = getShareFile();
                        // A null file means getShareFile has already shown the error toast.
                        if (shareFile == null) return;
                        ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
                        Bitmap img = BitmapIo.load(shareFile.getPath());
                        photos.add(img);
                        FacebookDialog dialog = new FacebookDialog.PhotoShareDialogBuilder(this).addPhotos(photos).build();
                        uiHelper.trackPendingDialogCall(dialog.present());
                        EventTracker.trackEvent("facebook", "share", "application open");
                    } catch (ExternalStorageReaderException e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.share_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.facebook_notice))
                            .setCancelable(false)
                            .setPositiveButton("Back", new CancelShareClickListener(this))
                            .setNegativeButton("Download Facebook", new FacebookDownloadClickListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();

                    EventTracker.trackEvent("facebook", "share", "no application");
                }
            }

            if (aView.getId() == twitterButton.getId()) {
                EventTracker.trackEvent("result", "button_pressed",
                        "twitter");
                // The file is prepared before the Twitter activity is tried, so a storage error
                // ends here with the share-error toast rather than the download dialog.
                File shareFile = getShareFile();
                if (shareFile == null) return;
                try {
                    // The Twitter post activity is started by explicit class name. If that start
                    // throws, for example because the app is not installed, a dialog offers to go
                    // back or download Twitter.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setClassName("com.twitter.android",
                            "com.twitter.android.PostActivity");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.twitter_app) + " ");
                    intent.putExtra(Intent.EXTRA_STREAM,
                            Uri.fromFile(shareFile));
                    startActivity(intent);
                } catch (Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.twitter_notice))
                            .setCancelable(false)
                            .setPositiveButton("Back", new TwitterDialogCancelListener(this))
                            .setNegativeButton("Download Twitter",
                                    new TwitterDownloadClickListener(this));
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            if (aView.getId() == mailButton.getId()) {
                EventTracker.trackEvent("result", "button_pressed",
                        "email");

                // Email and generic share build the same chooser intent and differ only in MIME
                // type and chooser title.
                shareWithChooser("text/html", "Email:");
            }

            if (aView.getId() == shareButton.getId()) {
                shareWithChooser("image/jpeg", "Share:");
                EventTracker.trackEvent("result", "button_pressed",
                        "share");
            }

            if (aView.getId() == saveButton.getId()) {
                EventTracker.trackEvent("result", "button_pressed",
                        "save");
                showSaveDialog();
            }

            // LES STACHES
            if (aView.getId() == stacheButton.getId()) {
                ((View) stacheButton.getParent()).startAnimation(stacheButtonOutAnimation);
                stacheMenu.setVisibility(View.VISIBLE);
                stacheMenu.startAnimation(stacheMenuShowAnimation);

                EventTracker.trackEvent("result", "button_pressed",
                        "stache");
            }

            // A tap on a mustache button other than the current one starts a change. For example,
            // tapping stache3 (i = 2) while mustacheIndex is 1 sets it to 3, saves the face info
            // and writes nomStache "mustache3" into the activity's own intent.
            for (int i = 0; i < stacheButtonIds.length; i++) {
                // The button of the mustache already shown is skipped, so tapping it again does
                // nothing.
                if (stacheView.mustacheIndex != i + 1) {
                    ImageButton currentButton = (ImageButton) findViewById(stacheButtonIds[i]);
                    if (currentButton.getId() == aView.getId()) {
                        // Set before the work starts, so onClick and onBackPressed ignore input
                        // while StacheChangeTask runs.
                        stacheChanging = true;
                        stacheView.mustacheIndex = i + 1;
                        stacheView.saveFaceInfo();
                        Intent intent = getIntent();
                        intent.putExtra("nomPhoto", "" + photoName);
                        intent.putExtra("nomStache",
                                "mustache" + stacheView.mustacheIndex);
                        intent.putExtra("isNew", "OUI");
                        new StacheChangeTask(this, currentButton).execute();
                        EventTracker.trackEvent("result", "button_pressed",
                                "stache" + stacheView.mustacheIndex);
                    }
                }
            }
        }
    }

    /**
     * Sends one ACTION_SEND intent carrying the subject, HTML-formatted body text and the share
     * file as a file Uri, and lets the user pick the target app. Nothing is sent if no share file
     * can be produced.
     */
    private void shareWithChooser(String type, String prompt) {
        File shareFile = getShareFile();
        if (shareFile == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        intent.putExtra(Intent.EXTRA_TEXT,
                Html.fromHtml(getString(R.string.email_body)));
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
        startActivity(Intent.createChooser(intent, prompt));
    }

    /**
     * Returns the file to share for the current image mode: the rendered _r or the original _o
     * JPEG. When the rendered file is taller than 600 px, it returns a copy scaled to 600 px high
     * and saved as _s at quality 70 instead. The height test always reads the _r file. On a
     * storage read or write error, the user is told and null is returned.
     */
    private File getShareFile() {
        File file = null;
        try {
            if (BitmapIo.readSize(AppPaths.filesDir + photoName + "_r.jpg").height > 600) {
                Bitmap img;
                if (Analytics.getInstance(getApplicationContext()).getImageMode().equals("rendered"))
                    img = BitmapIo.load(AppPaths.filesDir + photoName + "_r.jpg");
                else
                    img = BitmapIo.load(AppPaths.filesDir + photoName + "_o.jpg");

                // The width keeps the aspect ratio with integer math: a 1200 x 1600 image becomes
                // 450 x 600.
                img = BitmapScaler.scale(img, ((img.getWidth() * 600) / img.getHeight()), 600);
                BitmapIo.save(img, AppPaths.filesDir, photoName + "_s.jpg", Bitmap.CompressFormat.JPEG, 70);
                file = new File(AppPaths.filesDir + photoName + "_s.jpg");
            } else {
                if (Analytics.getInstance(getApplicationContext()).getImageMode().equals("rendered"))
                    file = new File(AppPaths.filesDir + photoName + "_r.jpg");
                else
                    file = new File(AppPaths.filesDir + photoName + "_o.jpg");
            }
        } catch (ExternalStorageReaderException e1) {
        } catch (ExternalStorageWriterException e2) {
        }
        // Either storage exception leaves file null and so ends at this single toast.
        if (file == null) Toast.makeText(this, R.string.share_error, Toast.LENGTH_SHORT).show();
        return file;
    }


    /**
     * "yes" goes to DeleteFilesClickListener and "no" only dismisses. setCancelable(false) keeps
     * the back key from closing the dialog without an answer.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_message))
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes), new DeleteFilesClickListener(this))
                .setNegativeButton(getString(android.R.string.no), new DeleteDialogCancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * May be called from any thread, since the toggle itself runs on the UI thread through
     * MenuToggleTask.
     */
    public void toggleMenuVisibility() {
        runOnUiThread(new MenuToggleTask(this));
    }

    /**
     * Built like the delete dialog: "yes" goes to SaveAndShareListener and "no" to
     * DismissDialogListener.
     */
    public void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.save_message))
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes), new SaveAndShareListener(this))
                .setNegativeButton(getString(android.R.string.no), new DismissDialogListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Highlights the button of the current mustache. With mustacheIndex 3, the button at index 2
     * gets its on drawable and the other six get their off drawables.
     */
    public void updateStacheButtons() {
        for (int i = 0; i < stacheButtonIds.length; i++) {
            ImageButton currentButton = (ImageButton) findViewById(stacheButtonIds[i]);
            if (stacheView.mustacheIndex == i + 1) {
                currentButton.setBackgroundResource(stacheOnDrawables[i]);
            } else {
                currentButton.setBackgroundResource(stacheOffDrawables[i]);
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Detects a shake from accelerometer readings and swaps the stored image mode between
     * "rendered" and "original", which getShareFile then uses to pick the file.
     */
    public void onSensorChanged(SensorEvent event) {
        if (!sensorLocked) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            previousAcceleration = currentAcceleration;
            // The magnitude of the acceleration vector stays near gravity at rest, so only its
            // changes between readings matter.
            currentAcceleration = (float) Math.sqrt(x * x + y * y + z
                    * z);

            // The filter decays the previous sum by 0.9 and adds the latest change. A jump from
            // 9.8 to 19 adds about 9.2 and, from a sum of 0, passes the threshold of 8 at once,
            // while steady readings let the sum fade toward 0.
            shakeForce = (0.9f * shakeForce)
                    + (currentAcceleration - previousAcceleration);

            // Taking the absolute value lets a sharp drop count as well as a sharp rise.
            if ((Math.abs(shakeForce) > 8) && shakeReady) {
                if (Analytics.getInstance(getApplicationContext()).getImageMode().equals("rendered")) {
                    Analytics.getInstance(getApplicationContext()).setImageMode("original");
                } else {
                    Analytics.getInstance(getApplicationContext()).setImageMode("rendered");
                }
                // Clearing shakeReady and starting a fresh 1 s cooldown allows at most one swap
                // until that timer finishes.
                shakeReady = false;
                shakeCooldownTimer = new ShakeCooldownTimer(this, 1000, 1000);
                shakeCooldownTimer.start();
            }
        }
    }
}
