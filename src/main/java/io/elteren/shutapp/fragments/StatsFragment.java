/*
 * Shows the user's sessions in a ListView. onCreateView inflates the list and injects the
 * ApiClient. Between onResume and onPause the fragment is registered on the Otto bus, so only
 * UpdateStatsEvents posted in that span reach it. Each one makes a getShutApps call, and its
 * answer replaces the list's adapter.
 */
package io.elteren.shutapp.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import io.elteren.shutapp.App;
import io.elteren.shutapp.BusProvider;
import io.elteren.shutapp.R;
import io.elteren.shutapp.adapters.StatsAdapter;
import io.elteren.shutapp.data.UpdateStatsEvent;
import io.elteren.shutapp.data.service.Shutapps;
import io.elteren.shutapp.service.ApiClient;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Statistics page: the user's sessions, newest first, reloaded on each UpdateStatsEvent.
 */
public class StatsFragment extends Fragment {

    @Inject
    ApiClient mApiClient;
    ListView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast shows that the layout's root is the ListView itself, which is also the view
        // that is returned.
        mList = (ListView) inflater.inflate(R.layout.fragment_stats, container, false);
        ((App) getActivity().getApplication()).component().inject(this);
        return mList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes in onResume, after onCreateView has run, so mApiClient is already
        // injected when an event arrives.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onUpdateEvent(UpdateStatsEvent event) {
        mApiClient.getShutApps(new Callback<Shutapps[]>() {
            @Override
            public void success(Shutapps[] shutapps, Response response) {
                // The screen may have gone before the answer came.
                if (getView() == null) return;
                // Every answer builds a new adapter from a mutable copy of the array, so no rows
                // are kept from an earlier answer.
                mList.setAdapter(new StatsAdapter(getActivity(), new ArrayList<>(Arrays.asList(shutapps))));
            }

            // A failed call leaves whatever list was shown before.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
