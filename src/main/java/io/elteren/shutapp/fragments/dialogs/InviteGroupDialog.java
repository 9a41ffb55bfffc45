/*
 * Presents a ShutApp invitation: the other invited users' images, the length in hours and minutes,
 * and the projected finish time, with buttons to accept or decline. newInstance packs the length
 * in seconds, the ShutApp id and the users into the arguments. onCreate reads the users and the
 * analytics tracker, and onCreateView injects the ApiClient and the views, then fills them.
 * Accept, decline and the Back key each call the server with the id; on success they post a
 * ShowUserStatusesEvent and dismiss, and on failure they show a toast and the dialog stays open.
 * onStop posts DialogEvent(false) whenever the dialog leaves the screen.
 */
package io.elteren.shutapp.fragments.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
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
import io.elteren.shutapp.data.DialogEvent;
import io.elteren.shutapp.data.Profile;
import io.elteren.shutapp.data.ShowUserStatusesEvent;
import io.elteren.shutapp.data.UserAndStatus;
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

/**
 * Extends the framework DialogFragment rather than the support one, so it must be shown through
 * the framework FragmentManager.
 */
public class InviteGroupDialog extends DialogFragment {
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
     * Filled by the Dagger component in onCreateView, so it is null before then; the click and key
     * handlers only run afterwards.
     */
    @Inject
    ApiClient mApiClient;

    /**
     * Read from the arguments in onCreate, so a dialog that the system restores has them too.
     */
    List<User> users;
    /**
     * Obtained from App in onCreate and used only to log accept and decline events.
     */
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast relies on newInstance having stored an ArrayList of users under this key.
        users = (List<User>) getArguments().getSerializable("users");
        App application = (App) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.DialogNoBorder);
    }

    /**
     * Copying users into a new ArrayList makes the value Serializable whatever List type the
     * caller passes, as putSerializable requires.
     */
    public static InviteGroupDialog newInstance(int seconds, List<User> users, String shutappId) {
        InviteGroupDialog dialog = new InviteGroupDialog();
        Bundle args = new Bundle();
        args.putInt("seconds", seconds);
        args.putString("shutappId", shutappId);
        args.putSerializable("users", new ArrayList<>(users));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.dialog_invite_group, container, false);
        ((App) getActivity().getApplication()).component().inject(this);
        // Views are bound after Dagger fills mApiClient; both must be in place before the code
        // below and the handlers it installs.
        ButterKnife.inject(this, v);

        mRecyclerView.setLayoutManager(getLayoutManager());
        ArrayList<UserAndStatus> friends = new ArrayList<>();

        // Skips the current user by comparing ids with the stored profile, so only the other
        // invitees are shown, each wrapped with -1 as its status value.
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

        System.out.println("DURATION: " + getArguments().getInt("seconds"));
        // The length is split into whole hours and minutes: for example, 5400 seconds gives
        // 5400/3600 = 1 hour and (5400 % 3600)/60 = 30 minutes, shown as 01:30; leftover seconds
        // are dropped.
        int seconds = getArguments().getInt("seconds");
        int hours = 0;
        if (seconds / 3600 >= 1) {
            hours = seconds / 3600;
        }
        int minutes = ((seconds % 3600) / 60);

        mDuration.setText(String.format("%02d:%02d", hours, minutes));

        // The finish time is now plus those hours and minutes, so 01:30 starting at 14:45 reads
        // 16:15; the dropped seconds are not added.
        DateTime finish = new DateTime().plusHours(hours).plusMinutes(minutes);

        mDescription
                .setText(
                        "Shutapp will finish at " + String.format("%02d:%02d",
                                finish.getHourOfDay(), finish.getMinuteOfHour()) + "h");

        // Back declines the invitation instead of just closing, once a press, on its key down.
        // Returning true consumes the key, and the dialog closes only after the server confirms.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // The application context is captured so the failure toast can still be shown
                    // if the activity is gone by the time the response arrives.
                    final Context context = getActivity().getApplicationContext();
                    mApiClient.decline(getArguments().getString("shutappId"), new Callback<ShutApp>() {
                        @Override
                        public void success(ShutApp shutApp, Response response) {
                            BusProvider.getInstance().post(new ShowUserStatusesEvent(false));
                            InviteGroupDialog.this.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(context, "Could not decline the ShutApp", Toast.LENGTH_LONG).show();
                        }
                    });
                    handled = true;
                }
                return handled;
            }
        });

        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posted every time the fragment stops, including after a dismiss, so subscribers learn
        // the dialog is gone however it closed.
        BusProvider.getInstance().post(new DialogEvent(false));
    }

    @OnClick(R.id.btnDecline)
    void decline() {
        // The event is logged before the request, so a decline is counted even when the request
        // fails.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Create Shutapp Event")
                .setAction("User decline shuttapp").build());
        final Context context = getActivity().getApplicationContext();
        // Same request and outcome as the Back key: the dialog closes only once the server
        // confirms.
        mApiClient.decline(getArguments().getString("shutappId"), new Callback<ShutApp>() {
            @Override
            public void success(ShutApp shutApp, Response response) {
                BusProvider.getInstance().post(new ShowUserStatusesEvent(false));
                dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, "Could not decline the ShutApp", Toast.LENGTH_LONG).show();
            }
        });
    }

    @OnClick(R.id.btnAccept)
    void accept() {
        // The event is logged before the request, so an accept is counted even if joining fails.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Create Shutapp Event")
                .setAction("User accept shuttapp").build());
        final Context context = getActivity().getApplicationContext();
        mApiClient.accept(getArguments().getString("shutappId"), new Callback<ShutApp>() {
            @Override
            public void success(ShutApp shutApp, Response response) {
                // Accept posts true where decline posts false; that flag and the toast text are
                // the only differences subscribers and users see.
                BusProvider.getInstance().post(new ShowUserStatusesEvent(true));
                dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, "Could not join the ShutApp", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A new instance on each call, since a layout manager can be attached to only one
     * RecyclerView.
     */
    private RecyclerView.LayoutManager getLayoutManager() {
        CustomLayoutManager clm = new CustomLayoutManager(getActivity(),
                (int) Utils.convertDpToPixel(250, getActivity()),
                (int) Utils.convertDpToPixel(55, getActivity()));
        clm.setOrientation(LinearLayoutManager.HORIZONTAL);
        return clm;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields after the view is destroyed, so the fragment does not keep
        // them.
        ButterKnife.reset(this);
    }
}
