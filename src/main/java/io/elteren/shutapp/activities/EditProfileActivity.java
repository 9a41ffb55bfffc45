/*
 * Lets the user edit their first and last name, optionally their password, and their profile
 * photo, keeping the shared Profile in step with the server's replies. onCreate inflates the
 * layout, binds views, restores the pending camera file, has the app component inject apiClient
 * and profile, and only then fills the name fields and the photo from profile. A photo flows from
 * add, through the camera or gallery, into onActivityResult, which previews it, shrinks and
 * rotates it into a cache file, Base64-encodes it and uploads it. save validates and sends the
 * hashed password when the password fields are shown, then sends the name and may reset the avatar
 * before finishing.
 */
package io.elteren.shutapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;
import com.instabug.wrapper.support.activity.InstabugActivity;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;

import io.elteren.shutapp.App;
import io.elteren.shutapp.R;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.service.PostImage;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.service.ApiClient;
import io.elteren.shutapp.util.RoundedPinkTransform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends InstabugActivity, whose own members the Dagger members injector fills before this
 * class's fields.
 */
public class EditProfileActivity extends InstabugActivity {

    @InjectView(R.id.title)
    TextView mTitle;

    @InjectView(R.id.profilePicture)
    ImageView mProfilePicture;

    @InjectView(R.id.firstName)
    MaterialEditText mFirstName;

    @InjectView(R.id.lastName)
    MaterialEditText mLastName;

    @InjectView(R.id.image)
    ImageView mImage;

    @InjectView(R.id.profilePictureLayout)
    RelativeLayout mProfilePictureLayout;

    @InjectView(R.id.btnChangePassword)
    TextView mBtnChangePassword;

    @InjectView(R.id.newPassword)
    MaterialEditText mNewPassword;

    @InjectView(R.id.confirmNewPassword)
    MaterialEditText mConfirmNewPassword;

    @InjectView(R.id.btnSave)
    Button mBtnSave;

    @InjectView(R.id.progress_wheel)
    ProgressWheel mProgressWheel;

    /**
     * Null until the app component injects it in onCreate, so nothing that reads it may run before
     * that call.
     */
    @Inject
    ApiClient apiClient;

    /**
     * Shared profile state: the name and avatar URL in it are overwritten from the server's
     * replies in save, removePhoto and the upload callbacks.
     */
    @Inject
    Profile profile;

    /**
     * Kept in the saved instance state: the system may recreate the activity while the camera is
     * open.
     */
    private Uri outputFileUri;

    /**
     * One request code serves both the camera and the gallery; onActivityResult tells them apart
     * by the returned intent, not by this code.
     */
    final int PROFILE_PICTURE = 1;

    /**
     * Set by changePassword and never cleared here; it gates the password checks and request in
     * save.
     */
    boolean shouldChangePassword = false;

    /**
     * Holds the most recently encoded upload payload.
     */
    private String base64;

    private Tracker mTracker;

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics sees when the screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // Must follow setContentView, because view lookup needs the inflated layout.
        ButterKnife.inject(this);
        if (savedInstanceState != null) {
            // Restores the camera target so a capture survives the activity being recreated while
            // the camera app is in front.
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        }

        ((App) getApplication()).component().inject(this);

        App application = (App) getApplication();
        mTracker = application.getDefaultTracker();

        mTitle.setTypeface(App.fontRegular);
        mBtnSave.setTypeface(App.fontRegular);

        // Reads profile, so it has to come after the component injection above.
        showSavedPhoto();
        mFirstName.setText(profile.getFirstName());
        mLastName.setText(profile.getLastName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when no capture was started; getParcelable then returns null on restore.
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @OnClick(R.id.btnChangePassword)
    void changePassword() {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Profile")
                .setAction("Changed password")
                .build());
        // Hiding the button while showing both password fields means this runs at most once per
        // screen.
        mBtnChangePassword.setVisibility(View.GONE);
        mNewPassword.setVisibility(View.VISIBLE);
        mConfirmNewPassword.setVisibility(View.VISIBLE);
        shouldChangePassword = true;
    }

