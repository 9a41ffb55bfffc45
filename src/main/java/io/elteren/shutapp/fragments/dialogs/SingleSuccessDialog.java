/*
 * Shows a borderless dialog that reports a date, a duration and a success or failure icon, built
 * on the support-library DialogFragment. newInstance stores a status code, how many seconds ago
 * the record was created, and a duration in seconds. onCreateView turns the seconds-ago value into
 * a date string and the duration into hours and minutes for two sets of text views. It also picks
 * the icon from the status and shows the done button for a failure, and the button's only action
 * is to close the dialog.
 */
package io.elteren.shutapp.fragments.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import io.elteren.shutapp.R;
import io.elteren.shutapp.data.enums.UserStatus;
import io.elteren.shutapp.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class SingleSuccessDialog extends DialogFragment {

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
    @InjectView(R.id.btnDone)
    Button mBtnDone;
    @InjectView(R.id.dateOfShutAppFacebook)
    TextView mDateOfShutAppFacebook;
    @InjectView(R.id.dateValueFacebook)
    TextView mDateValueFacebook;
    @InjectView(R.id.totalTimeFacebook)
    TextView mTotalTimeFacebook;
    @InjectView(R.id.totalTimeValueFacebook)
    TextView mTotalTimeValueFacebook;
    @InjectView(R.id.share)
    LinearLayout mShare;
    /**
     * Holds the status icon that Picasso loads in onCreateView.
     */
    @InjectView(R.id.shutappStatus)
    ImageView mShutappStatus;

    private Bitmap bitmap;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A plain Dialog styled without a border; the content comes from onCreateView.
        return new Dialog(getActivity(), R.style.DialogNoBorder);

    }

    /**
     * createdSecondsAgo is relative to the moment the view is built, not to this call, because
     * onCreateView subtracts it from the clock then.
     */
    public static SingleSuccessDialog newInstance(int shutappStatus, float createdSecondsAgo, int duration) {

        SingleSuccessDialog f = new SingleSuccessDialog();
        Bundle args = new Bundle();
        args.putFloat("createdSecondsAgo", createdSecondsAgo);
        args.putInt("shutappStatus", shutappStatus);
        args.putInt("duration", duration);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to precede setting the dialog's content, which happens after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().setCanceledOnTouchOutside(true);

        View v = inflater.inflate(R.layout.dialog_fragment_single_success, container, false);
        ButterKnife.inject(this, v);
        Typeface fontBook = Typeface.createFromAsset(getActivity().getAssets(), "Babas-Neue-Book.ttf");
        Typeface fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "Babas-Neue-Regular.ttf");
        mTitle.setTypeface(fontRegular);
        mDateOfShutApp.setTypeface(fontRegular);
        mDateValue.setTypeface(fontBook);
        mTotalTime.setTypeface(fontRegular);
        mTotalTimeValue.setTypeface(fontBook);

        float createdSecondsAgo = getArguments().getFloat("createdSecondsAgo");
        // For example, 90.5 seconds ago gives the current millis minus 90500.0. The result is a
        // double that is truncated to long when it is formatted.
        double createdMillisTime = System.currentTimeMillis() - (createdSecondsAgo * 1000d);

        // The pattern "MM/dd/yyyy" is passed to Utils.getDateFromMillis along with the computed
        // millis.
        mDateValue.setText(Utils.getDateFromMillis((long) createdMillisTime, "MM/dd/yyyy"));
        // duration is given in seconds
        mTotalTimeValue.setText(Html.fromHtml(getArguments().getInt("duration")/3600 + "H " + getArguments().getInt("duration") / 60 % 60 + "MIN"));
        mDateOfShutAppFacebook.setTypeface(fontRegular);
        mTotalTimeFacebook.setTypeface(fontRegular);
        mDateValueFacebook.setTypeface(fontBook);
        mTotalTimeValueFacebook.setTypeface(fontBook);

        mBtnDone.setTypeface(fontRegular);

        mDateValueFacebook.setText(Utils.getDateFromMillis((long) createdMillisTime, "MM/dd/yyyy"));
        // For a duration of 5430 seconds, 5430/3600 is 1, and 5430/60 is 90 with 90%60 giving 30,
        // so the text reads "1H 30MIN". Leftover seconds are dropped by integer division.
        mTotalTimeValueFacebook.setText(Html.fromHtml(getArguments().getInt("duration") / 3600 + "H " + getArguments().getInt("duration") / 60 % 60 + "MIN"));

        // Render the share card into a bitmap once it has been laid out
        mShare.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Like in ShareDialog, the listener stays registered and redraws mShare into a new
                // bitmap on each layout pass. createBitmap throws if either dimension is 0.
                bitmap = Bitmap.createBitmap(mShare.getWidth(), mShare.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmap);
                mShare.draw(c);
            }
        });

        // Only SUCCESS and FAILED set an icon. Any other code leaves the image empty and mBtnDone
        // as the layout defines it, and only FAILED makes mBtnDone visible.
        if (getArguments().getInt("shutappStatus") == UserStatus.SUCCESS.getValue()) {
            // Picasso decodes the drawable off the main thread and sets it on the ImageView when
            // ready.
            Picasso.with(getActivity())
                    .load(R.drawable.icon_success)
                    .into(mShutappStatus);
        } else if (getArguments().getInt("shutappStatus") == UserStatus.FAILED.getValue()) {
            Picasso.with(getActivity())
                    .load(R.drawable.icon_fail_big)
                    .into(mShutappStatus);
            mBtnDone.setVisibility(View.VISIBLE);
        }

        return v;

    }




    private File saveImage(Bitmap finalBitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        myDir.mkdirs();
        String fname = "Shutapp-" + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists()) file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    @OnClick(R.id.btnDone)
    void share() {
        // share() only closes the dialog.
        getDialog().dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called after super so the view fields are nulled once the view hierarchy is torn down.
        ButterKnife.reset(this);
    }
}
