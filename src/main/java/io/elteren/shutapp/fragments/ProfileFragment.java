/*
 * Shows the signed-in user's avatar, name and statistics about their shutapp entries, with today,
 * week and month tabs, and lets them share a rendered stats card as a JPEG. onCreateView inflates
 * the layout, has the app component fill mApiClient and binds the views; onResume registers on the
 * event bus and loads the user. An UpdateStatsEvent clears the nine period fields, fetches all
 * entries, recomputes the period and all-time figures, fills both the main screen and the share
 * card, and arranges for the card to be drawn into bitmap. buttons reads the period fields to fill
 * the tab values, and share writes bitmap to storage and opens a chooser.
 */
package io.elteren.shutapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import io.elteren.shutapp.App;
import io.elteren.shutapp.BusProvider;
import io.elteren.shutapp.R;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.UpdateStatsEvent;
import io.elteren.shutapp.data.enums.UserStatus;
import io.elteren.shutapp.data.service.Shutapps;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.service.ApiClient;
import io.elteren.shutapp.util.RoundedPinkTransform;

import java.io.File;
import java.io.FileOutputStream;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.Days;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends Fragment {
    /**
     * Per-period figures, written only by the stats callback in onUpdateEvent and read by buttons.
     * Before any stats arrive they are zero, and buttons then shows 0%, because (double) 0 / 0 is
     * NaN and casting NaN to int gives 0.
     */
    int totalTimes24 = 0;
    int totalTimesWeek = 0;
    int totalTimesMonth = 0;
    /**
     * Longest entry duration in each period, in the unit getDuration returns. Screens show it
     * divided by 60 using integer division, so 150 becomes 2.
     */
    long bestTime24 = 0;
    long bestTimeWeek = 0;
    long bestTimeMonth = 0;
    /**
     * These count the period's entries in which the profile's status is SUCCESS; buttons divides
     * them by the matching totalTimes to get a percentage.
     */
    int successRate24 = 0;
    int successRateWeek = 0;
    int successRateMonth = 0;


    @Inject
    ApiClient mApiClient;
    @InjectView(R.id.image)
    ImageView mImage;
    @InjectView(R.id.shutapp)
    TextView mShutapp;
    @InjectView(R.id.total)
    TextView mTotal;
    @InjectView(R.id.number)
    TextView mTotalNumber;
    @InjectView(R.id.times)
    TextView mTimes;
    @InjectView(R.id.best)
    TextView mBest;
    @InjectView(R.id.time)
    TextView mTime;
    @InjectView(R.id.bestTimeNumber)
    TextView mBestTimeNumber;
    @InjectView(R.id.min)
    TextView mMin;
    @InjectView(R.id.success)
    TextView mSuccess;
    @InjectView(R.id.fail)
    TextView mFail;
    @InjectView(R.id.successFailRate)
    TextView mSuccessFailRate;
    @InjectView(R.id.btn24Hrs)
    TextView mBtn24Hrs;
    @InjectView(R.id.btnWeek)
    TextView mBtnWeek;
    @InjectView(R.id.btnMonth)
    TextView mBtnMonth;
    @InjectView(R.id.totalTimes)
    TextView mTotalTimes;
    @InjectView(R.id.totalTimesValue)
    TextView mTotalTimesValue;
    @InjectView(R.id.bestTime)
    TextView mBestTime;
    @InjectView(R.id.bestTimeValue)
    TextView mBestTimeValue;
    @InjectView(R.id.successRate)
    TextView mSuccessRate;
    @InjectView(R.id.successRateValue)
    TextView mSuccessRateValue;
    @InjectView(R.id.name)
    TextView mName;
    @InjectView(R.id.blackProgressShare)
    ProgressBar mBlackProgressShare;
    @InjectView(R.id.totalTimesValueShare)
    TextView mTotalTimesValueShare;
    @InjectView(R.id.bestTimeValueShare)
    TextView mBestTimeValueShare;
    @InjectView(R.id.successRateValueShare)
    TextView mSuccessRateValueShare;
    @InjectView(R.id.percentage)
    TextView mPercentage;
    @InjectView(R.id.pinkProgress)
    ProgressBar mPinkProgress;
    @InjectView(R.id.share)
    RelativeLayout mShare;
    @InjectView(R.id.btnShare)
    Button mBtnShare;
    /**
     * Share card image. It is null until the card's layout listener has run after a stats update,
     * and reaches saveImage through initShareIntent.
     */
    Bitmap bitmap;
    /**
     * Renders the share card; replaced on each stats update, so only the latest one is registered.
     */
    ViewTreeObserver.OnGlobalLayoutListener shareRenderer;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App application = (App) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        ((App) getActivity().getApplication()).component().inject(this);
        // Binds the @InjectView fields and click handlers through ProfileFragment$$ViewInjector;
        // every later use of those fields depends on this running first.
        ButterKnife.inject(this, v);

        mShutapp.setTypeface(App.fontRegular);
        mTotal.setTypeface(App.fontRegular);
        mTotalNumber.setTypeface(App.fontBook);
        mTimes.setTypeface(App.fontRegular);
        mBest.setTypeface(App.fontRegular);
        mTime.setTypeface(App.fontRegular);
        mBestTimeNumber.setTypeface(App.fontBook);
        mMin.setTypeface(App.fontRegular);
        mSuccess.setTypeface(App.fontRegular);
        mFail.setTypeface(App.fontRegular);
        mSuccessFailRate.setTypeface(App.fontBook);
        mBtnWeek.setTypeface(App.fontRegular);
        mBtnMonth.setTypeface(App.fontRegular);
        mBtn24Hrs.setTypeface(App.fontRegular);
        mName.setTypeface(App.fontRegular);
        mBestTime.setTypeface(App.fontBook);
        mTotalTimes.setTypeface(App.fontBook);
        mSuccessRate.setTypeface(App.fontBook);
        mBtnShare.setTypeface(App.fontRegular);

        // Marks the 24-hour tab as chosen before any data exists; the stats callback selects it
        // again when numbers arrive.
        mBtn24Hrs.setSelected(true);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so UpdateStatsEvent only reaches this
        // fragment between onResume and onPause.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        // The user is fetched again on every resume. On failure nothing happens, so the avatar and
        // name keep whatever they showed before.
        mApiClient.getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // The screen may have gone before the answer came.
                if (getView() == null) return;
                Picasso.with(getActivity())
                        .load(user.getAvatarUrl())
                        .centerCrop()
                        .transform(new RoundedPinkTransform(getActivity(), 250, 0, true))
                        .resize(500, 500)
                        .into(mImage);

                mName.setText(user.getDisplayName());
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Subscribe
    public void onUpdateEvent(UpdateStatsEvent event) {
        // Cleared at once, before the request below returns, so a tab tap in between shows zeros;
        // without this reset each event would add onto the previous counts.
        totalTimes24 = 0;
        totalTimesWeek = 0;
        totalTimesMonth = 0;
        bestTime24 = 0;
        bestTimeWeek = 0;
        bestTimeMonth = 0;
        successRate24 = 0;
        successRateWeek = 0;
        successRateMonth = 0;

        mApiClient.getShutApps(new retrofit.Callback<Shutapps[]>() {
            @Override
            public void success(Shutapps[] shutApps, Response response) {
                if (getView() == null) return;
                // All-time counts over every returned entry in which the profile has a status.
                // total counts any status, while success and failure count only those two values,
                // so an entry with another status raises total alone.
                int success = 0;
                int failure = 0;
                int total = 0;

                for (Shutapps shutApp : shutApps) {
                    // An entry counts here for each user whose id equals the profile id and who
                    // has a status in the map; if that id appeared twice in the user list, the
                    // entry would count twice.
                    for (User user : shutApp.getUsers()) {

                        if (user.getId().equals(Profile.getInstance(getActivity()).getId()) && shutApp.getUserStatuses().containsKey(user.getId())) {
                            total++;
                            if (shutApp.getUserStatuses().get(user.getId()) == UserStatus.SUCCESS.getValue()) {
                                success++;
                            }

                            if (shutApp.getUserStatuses().get(user.getId()) == UserStatus.FAILED.getValue()) {
                                failure++;
                            }
                        }
                    }
                    // Entries with no users fall back to the status map alone, so they still count
                    // toward the all-time figures when the profile id is a key.
                    if (shutApp.getUsers().length == 0 && shutApp.getUserStatuses().containsKey(Profile.getInstance(getActivity()).getId())) {
                        total++;
                        if (shutApp.getUserStatuses().get(Profile.getInstance(getActivity()).getId()) == UserStatus.SUCCESS.getValue()) {
                            success++;
                        }

                        if (shutApp.getUserStatuses().get(Profile.getInstance(getActivity()).getId()) == UserStatus.FAILED.getValue()) {
                            failure++;
                        }
                    }

                    // Periods compare calendar days, not elapsed hours. At 01:00, an entry created
                    // two hours earlier falls on the previous day and is not counted as today.
                    // Period totals and best times count every entry, whatever its users;
                    // the success counters need the profile's status to be SUCCESS. One entry can
                    // count in all three periods.
                    DateTime timeNow = new DateTime();
                    // The creation time is rebuilt from the seconds-ago value against a single
                    // timeNow, and daysAgo is the calendar-day gap between the two local dates.
                    // Worked: daysAgo 0 counts in all three periods; 7 counts in week and month,
                    // since the week test is <= 7 and so spans eight calendar days; 31 counts in
                    // month only; 32 or more counts in none.
                    DateTime shutAppTime = timeNow.minusSeconds((int) shutApp.getCreatedSecondsAgo());
                    int daysAgo = Days.daysBetween(shutAppTime.toLocalDate(), timeNow.toLocalDate()).getDays();

                    if (daysAgo == 0) {
                        System.out.println("TODAY = TODAY");
                        totalTimes24++;
                        if (shutApp.getDuration() > bestTime24) {
                            bestTime24 = shutApp.getDuration();
                        }

                        if (shutApp.getUserStatuses().containsKey(Profile.getInstance(getActivity()).getId()) && shutApp.getUserStatuses().get(Profile.getInstance(getActivity()).getId()) == UserStatus.SUCCESS.getValue()) {
                            successRate24++;
                        }
                        System.out.println("successRate24 = " + successRate24);
                        System.out.println("bestTime24 = " + bestTime24);
                        System.out.println("totalTimes24 = " + totalTimes24);
                    }

                    if (daysAgo <= 7) {
                        System.out.println("WEEK = WEEK");
                        totalTimesWeek++;
                        if (shutApp.getDuration() > bestTimeWeek) {
                            bestTimeWeek = shutApp.getDuration();
                        }

                        if (shutApp.getUserStatuses().containsKey(Profile.getInstance(getActivity()).getId()) && shutApp.getUserStatuses().get(Profile.getInstance(getActivity()).getId()) == UserStatus.SUCCESS.getValue()) {
                            successRateWeek++;
                        }
                    }

                    if (daysAgo < 32) {
                        System.out.println("MONTH = MONTH");
                        totalTimesMonth++;
                        if (shutApp.getDuration() > bestTimeMonth) {
                            bestTimeMonth = shutApp.getDuration();
                        }

                        if (shutApp.getUserStatuses().containsKey(Profile.getInstance(getActivity()).getId()) && shutApp.getUserStatuses().get(Profile.getInstance(getActivity()).getId()) == UserStatus.SUCCESS.getValue()) {
                            successRateMonth++;
                        }
                    }

                    // These share-card values are rewritten on every pass of the loop and end up
                    // holding the month figures. With no entries they are never touched and keep
                    // their older text.
                    mBestTimeValueShare.setText(String.valueOf(bestTimeMonth / 60));
                    mTotalTimesValueShare.setText(String.valueOf(totalTimesMonth));
                }


                // The main card shows the month's best time and the all-time total, not a 24-hour
                // value.
                mBestTimeNumber.setText(String.valueOf(bestTimeMonth / 60));
                mTotalNumber.setText("" + total);
                // The rate is success over success plus failure, truncated: 3 successes and 1
                // failure give 0.75, shown as 75%. With neither, 0 / 0 is NaN and shows 0%.
                mSuccessFailRate.setText((int) (((double) success / (success + failure)) * 100) + "%");
                // Refills the tab values from the new period fields and always switches back to
                // the 24-hour tab, whatever tab was chosen before.
                buttons(mBtn24Hrs);

                // Both bars span success plus failure, with the filled part at success, so 3 and 1
                // give a bar of 4 filled to 3. Primary and secondary progress are set to the same
                // value.
                mPinkProgress.setMax(success + failure);
                mPinkProgress.setSecondaryProgress(success);
                mPinkProgress.setProgress(success);

                mBlackProgressShare.setMax(success + failure);
                mBlackProgressShare.setSecondaryProgress(success);
                mBlackProgressShare.setProgress(success);

                mSuccessRateValueShare.setText((int) (((double) success / (success + failure)) * 100) + "%");

                mPercentage.setText(mSuccessRateValueShare.getText());

                // Render the share card into a bitmap once it has been laid out
                mShare.getViewTreeObserver().removeOnGlobalLayoutListener(shareRenderer);
                mShare.getViewTreeObserver().addOnGlobalLayoutListener(shareRenderer = () -> {
                    bitmap = Bitmap.createBitmap(mShare.getWidth(), mShare.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    mShare.draw(canvas);
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // The toast is skipped once the view is gone, so no message appears for a screen
                // that has been left.
                if (getView() != null) {
                    Toast.makeText(getActivity(), "Could not load your statistics", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @OnClick({R.id.btn24Hrs, R.id.btnWeek, R.id.btnMonth})
    void buttons(TextView textView) {
        if (textView.getId() == R.id.btn24Hrs) {
            mBtn24Hrs.setSelected(true);
            mBtnWeek.setSelected(false);
            mBtnMonth.setSelected(false);
            mSuccessRateValue.setText((int) (((double) successRate24 / totalTimes24) * 100) + "%");
            mTotalTimesValue.setText("" + totalTimes24);
            mBestTimeValue.setText(bestTime24 / 60 + " MIN");
        } else if (textView.getId() == R.id.btnWeek) {
            mBtnWeek.setSelected(true);
            mBtn24Hrs.setSelected(false);
            mBtnMonth.setSelected(false);
            mSuccessRateValue.setText((int) (((double) successRateWeek / totalTimesWeek) * 100) + "%");
            mTotalTimesValue.setText("" + totalTimesWeek);
            mBestTimeValue.setText(bestTimeWeek / 60 + " MIN");
        } else if (textView.getId() == R.id.btnMonth) {
            mBtnMonth.setSelected(true);
            mBtn24Hrs.setSelected(false);
            mBtnWeek.setSelected(false);
            mSuccessRateValue.setText((int) (((double) successRateMonth / totalTimesMonth) * 100) + "%");
            mTotalTimesValue.setText("" + totalTimesMonth);
            mBestTimeValue.setText(bestTimeMonth / 60 + " MIN");
        }
    }

    /**
     * Writes a JPEG at quality 90 under saved_images in external storage. The name carries the
     * current milliseconds, so each share creates a new file. Gives null when the write fails.
     */
    private File saveImage(Bitmap finalBitmap) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/saved_images");
        // If the folder cannot be created, opening the stream below throws and the method returns
        // null.
        myDir.mkdirs();
        String fname = "Shutapp-" + System.currentTimeMillis() + ".jpg";
        File file = new File(myDir, fname);
        // Because the name carries a millisecond timestamp, an existing file is replaced only when
        // two saves fall in the same millisecond.
        if (file.exists()) file.delete();
        // try-with-resources closes the stream on both success and failure. A null bitmap, as
        // before the card's first layout, throws inside this block and is caught, so the caller
        // gets null.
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
     * Stops with a toast when no file was written. Otherwise it sends the text and a file URI for
     * the JPEG through a chooser titled Share, granting read permission on the URI.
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
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        shareIntent.setType("image/jpeg");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    @OnClick(R.id.btnShare)
    void share() {
        // The analytics event is sent before sharing is attempted, so it is recorded even when the
        // save fails.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("User share")
                .setAction("Statistics")
                .build());
        initShareIntent("http://promo.example/");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views through the injector's reset. From here on getView returns null,
        // which the network callbacks check before they touch any view.
        ButterKnife.reset(this);
    }
}