    @OnClick({R.id.image, R.id.profilePicture})
    void add() {
        // The dialog's item index picks the source: 0 opens the camera, 1 the gallery.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence[] items = {"Camera", "Gallery"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    //new folder for the Profile picture
                    File profilePic = new File(Environment
                            .getExternalStorageDirectory().getPath()
                            + "/ShutApp/ProfilePictures/");
                    // The folder has to exist before the camera app writes into it; the result of
                    // mkdirs is not checked.
                    profilePic.mkdirs();
                    // The file is named by the current time in milliseconds, so each capture
                    // writes to a new file.
                    File photo = new File(Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + "/ShutApp/ProfilePictures/"
                            + System.currentTimeMillis() + ".jpg");
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photo));
                    // Remembered because a camera result may come back with no intent, and
                    // onActivityResult then reads the photo from this URI.
                    outputFileUri = Uri.fromFile(photo);
                    startActivityForResult(cameraIntent, PROFILE_PICTURE);
                } else if (which == 1) {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setType("image/*");
                    startActivityForResult(intent, PROFILE_PICTURE);

                }
                dialog.dismiss();
            }
        });
        builder.show();
        // The event is sent as soon as the dialog opens, whether or not a picture is chosen later.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Profile")
                .setAction("Updated photo")
                .build());
    }

    @OnClick(R.id.removePhoto)
    void removePhoto() {
        // The server deletes the avatar and replies with the URL to use afterwards; on success
        // that URL goes into profile and the placeholder image replaces the picture layout, while
        // a failure leaves the screen unchanged.
        apiClient.deleteAvatar(new Callback<PostImage>() {
            @Override
            public void success(PostImage postImage, Response response) {
                profile.setAvatarUrl(postImage.getAvatarUrl());
                mImage.setVisibility(View.VISIBLE);
                mProfilePictureLayout.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @OnClick(R.id.btnSave)
    void save() {
        // Password handling runs only after changePassword revealed the fields.
        if (shouldChangePassword) {
            String newPassword = mNewPassword.getText().toString();
            String confirmNewPassword = mConfirmNewPassword.getText().toString();
            // Each failed check sets an error on its field and returns, so the name is not saved
            // either.
            if (TextUtils.isEmpty(newPassword)) {
                mNewPassword.setError("Please enter new password");
                return;
            }
            if (TextUtils.isEmpty(confirmNewPassword)) {
                mConfirmNewPassword.setError("Please confirm new password");
                return;
            }
            if (!newPassword.equals(confirmNewPassword)) {
                mConfirmNewPassword.setError("Passwords don't match");
                return;
            }

            // Given the returns above, all three conditions always hold when this is reached.
            if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmNewPassword) && newPassword.equals(confirmNewPassword)) {
                mProgressWheel.setVisibility(View.VISIBLE);
                // The password is sent as the lowercase hex of its SHA-512 digest over UTF-8
                // bytes, always 128 characters whatever the password's length.
                apiClient.changePassword(Hashing.sha512().hashString(newPassword, Charsets.UTF_8).toString(), new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        // The name request below is sent without waiting for this reply, so the
                        // two run side by side.
                        mProgressWheel.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mProgressWheel.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Could not change your password", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        String firstName = mFirstName.getText().toString();
        String lastName = mLastName.getText().toString();

        // Unlike the password checks, these do not return; both errors can show at once and the
        // request below is simply skipped.
        if (TextUtils.isEmpty(firstName)) {
            mFirstName.setError("Please enter first name");
        }

        if (TextUtils.isEmpty(lastName)) {
            mLastName.setError("Please enter last name");
        }

        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            mProgressWheel.setVisibility(View.VISIBLE);
            // The activity finishes only through this callback, once the name is saved and any
            // avatar reset is done.
            apiClient.updateUserName(firstName, lastName, new Callback<User>() {
                @Override
                public void success(User user, Response response) {
                    // The avatar shows the initials, so it is reset when an initial changes
                    boolean shouldRemovePhoto = false;
                    // Compares the first letter of each name the server returned with the start of
                    // the stored name, so it must run before the setters below overwrite them. For
                    // example, "Anna" to "Bea" resets the photo, while "Anna" to "Annie" keeps it.
                    if (!profile.getFirstName().startsWith(user.getFirstname().substring(0, 1)) || !profile.getLastName().startsWith(user.getLastname().substring(0, 1))) {
                        shouldRemovePhoto = true;
                    }
                    profile.setFirstName(user.getFirstname());
                    profile.setLastName(user.getLastname());
                    if (shouldRemovePhoto) {
                        // When the avatar reset fails, the screen stays open with the new name
                        // already saved in profile.
                        apiClient.deleteAvatar(new Callback<PostImage>() {
                            @Override
                            public void success(PostImage postImage, Response response) {
                                mProgressWheel.setVisibility(View.GONE);
                                profile.setAvatarUrl(postImage.getAvatarUrl());
                                mProfilePicture.setImageURI(Uri.parse(postImage.getAvatarUrl()));
                                finish();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                mProgressWheel.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), "Could not reset your photo", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        finish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mProgressWheel.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Could not save your name", Toast.LENGTH_LONG).show();
                }
            });
        }
        // Sent on every tap, including taps where validation stopped the requests.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Profile")
                .setAction("Saved profile")
                .build());
    }

    @OnClick(R.id.btnBack)
    void back() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Cancelled or failed picks are ignored and leave the screen as it was.
            if (resultCode == RESULT_OK) {
                if (requestCode == PROFILE_PICTURE) {
                    final boolean isCamera;
                    // The picture layout replaces the placeholder before decoding starts, so the
                    // preview appears while the upload runs.
                    mImage.setVisibility(View.GONE);
                    mProfilePictureLayout.setVisibility(View.VISIBLE);
                    // A camera given EXTRA_OUTPUT may return no intent, so null data counts as a
                    // camera result; a gallery pick returns an intent with no action and counts as
                    // a gallery result.
                    if (data == null) {
                        isCamera = true;
                    } else {
                        final String action = data.getAction();
                        if (action == null) {
                            isCamera = false;
                        } else {
                            isCamera = action
                                    .equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    }
                    Uri selectedImageUri;
                    if (isCamera) {
                        selectedImageUri = outputFileUri;
                    } else {
                        selectedImageUri = data.getData();
                    }
                    String selectedImagePath;
                    // For a content URI the file path is read from the DATA column; when the
                    // resolver returns no cursor, the URI's own path is used instead.
                    Cursor cursor = getContentResolver().query(
                            selectedImageUri, null, null, null, null);
                    if (cursor == null) {
                        selectedImagePath = selectedImageUri.getPath();
                    } else {
                        cursor.moveToFirst();
                        int idx = cursor.getColumnIndex(ImageColumns.DATA);
                        selectedImagePath = cursor.getString(idx);
                        cursor.close();
                    }
                    File image = new File(selectedImagePath);
                    mProfilePicture.setVisibility(View.VISIBLE);

                    // The preview loads the chosen URI directly, cropped to 500 by 500 with the
                    // rounded transform, independent of the file that is uploaded.
                    Picasso.with(this).load(selectedImageUri).centerCrop().transform(new RoundedPinkTransform(this, 250, 0, true)).resize(500, 500).into(mProfilePicture);

                    // With a factor of 2 the decoded image is half as wide and high, so a 4000 by
                    // 3000 photo is uploaded at 2000 by 1500 before rotation.
                    File scaledImage = downscaleBitmapAndRotate(2, image);
                    Options options = new BitmapFactory.Options();
                    // ARGB_8888 keeps full colour depth when the scaled file is decoded again.
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    Bitmap bitmap = BitmapFactory.decodeFile(scaledImage.getPath(),
                            options);

                    base64 = base64EncodeImage(bitmap);
                    mProgressWheel.setVisibility(View.VISIBLE);

                    // On success the server's avatar URL replaces the one in profile, so
                    // showSavedPhoto shows the new photo later.
                    apiClient.postAvatarBase64(base64, new Callback<PostImage>() {
                        @Override
                        public void success(PostImage postImage, Response response) {
                            profile.setAvatarUrl(postImage.getAvatarUrl());
                            mProgressWheel.setVisibility(View.GONE);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // The preview goes back to the photo that the server has.
                            mProgressWheel.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Could not upload your photo", Toast.LENGTH_LONG).show();
                            showSavedPhoto();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any failure in resolving, decoding or encoding ends up here, and no upload is sent;
            // the preview goes back to the photo that the server has.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Could not use this picture", Toast.LENGTH_LONG).show();
            showSavedPhoto();
        }
    }

    /**
     * Loads whatever avatar URL profile holds, with the same crop and transform as the preview; it
     * runs at start and again after an upload or decoding failure.
     */
    private void showSavedPhoto() {
        Picasso.with(this).load(profile.getAvatarUrl()).centerCrop().transform(new RoundedPinkTransform(this, 250, 0, true)).resize(500, 500).into(mProfilePicture);
    }

    /**
     * The bitmap is re-encoded as JPEG at quality 100 and then Base64 with DEFAULT flags, which
     * wraps lines; every 3 bytes become 4 characters, so a 300 KB JPEG becomes about 400 KB of
     * text.
     */
    private String base64EncodeImage(Bitmap bitmap) {
        Log.d("image", "image width:" + bitmap.getWidth() + "image height " + bitmap.getHeight());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(),
                Base64.DEFAULT);
    }

    /**
     * Scaling comes from density: with inDensity set to the factor and inTargetDensity to 1 the
     * decoder scales by 1/factor, so 2 halves each side. The bitmap is then rotated by the EXIF
     * angle, which swaps width and height for 90 and 270, and written out as JPEG without EXIF, so
     * the rotation is stored in the pixels.
     */
    private File downscaleBitmapAndRotate(int inSampleSize, File image) {
        File cacheFile;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inDensity = inSampleSize;
        bitmapOptions.inTargetDensity = 1;
        Bitmap scaledBitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), bitmapOptions);
        int orientation = getOrientation(image.getAbsolutePath());
        System.out.println("orientatnion: " + orientation);
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        Bitmap finalBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        // Clearing the density keeps later decoding and drawing from rescaling the result again.
        finalBitmap.setDensity(Bitmap.DENSITY_NONE);
        // The cache file has a fixed name, so each call overwrites the previous scaled image.
        cacheFile = new File(getApplicationContext().getCacheDir(), "scaledImage.jpg");
        try {
            // createNewFile returns false when the file already exists, which is harmless since
            // the stream below truncates it.
            cacheFile.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            // The try-with-resources block closes the stream even when the write throws.
            try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                fos.write(bos.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write leaves a previous image or nothing in the file, so none is returned.
            throw new RuntimeException(e);
        }
        return cacheFile;
    }

    private int getOrientation(String imagePath) {
        // Stays 0, no rotation, for mirrored or transposed orientations and when the EXIF data
        // cannot be read.
        int result = 0;
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(imagePath);
            // Reads the standard orientation tag, falling back to normal when the image has no
            // such tag.
            int orientation = exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    result = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // Only the four pure rotations map to an angle; the result is the clockwise
                    // rotation that postRotate applies.
                    result = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
