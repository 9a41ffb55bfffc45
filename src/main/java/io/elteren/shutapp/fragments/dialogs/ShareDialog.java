/*
 * Shows a borderless dialog with a date string and an hours-and-minutes total, and shares a
 * snapshot of the mShare view as a JPEG. newInstance packs the date, hours and minutes into the
 * arguments. onCreateView writes them into two sets of text views, and a layout listener keeps
 * drawing mShare into the bitmap field. A tap on the share button logs an analytics event, then
 * initShareIntent saves that bitmap to external storage and opens a chooser with the file and a
 * link. onCreate has to run first, because share() uses the tracker it sets.
 */
package io.elteren.shutapp.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.elteren.shutapp.App;
import io.elteren.shutapp.R;

import java.io.File;
import java.io.FileOutputStream;

public class ShareDialog extends DialogFragment {

    /**
     * These fields are package-private because ShareDialog$$ViewInjector assigns them directly.
     * Each is null until inject runs and becomes null again after reset.
     */
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.dateOfShutApp)
    TextView mDateOfShutApp;
    @InjectView(R.id.dateValue)
    TextView mDateValue;
    @InjectView(R.id.totalTime)
    TextView mTotalTime;
    @InjectView(R.id.totalTimeValue)
    TextView mTotalTimeValue;
    @InjectView(R.id.btnShare)
    Button mBtnShare;
    @InjectView(R.id.dateOfShutAppFacebook)
    TextView mDateOfShutAppFacebook;
    @InjectView(R.id.dateValueFacebook)
    TextView mDateValueFacebook;
    @InjectView(R.id.totalTimeFacebook)
    TextView mTotalTimeFacebook;
    @InjectView(R.id.totalTimeValueFacebook)
    TextView mTotalTimeValueFacebook;
    /**
     * mShare is the view whose drawing becomes the shared picture.
     */
    @InjectView(R.id.share)
    LinearLayout mShare;

    /**
     * Null until mShare has been laid out once, then replaced on every later layout pass.
     */
    private Bitmap bitmap;

    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App application = (App) getActivity().getApplication();
        // The cast assumes the hosting application is an App instance, and share() relies on this
        // tracker being set here.
        mTracker = application.getDefaultTracker();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the DialogNoBorder style; onCreateView supplies its content.
        return new Dialog(getActivity(), R.style.DialogNoBorder);

    }

    /**
     * The values go into the arguments bundle so they survive fragment recreation. For example,
     * hour 2 and minute 5 later display as "2H 5MIN".
     */
    public static ShareDialog newInstance(String dateOfShutApp, int hour, int minute) {

        ShareDialog f = new ShareDialog();
        Bundle args = new Bundle();
        args.putString("dateOfShutApp", dateOfShutApp);
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must come before the dialog's content is set. DialogFragment sets the
        // content only after onCreateView returns, so this position is required.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(true);

        View v = inflater.inflate(R.layout.share_dialog, container, false);
        ButterKnife.inject(this, v);
        // Both fonts are read from assets each time the view is created, and createFromAsset
        // throws if a file is missing.
        Typeface fontBook = Typeface.createFromAsset(getActivity().getAssets(), "Babas-Neue-Book.ttf");
        Typeface fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "Babas-Neue-Regular.ttf");
        mTitle.setTypeface(fontRegular);
        mDateOfShutApp.setTypeface(fontRegular);
        mDateValue.setTypeface(fontBook);
        mTotalTime.setTypeface(fontRegular);
        mTotalTimeValue.setTypeface(fontBook);

        mDateValue.setText(getArguments().getString("dateOfShutApp"));
        // Minutes are not zero-padded, so 2 and 5 show as "2H 5MIN". The text goes through
        // Html.fromHtml even though it holds no markup.
        mTotalTimeValue.setText(Html.fromHtml(getArguments().getInt("hour") + "H " + getArguments().getInt("minute") + "MIN"));
        mDateOfShutAppFacebook.setTypeface(fontRegular);
        mTotalTimeFacebook.setTypeface(fontRegular);
        mDateValueFacebook.setTypeface(fontBook);
        mTotalTimeValueFacebook.setTypeface(fontBook);

        mBtnShare.setTypeface(fontRegular);

        mDateValueFacebook.setText(getArguments().getString("dateOfShutApp"));
        mTotalTimeValueFacebook.setText(Html.fromHtml(getArguments().getInt("hour") + "H " + getArguments().getInt("minute") + "MIN"));


        // Render the share card into a bitmap once it has been laid out
        mShare.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is never removed, so every layout pass allocates a new bitmap the
                // size of mShare. createBitmap throws if either dimension is 0.
                bitmap = Bitmap.createBitmap(mShare.getWidth(), mShare.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                // draw paints mShare and its children as they look now into the bitmap through the
                // canvas.
                mShare.draw(c);
            }
        });

        return v;

    }



    /**
     * Writes a JPEG at quality 90 into saved_images on external storage. The name carries the
     * current millis, for example Shutapp-<millis>.jpg. Errors are printed, and null is returned.
     */
    private File saveImage(Bitmap finalBitmap) {
        // The path is the shared external storage root, and any failure to write there ends in the
        // catch below.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        // The result of mkdirs is ignored; if the folder cannot be made, opening the stream fails
        // and null is returned.
        myDir.mkdirs();
        String fname = "Shutapp-" + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);
        // A file can exist here only if a file with the same millisecond name was already written.
        if (file.exists()) file.delete();
        // try-with-resources closes the stream even when compress or flush throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }


    /**
     * Shares the bitmap as it was after the last layout pass. If no layout has happened yet,
     * bitmap is null, compress throws inside saveImage's try, null comes back, and the toast is
     * shown.
     */
    private void initShareIntent(String text) {
        File image = saveImage(bitmap);
        if (image == null) {
            Toast.makeText(getActivity(), "Could not share the picture", Toast.LENGTH_LONG).show();
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The attachment is a file Uri for the saved JPEG, and the link goes along as EXTRA_TEXT.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the receiving app under the title "Share".
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    @OnClick(R.id.btnShare)
    void share() {

        // The event is sent before the picture is saved, so it is logged even when saving fails.
        mTracker.send(new HitBuilders.EventBuilder()

                .setCategory("User share")
                .setAction("Successful Shutapp")
                .build());
        initShareIntent("http://app-website.example/");
        // The dialog closes right after the chooser starts, whether or not a share follows.
        getDialog().dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the injector's reset clears the view fields once the view is gone.
        ButterKnife.reset(this);
    }
}
