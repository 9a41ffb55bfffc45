/*
 * Runs the profile, statistics and edit-profile screens in Robolectric against BackendServer, and
 * checks what they show, share and send. Before each test, Joda's clock is pinned to noon on 3
 * January 2027, Pat logs in, and two finished local sessions are recorded through Pat's API
 * client. After each test, the clock follows the system again. Small helpers run the main looper's
 * due work, read a view's text, switch a statistics period, check a shared JPEG, write a rotated
 * photo and answer the gallery pick. Two tests hold the backend's lock or set its down flag to
 * delay or fail its answers.
 */
package io.elteren.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.elteren.shutapp.activities.EditProfileActivity;
import io.elteren.shutapp.activities.MainActivity;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.service.ShutApp;
import io.elteren.shutapp.data.service.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class ProfileTest extends AppTestCase {

    /**
     * Pat's account, made fresh by each run of twoSessions; its api field is the client the tests
     * use to record sessions and read the user back from the server.
     */
    Account me;

    /**
     * Two finished sessions: one hour succeeded today, two minutes failed three days ago; today is
     * the app's, 3 January 2027 at noon.
     */
    @Before
    public void twoSessions() {
        // Only Joda's clock is pinned. System.currentTimeMillis, which BackendServer's clock
        // reads, keeps running, and the backend answers with each session's age in seconds rather
        // than a date.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2027, 1, 3, 12, 0).getMillis());
        me = loggedIn("Pat");
        AppTestCase.<ShutApp>call(cb -> me.api.shutappLocal(3600, 3600, 1, cb));
        // 3600 seconds is the hour ago and 3 * 86400 is three days ago; the returned ShutApp
        // answers are not used.
        AppTestCase.<ShutApp>call(cb -> me.api.shutappLocal(120, 3 * 86400, 0, cb));
    }

    @After
    public void realTime() {
        // DateTimeUtils holds the pinned time statically, so without this it would carry over into
        // later tests in the same process.
        DateTimeUtils.setCurrentMillisSystem();
    }

    static void settle() {
        // The paused main looper runs only tasks that are due, so this moves its clock half a
        // second forward and runs everything posted for that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String tab(Activity activity, int id) {
        // Clicks one period button and joins total count, success rate and best time with spaces,
        // for example "2 50% 60 MIN" for the week.
        click(activity.findViewById(id));
        settle();
        return text(activity, R.id.totalTimesValue) + " " + text(activity, R.id.successRateValue) + " " + text(activity, R.id.bestTimeValue);
    }

    /** Checks that the app asked the system chooser to send a JPEG. */
    static void sharedJpeg(Activity activity) throws Exception {
        // Takes the next start recorded on the application; if the share started nothing, this is
        // null and the next line fails.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream is expected as a file: URI whose path names the file; its first two bytes
        // must be 0xFF 0xD8, the JPEG start-of-image marker.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        byte[] head = new byte[2];
        try (InputStream in = new FileInputStream(file)) {
            assertEquals(2, in.read(head));
        }
        assertEquals((byte) 0xFF, head[0]);
        assertEquals((byte) 0xD8, head[1]);
    }

    @Test
    public void theProfilePageShowsTotalsRatesAndTabsAndSharesItsCard() throws Exception {
        // Ten minutes on 24 December and two hours a year ago, both succeeded: the periods count
        // calendar days back over the turn of the year.
        AppTestCase.<ShutApp>call(cb -> me.api.shutappLocal(600, 10 * 86400, 1, cb));
        AppTestCase.<ShutApp>call(cb -> me.api.shutappLocal(7200, 365 * 86400, 1, cb));
        MainActivity main = launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // The statistics page is item 1 of the pager; waiting for a total of 4 means all four
        // sessions have come back from the server before any count is read.
        waitFor("the statistics", () -> text(main, R.id.number).equals("4"));
        settle();
        assertEquals("Pat Tester", text(main, R.id.name));
        // 3 of the 4 sessions succeeded, giving 75%.
        assertEquals("75%", text(main, R.id.successFailRate));
        assertEquals("60", text(main, R.id.bestTimeNumber));
        // Counted back from the pinned noon, the last 24 hours hold only the hour-long success.
        // The week adds the failed two minutes of 31 December, 1 of 2. The month adds the ten
        // minutes of 24 December, 2 of 3 or 66.7%, shown truncated as 66%. The session of a year
        // ago falls outside all three.
        assertEquals("1 100% 60 MIN", tab(main, R.id.btn24Hrs));
        assertEquals("2 50% 60 MIN", tab(main, R.id.btnWeek));
        assertEquals("3 66% 60 MIN", tab(main, R.id.btnMonth));
        // The period clicked last stays marked as selected.
        assertTrue(main.findViewById(R.id.btnMonth).isSelected());

        click(main.findViewById(R.id.btnShare));
        sharedJpeg(main);
    }

    @Test
    public void answersThatComeAfterTheProfilePageIsGoneAreDropped() throws Exception {
        // Holding the backend's lock from creation until destruction keeps every API request the
        // page makes waiting, so the answers can arrive only after the activity is gone.
        synchronized (BackendServer.LOCK) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1);
            controller.pause().stop().destroy();
        }
        // Once the lock is released, ten rounds of half a second of looper time and 50 ms of real
        // time let the held answers reach their callbacks. The test has no assertion and fails
        // only if one of those callbacks throws.
        for (int i = 0; i < 10; i++) {
            settle();
            Thread.sleep(50);
        }
    }

    @Test
    public void theStatisticsPageListsTheSessionsAndASuccessfulOneOpensTheShareDialog() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        ListView list = (ListView) main.findViewById(R.id.list);
        // Item 2 of the pager is the session list; its two rows are the two sessions recorded by
        // twoSessions.
        waitFor("the sessions", () -> list.getAdapter() != null && list.getChildCount() == 2);
        // Rows come newest first: the hour recorded an hour ago, then the two minutes from three
        // days ago. An hour reads "01:00" with the unit HRS.
        assertEquals("01:00", ((TextView) list.getChildAt(0).findViewById(R.id.duration)).getText().toString());
        assertEquals("HRS", ((TextView) list.getChildAt(0).findViewById(R.id.min)).getText().toString());
        assertEquals("00:02", ((TextView) list.getChildAt(1).findViewById(R.id.duration)).getText().toString());

        // Tapping the failed session opens nothing, so no fragment is tagged "dialog".
        click(list.getChildAt(1).findViewById(R.id.container));
        settle();
        assertNull(main.getFragmentManager().findFragmentByTag("dialog"));

        click(list.getChildAt(0).findViewById(R.id.container));
        settle();
        View dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("dialog")).getView();
        // The hour-long session began an hour before the pinned noon, still on 3 January, so its
        // date equals today's in MM/dd/yy.
        assertEquals(new DateTime().toString("MM/dd/yy"), ((TextView) dialog.findViewById(R.id.dateValue)).getText().toString());
        assertEquals("1H 0MIN", ((TextView) dialog.findViewById(R.id.totalTimeValue)).getText().toString());
        // The dialog's own share button must end in the same JPEG chooser as the profile card.
        click(dialog.findViewById(R.id.btnShare));
        sharedJpeg(main);
    }

    /** Writes a 40 x 20 JPEG whose EXIF data turns it a quarter to the right. */
    static File photo(File jpeg) throws Exception {
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // The bitmap is blank; only its size and the JPEG format are checked later.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // Stored 40 wide by 20 tall; a reader that honours this tag sees the picture 20 wide by 40
        // tall.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file in place with the new tag.
        exif.saveAttributes();
        return jpeg;
    }

    /** The device's media store, as a camera's start asks it to scan the file it is to fill. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Every method name gets the same answer: the argument is read as a file path and
            // returned as a file: URI under EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // True tells Android the provider loaded. The overrides that follow are abstract in
            // ContentProvider and only return null or 0 here.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Picks the file from the gallery. */
    static void pick(EditProfileActivity edit, File file) {
        click(edit.findViewById(R.id.profilePicture));
        // Item 1 of the photo-source dialog leads to the gallery pick; the failure test below uses
        // item 0 for the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result is delivered as a gallery would deliver it: RESULT_OK with the chosen file's
        // URI as data.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void editingNamesPasswordAndPhotoReachesTheServerAndTheProfile() throws Exception {
        // The app-wide Profile instance, so it reflects what the edit screen saves and uploads.
        Profile profile = Profile.getInstance(app);
        EditProfileActivity edit = launch(EditProfileActivity.class, null);
        EditText first = (EditText) edit.findViewById(R.id.firstName);
        assertEquals("Pat", first.getText().toString());

        click(edit.findViewById(R.id.btnChangePassword));
        EditText password = (EditText) edit.findViewById(R.id.newPassword);
        EditText confirm = (EditText) edit.findViewById(R.id.confirmNewPassword);
        assertEquals(View.VISIBLE, password.getVisibility());
        // Each save here fails a different check in turn: first no new password, then no
        // confirmation, then "newer" against "other".
        click(edit.findViewById(R.id.btnSave));
        assertEquals("Please enter new password", password.getError().toString());
        password.setText("newer");
        settle();
        click(edit.findViewById(R.id.btnSave));
        assertEquals("Please confirm new password", confirm.getError().toString());
        confirm.setText("other");
        settle();
        click(edit.findViewById(R.id.btnSave));
        assertEquals("Passwords don't match", confirm.getError().toString());

        File jpeg = photo(new File(app.getCacheDir(), "picked.jpg"));
        String defaultAvatar = profile.getAvatarUrl();
        pick(edit, jpeg);
        // The upload counts as done once the profile's avatar URL differs from the default it held
        // before.
        waitFor("the uploaded photo", () -> !profile.getAvatarUrl().equals(defaultAvatar));
        Bitmap uploaded;
        // The avatar is fetched over real HTTP from BackendServer, which serves stored uploads
        // under /avatars/.
        try (InputStream in = new URL(profile.getAvatarUrl()).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        // The 40 x 20 file comes back 10 x 20. It is taller than wide, so the EXIF quarter turn
        // was applied, and it is half the upright 20 x 40 size.
        assertEquals(10, uploaded.getWidth());
        assertEquals(20, uploaded.getHeight());

        click(edit.findViewById(R.id.removePhoto));
        // Removing the photo must bring back exactly the URL the profile started with.
        waitFor("the default photo", () -> profile.getAvatarUrl().equals(defaultAvatar));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.image).getVisibility());

        // With the confirmation now matching, the empty first name is the only check left to fail.
        confirm.setText("newer");
        first.setText("");
        settle();
        click(edit.findViewById(R.id.btnSave));
        assertEquals("Please enter first name", first.getError().toString());
        first.setText("Quinn");
        settle();
        click(edit.findViewById(R.id.btnSave));
        // The screen finishes after a successful save; the server is then read back directly.
        waitFor("the saved names", edit::isFinishing);
        User user = call(me.api::getUser);
        assertEquals("Quinn", user.getFirstname());
        assertEquals("Quinn", profile.getFirstName());
        assertEquals(defaultAvatar, user.getAvatarUrl());
        // A fresh login with the SHA-512 hex digest of "newer" succeeds. BackendServer compares
        // the password strings as sent, so the app stored the new password in that hashed form.
        assertNotEquals(null, AppTestCase.<io.elteren.shutapp.data.service.Login>call(cb -> client("").loginWithUsername("password", me.email,
                com.google.common.hash.Hashing.sha512().hashString("newer", com.google.common.base.Charsets.UTF_8).toString(), "123", "456", cb)));
    }

    @Test
    public void editProfileTellsOfWhatFailsAndKeepsTheCameraPhotoWhenItIsRecreated() throws Exception {
        Profile profile = Profile.getInstance(app);
        String defaultAvatar = profile.getAvatarUrl();
        EditProfileActivity edit = launch(EditProfileActivity.class, null);
        // The controller is kept so that the screen can be recreated later in this test.
        ActivityController<?> controller = controllers.get(0);
        File notes = new File(app.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "no picture".getBytes());
        // A text file offered as the picked picture must be refused with a toast.
        pick(edit, notes);
        assertTrue(ShadowToast.showedToast("Could not use this picture"));

        // With every backend answer a 503, the password change and the name save each report their
        // own failure, and the screen stays open.
        BackendServer.down = true;
        click(edit.findViewById(R.id.btnChangePassword));
        ((EditText) edit.findViewById(R.id.newPassword)).setText("newer");
        ((EditText) edit.findViewById(R.id.confirmNewPassword)).setText("newer");
        settle();
        click(edit.findViewById(R.id.btnSave));
        waitFor("the failures", () -> ShadowToast.showedToast("Could not change your password") && ShadowToast.showedToast("Could not save your name"));
        assertFalse(edit.isFinishing());
        // The photo is valid now, so only its upload fails, and the progress wheel must be hidden
        // again afterwards.
        pick(edit, photo(new File(app.getCacheDir(), "picked.jpg")));
        waitFor("the failed upload", () -> ShadowToast.showedToast("Could not upload your photo"));
        assertEquals(View.GONE, edit.findViewById(R.id.progress_wheel).getVisibility());
        // The flag is static, so it must be cleared before the camera step, which needs a working
        // upload, and before later tests.
        BackendServer.down = false;

        // Registers MediaStoreStandIn under the media store's authority, so the camera start finds
        // a provider to call.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        click(edit.findViewById(R.id.profilePicture));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Item 0 starts the camera; the file the camera should fill is named by the intent's
        // EXTRA_OUTPUT.
        Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The picture is written to that file before any result comes back.
        photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The activity is recreated before the result arrives, and the result carries null data.
        // Only the output location, kept across the new instance, can then lead to the photo.
        controller.recreate();
        shadowOf((Activity) controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("the camera photo", () -> !profile.getAvatarUrl().equals(defaultAvatar));
    }
}
