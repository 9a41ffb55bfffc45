/*
 * Shows a borderless dialog where the user confirms starting a timed group session with a set of
 * users. newInstance stores the duration in seconds and the user list in the arguments. onCreate
 * reads the users back and gets the analytics tracker, and onCreateView binds the views, shows
 * everyone except the current profile as avatars, and renders the duration and expected finish
 * time. accept() reports to analytics, sends every user id and the duration to the server, and
 * posts a CreatedEvent on the bus on success; decline() only closes the dialog.
 */
package io.elteren.shutapp.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import io.elteren.shutapp.App;
import io.elteren.shutapp.BusProvider;
import io.elteren.shutapp.R;
import io.elteren.shutapp.adapters.ImageAdapter;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.UserAndStatus;
import io.elteren.shutapp.data.database.CreatedEvent;
import io.elteren.shutapp.data.service.ShutApp;
import io.elteren.shutapp.data.service.User;
import io.elteren.shutapp.service.ApiClient;
import io.elteren.shutapp.util.Utils;
import io.elteren.shutapp.views.CustomLayoutManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StartDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreate, so a dialog that the system restores has them too;
     * onCreateView and accept() both iterate it.
     */
    List<User> users;
    @InjectView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @InjectView(R.id.invitation)
    TextView mInvitation;
    @InjectView(R.id.description)
    TextView mDescription;
    @InjectView(R.id.group)
    TextView mGroup;
    @InjectView(R.id.btnDecline)
    Button mBtnDecline;
    @InjectView(R.id.btnAccept)
    Button mBtnAccept;
    @InjectView(R.id.duration)
    TextView mDuration;
    /**
     * Filled by the app component's inject call in onCreateView, before either button can call
     * accept().
     */
    @Inject
    ApiClient mApiClient;
    private Tracker mTracker;
    /**
     * The duration cut down to whole minutes. It is set in onCreateView and used only as the
     * analytics value.
     */
    private long pickedTime;

    /**
     * Empty public constructor so the system can recreate the fragment; state goes through the
     * arguments Bundle from newInstance.
     */
    public StartDialog() {
    }

    public static StartDialog newInstance(int seconds, List<User> users) {
        StartDialog dialog = new StartDialog();

        // Supply the duration in seconds as an argument.
        Bundle args = new Bundle();
        args.putInt("seconds", seconds);
        // The list is copied into an ArrayList, which is Serializable, so the Bundle can hold it
        // whatever List type the caller passed.
        args.putSerializable("users", new ArrayList<>(users));
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        users = (List<User>) getArguments().getSerializable("users");

        App application = (App) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.DialogNoBorder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to come before the dialog's content is set, which the fragment does
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        final View v = inflater.inflate(R.layout.dialog_invite_group, container, false);
        ((App) getActivity().getApplication()).component().inject(this);

        // The m* view fields are null until this runs, so it must precede every use of them below.
        ButterKnife.inject(this, v);

        mRecyclerView.setLayoutManager(getLayoutManager());
        ArrayList<UserAndStatus> friends = new ArrayList<>();



        // Users whose id equals the signed-in profile's id are left out of the avatar row;
        // everyone else is shown with status -1.
        for (User u : users) {
            if (!u.getId().equals(Profile.getInstance(getActivity()).getId())) {
                friends.add(new UserAndStatus(u, -1));
            }
        }

        mRecyclerView.setAdapter(new ImageAdapter(getActivity(), friends));

        mInvitation.setTypeface(App.fontBook);
        mGroup.setTypeface(App.fontBook);
        mDescription.setTypeface(App.fontRobotoLight);
        mBtnAccept.setTypeface(App.fontRegular);
        mBtnDecline.setTypeface(App.fontRegular);

        mInvitation.setText("DURATION");
        mGroup.setText("FRIENDS");
        mBtnAccept.setText("START");
        mBtnDecline.setText("CANCEL");

        System.out.println("DURATION: " + getArguments().getInt("seconds"));
        // Worked example: seconds = 5430 gives hours 1 and minutes (5430 % 3600) / 60 = 30. The
        // label reads 01:30, pickedTime is 5400, and the 30 leftover seconds are dropped.
        int seconds = getArguments().getInt("seconds");

        int hours = 0;

        if (seconds / 3600 >= 1) {
            hours = seconds / 3600;
        }

        int minutes = (seconds % 3600) / 60;

        pickedTime = hours * 60 * 60 + minutes * 60;

        mDuration.setText(String.format("%02d:%02d", hours, minutes));

        // Adds the whole hours and minutes to the current local time, so leftover seconds are
        // ignored; 01:30 picked at 22:45 shows 00:15.
        DateTime finish = new DateTime().plusHours(hours).plusMinutes(minutes);

        mDescription.setText("Shutapp will finish at " + String.format("%02d:%02d", finish.getHourOfDay(), finish.getMinuteOfHour()) + "h");

        return v;
    }



    @OnClick(R.id.btnDecline)
    void decline() {
        dismiss();
    }

    /**
     * Order: the analytics hit goes out before the request, and the dialog closes without waiting
     * for the server; the local event follows the server's yes.
     */
    @OnClick(R.id.btnAccept)
    void accept() {
        final Context context = getActivity().getApplicationContext();

        // Build and send an Event.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Create Shutapp Event")
                .setAction("Start Group Shutapp")
                .setValue(pickedTime)
                .build());


        final List<String> userIds = new ArrayList<>();

        // Every user from the arguments is sent, including the current profile, unlike the avatar
        // row.
        for (User u : users) {
            userIds.add(u.getId());
        }

        // The server gets the full seconds argument, not pickedTime.
        mApiClient.shutApp(userIds.toArray(new String[userIds.size()]), getArguments().getInt("seconds"), new Callback<ShutApp>() {
            // Runs after the dialog has already been dismissed, so it only posts to the bus and
            // never touches the dialog's views.
            @Override
            public void success(ShutApp shutApp, Response response) {
                BusProvider.getInstance().post(new CreatedEvent(true));
            }

            @Override
            public void failure(RetrofitError error) {
                // Uses the application context captured above, since the fragment may already be
                // detached when the request fails.
                Toast.makeText(context, "Could not start the ShutApp", Toast.LENGTH_LONG).show();
            }
        });
        dismiss();
    }

    private RecyclerView.LayoutManager getLayoutManager() {
        // A horizontal CustomLayoutManager sized from 250dp and 55dp, converted to pixels for the
        // current screen.
        CustomLayoutManager clm = new CustomLayoutManager(getActivity(), (int) Utils.convertDpToPixel(250f, getActivity()), (int) Utils.convertDpToPixel(55f, getActivity()));
        clm.setOrientation(LinearLayoutManager.HORIZONTAL);
        return clm;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.reset(this);
    }
}
