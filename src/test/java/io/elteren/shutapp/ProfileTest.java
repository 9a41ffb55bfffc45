package io.elteren.shutapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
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
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileTest extends AppTestCase {

    Account me;

    /** Two finished sessions: one hour succeeded today, two minutes failed three days ago. */
    @Before
    public void twoSessions() {
        me = loggedIn("Pat");
        AppTestCase.<ShutApp>call(cb -> me.api.shutappLocal(3600, 3600, 1, cb));
        AppTestCase.<ShutApp>call(cb -> me.api.shutappLocal(120, 3 * 86400, 0, cb));
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String tab(Activity activity, int id) {
        click(activity.findViewById(id));
        settle();
        return text(activity, R.id.totalTimesValue) + " " + text(activity, R.id.successRateValue) + " " + text(activity, R.id.bestTimeValue);
    }

    /** Checks that the app asked the system chooser to send a JPEG. */
    static void sharedJpeg(Activity activity) throws Exception {
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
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
        MainActivity main = launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor("the statistics", () -> text(main, R.id.number).equals("2"));
        settle();
        assertEquals("Pat Tester", text(main, R.id.name));
        assertEquals("50%", text(main, R.id.successFailRate));
        assertEquals("60", text(main, R.id.bestTimeNumber));
        assertEquals("1 100% 60 MIN", tab(main, R.id.btn24Hrs));
        assertEquals("2 50% 60 MIN", tab(main, R.id.btnWeek));
        assertEquals("2 50% 60 MIN", tab(main, R.id.btnMonth));
        assertTrue(main.findViewById(R.id.btnMonth).isSelected());

        click(main.findViewById(R.id.btnShare));
        sharedJpeg(main);
    }

    @Test
    public void theStatisticsPageListsTheSessionsAndASuccessfulOneOpensTheShareDialog() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        ListView list = (ListView) main.findViewById(R.id.list);
        waitFor("the sessions", () -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals("01:00", ((TextView) list.getChildAt(0).findViewById(R.id.duration)).getText().toString());
        assertEquals("HRS", ((TextView) list.getChildAt(0).findViewById(R.id.min)).getText().toString());
        assertEquals("00:02", ((TextView) list.getChildAt(1).findViewById(R.id.duration)).getText().toString());

        click(list.getChildAt(1).findViewById(R.id.container));
        settle();
        assertNull(main.getFragmentManager().findFragmentByTag("dialog"));

        click(list.getChildAt(0).findViewById(R.id.container));
        settle();
        View dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("dialog")).getView();
        assertEquals(new DateTime().toString("MM/dd/yy"), ((TextView) dialog.findViewById(R.id.dateValue)).getText().toString());
        assertEquals("1H 0MIN", ((TextView) dialog.findViewById(R.id.totalTimeValue)).getText().toString());
        click(dialog.findViewById(R.id.btnShare));
        sharedJpeg(main);
    }

    @Test
    public void editingNamesPasswordAndPhotoReachesTheServerAndTheProfile() throws Exception {
        Profile profile = Profile.getInstance(app);
        EditProfileActivity edit = launch(EditProfileActivity.class, null);
        EditText first = (EditText) edit.findViewById(R.id.firstName);
        assertEquals("Pat", first.getText().toString());

        click(edit.findViewById(R.id.btnChangePassword));
        EditText password = (EditText) edit.findViewById(R.id.newPassword);
        EditText confirm = (EditText) edit.findViewById(R.id.confirmNewPassword);
        assertEquals(View.VISIBLE, password.getVisibility());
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

        File jpeg = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        String defaultAvatar = profile.getAvatarUrl();
        click(edit.findViewById(R.id.profilePicture));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        waitFor("the uploaded photo", () -> !profile.getAvatarUrl().equals(defaultAvatar));
        Bitmap uploaded;
        try (InputStream in = new URL(profile.getAvatarUrl()).openStream()) {
            uploaded = BitmapFactory.decodeStream(in);
        }
        assertEquals(10, uploaded.getWidth());
        assertEquals(20, uploaded.getHeight());

        click(edit.findViewById(R.id.removePhoto));
        waitFor("the default photo", () -> profile.getAvatarUrl().equals(defaultAvatar));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.image).getVisibility());

        confirm.setText("newer");
        first.setText("");
        settle();
        click(edit.findViewById(R.id.btnSave));
        assertEquals("Please enter first name", first.getError().toString());
        first.setText("Quinn");
        settle();
        click(edit.findViewById(R.id.btnSave));
        waitFor("the saved names", edit::isFinishing);
        User user = call(me.api::getUser);
        assertEquals("Quinn", user.getFirstname());
        assertEquals("Quinn", profile.getFirstName());
        assertEquals(defaultAvatar, user.getAvatarUrl());
        assertNotEquals(null, AppTestCase.<io.elteren.shutapp.data.service.Login>call(cb -> client("").loginWithUsername("password", me.email,
                com.google.common.hash.Hashing.sha512().hashString("newer", com.google.common.base.Charsets.UTF_8).toString(), "123", "456", cb)));
    }
}
