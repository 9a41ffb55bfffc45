/*
 * Sets up process-wide state once per process start. onCreate builds the Dagger component from an
 * AppModule bound to this Application, loads the five typefaces into static fields that screens
 * read later, and registers a receiver that turns each ringer-mode broadcast into an event on the
 * shared bus. Other classes reach the component through component() by casting getApplication() to
 * App, so onCreate must have run before any inject call.
 */
package io.elteren.shutapp;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.elteren.shutapp.data.SoundChangedEvent;

/**
 * Builds the injection component, loads the fonts once and holds the analytics Tracker. Every
 * change of the ringer mode is posted as a SoundChangedEvent.
 */
public class App extends Application {

    /**
     * Static so views can read them without a Context; they stay null until onCreate has run.
     */
    public static Typeface fontRegular;
    public static Typeface fontBook;
    public static Typeface fontThin;
    public static Typeface fontRobotoLight;
    public static Typeface fontRobotoRegular;

    private AppComponent component;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        component = DaggerAppComponent.builder().appModule(new AppModule(this)).build();

        fontRegular = Typeface.createFromAsset(getAssets(), "Babas-Neue-Regular.ttf");
        fontBook = Typeface.createFromAsset(getAssets(), "Babas-Neue-Book.ttf");
        fontThin = Typeface.createFromAsset(getAssets(), "Babas-Neue-Thin.ttf");
        fontRobotoLight = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        fontRobotoRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BusProvider.getInstance().post(new SoundChangedEvent(true));
            }
        }, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
    }

    public AppComponent component() {
        return component;
    }

    /**
     * Creates the tracker lazily on the first call; synchronized so two threads asking at once
     * cannot each create one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
