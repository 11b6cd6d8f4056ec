/*
 * Tests the result screen's actions: save, delete, email, share, Twitter, Facebook, leaving, and
 * the ad shown on leaving. Each test opens a freshly rendered photo under its own name, so their
 * files in AppPaths directories never collide. answer presses a dialog button and then idles the
 * main looper so the work that button posts runs before the checks. started consumes one started
 * intent per call, so consecutive calls see successive activities and then null. Dialog state is
 * reset after every test.
 */
package com.bravebex.mustache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.app.activities.mResultActivity;
import com.bravebex.boothcore.activities.AdsActivity;
import com.bravebex.boothcore.utils.AdDatabase;
import com.bravebex.boothcore.utils.Analytics;
import com.bravebex.boothcore.utils.BitmapIo;
import com.bravebex.boothstache.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResultActionsTest {
    /**
     * Replaced by each open call. One test opens two photos in turn and checks only the latest
     * screen.
     */
    mResultActivity activity;

    void open(String name) throws Exception {
        activity = Faces.openResult(name);
    }

    @After
    public void closeDialogs() {
        // Without the reset, getLatestAlertDialog would return an earlier test's dialog, and the
        // check at the end of sharingAnUnreadablePhotoSaysSo would fail.
        ShadowAlertDialog.reset();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void saveCopiesShownPhotoForGallery() throws Exception {
        open("5001");
        // The gallery copy's name is the photo name, the mustache name, and _r for the rendered
        // image.
        File rendered = new File(AppPaths.boothDir + "5001mustache1_r.jpg");
        click(R.id.saveButton);
        // Declining the save dialog must leave no copy behind.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(rendered.exists());

        click(R.id.saveButton);
        answer(AlertDialog.BUTTON_POSITIVE);
        // The copy has exactly the length of the rendered photo in filesDir, which shows its bytes
        // were copied rather than re-encoded.
        assertEquals(new File(AppPaths.filesDir + "5001_r.jpg").length(), rendered.length());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(rendered.getPath()));

        // In image mode "original", the save writes the _o copy instead of the _r one.
        Analytics.getInstance(activity).setImageMode("original");
        click(R.id.saveButton);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(AppPaths.boothDir + "5001mustache1_o.jpg").exists());
    }

    @Test
    public void deleteRemovesPhotoAndGoesHome() throws Exception {
        open("5002");
        // Both the rendered (_r) and original (_o) photos exist in the files directory and in the
        // thumbnails directory, and all four must go.
        String[] files = {AppPaths.filesDir + "5002_r.jpg", AppPaths.filesDir + "5002_o.jpg",
                AppPaths.thumbsDir + "5002_r.jpg", AppPaths.thumbsDir + "5002_o.jpg"};
        click(R.id.deleteButton);
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Declining the delete starts nothing.
        assertNull(started());
        click(R.id.deleteButton);
        answer(AlertDialog.BUTTON_POSITIVE);
        for (String file : files) {
            assertFalse(file, new File(file).exists());
        }
        assertEquals(mHomeActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emailAndShareSendThePhotoAtMost600High() throws Exception {
        open("5003");
        click(R.id.mailButton);
        // The started intent carries the email under EXTRA_INTENT, as a chooser does, so the
        // checks look inside it.
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", email.getType());
        assertEquals(activity.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(AppPaths.filesDir + "5003_r.jpg", ((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        Bitmap tall = Bitmap.createBitmap(300, 800, Bitmap.Config.ARGB_8888);
        // Replacing the rendered photo with a 300 x 800 image tests the size limit. Scaling 800
        // down to 600 is a factor of 0.75, giving a width of 300 * 0.75 = 225.
        BitmapIo.save(tall, AppPaths.filesDir, "5003_r.jpg", Bitmap.CompressFormat.JPEG, 70);
        click(R.id.shareButton);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        String shared = ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        // The shared file is a separate _s copy, so the _r photo keeps its size.
        assertEquals(AppPaths.filesDir + "5003_s.jpg", shared);
        assertEquals(600, BitmapIo.readSize(shared).height);
        assertEquals(225, BitmapIo.readSize(shared).width);
    }

    @Test
    public void twitterPostsOrOffersTheApp() throws Exception {
        open("5004");
        click(R.id.twitterButton);
        Intent tweet = started();
        // Twitter is addressed by component, and the photo travels under EXTRA_STREAM.
        assertEquals("com.twitter.android.PostActivity", tweet.getComponent().getClassName());
        assertEquals(AppPaths.filesDir + "5004_r.jpg", ((Uri) tweet.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // without the app, starting it throws
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.twitterButton);
        // Checking is turned off again so the market intent started after the dialog is recorded
        // instead of throwing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(activity.getString(R.string.twitter_notice), message());
        answer(AlertDialog.BUTTON_NEGATIVE);
        // The negative button of the notice opens the store page for the app.
        assertEquals("market://details?id=com.twitter.android", started().getDataString());
    }

    @Test
    public void facebookSharesThroughAppOrOffersIt() throws Exception {
        open("5005");
        click(R.id.facebookButton);
        // While the Facebook package is not installed, the button shows a notice instead of
        // sharing.
        assertEquals(activity.getString(R.string.facebook_notice), message());
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("market://details?id=com.facebook.katana", started().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once the package manager reports the package, the button shares through it.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        click(R.id.facebookButton);
        Intent share = started();
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals(1, share.getParcelableArrayListExtra("com.facebook.platform.extra.PHOTOS").size());
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent());
        // A successful result from the share is logged as "Success!" under the tag Activity. The
        // check reads the first entry for that tag.
        assertEquals("Success!", ShadowLog.getLogsForTag("Activity").get(0).msg);
    }

    @Test
    public void leaveGoesHomeUnlessBusy() throws Exception {
        open("5006");
        FaceOverlayView view = (FaceOverlayView) ((ViewGroup) activity.findViewById(R.id.mainView)).getChildAt(0);
        // No surface is created in this test, so the render flag that requestRender sets stays up.
        // Both restart and back must then start nothing.
        view.requestRender();
        click(R.id.restartButton);
        activity.onBackPressed();
        assertNull(started());

        // Clearing the flag by hand makes the screen idle, so restart can leave.
        view.renderRequested = false;
        click(R.id.restartButton);
        Intent home = started();
        assertEquals(mHomeActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP is masked out because the home intent may carry other flags too.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(activity.isFinishing());
        // Leaving clears the photo name held by Analytics.
        assertNull(Analytics.getInstance(activity).getPhotoName());

        // the back key leaves once, though both its press and its release reach the screen
        open("5009");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(mHomeActivity.class.getName(), started().getComponent().getClassName());
        // A second started() returning null proves the key pair caused a single start.
        assertNull(started());
    }

    @Test
    public void sharingAnUnreadablePhotoSaysSo() throws Exception {
        open("5010");
        // Deleting the rendered photo makes every share path fail to read it.
        new File(AppPaths.filesDir + "5010_r.jpg").delete();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Facebook is installed so that its button reaches the photo instead of stopping at the
        // install notice.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        for (int button : new int[]{R.id.mailButton, R.id.shareButton, R.id.twitterButton, R.id.facebookButton}) {
            click(button);
            assertNull(started());
            assertEquals(activity.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
            // The toast record is reset so each button's check sees only its own toast.
            ShadowToast.reset();
        }
        // and Twitter's path does not take the unreadable photo for a missing app
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adModeOneShowsTheNextAd() throws Exception {
        open("5007");
        // adMode 1 is stored in the settings preferences that the screen reads when it is left.
        activity.getSharedPreferences(AppPaths.getSettingsPrefsName(), 0).edit().putInt("adMode", 1).commit();
        AdDatabase ads = new AdDatabase(activity);
        ContentValues interstitial = new ContentValues();
        interstitial.put("type", "admob-interstitial");
        // The interstitial row is inserted without a shown count, and its id is kept for the
        // queries below. The banner row gets a shown count of 3.
        long id = ads.getWritableDatabase().insert("ads", null, interstitial);
        ContentValues banner = new ContentValues();
        banner.put("type", "fullscreen-ban");
        banner.put("shown", 3);
        ads.getWritableDatabase().insert("ads", null, banner);

        activity.onBackPressed();
        assertEquals(mHomeActivity.class.getName(), started().getComponent().getClassName());
        Cursor shown = ads.getReadableDatabase().rawQuery("SELECT shown FROM ads WHERE id = ?", new String[]{"" + id});
        shown.moveToFirst();
        // After a leave that went home, the interstitial's shown count ends at 1.
        assertEquals(1, shown.getInt(0));

        open("5008");
        // When the interstitial's shown count is raised to 9, leaving opens AdsActivity instead of
        // the home screen.
        ads.getWritableDatabase().execSQL("UPDATE ads SET shown = 9 WHERE id = ?", new Object[]{id});
        activity.onBackPressed();
        assertEquals(AdsActivity.class.getName(), started().getComponent().getClassName());
    }
}
