/*
 * Each start command reads "duration" seconds from the intent extras and holds a partial wake lock
 * with a timeout of that length. It runs an RxJava interval on the io scheduler, limited to that
 * many ticks, while the service sits in the foreground. Tick values go onto the shared bus, and
 * completion posts the finished event with a null argument.
 */
package io.elteren.shutapp.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import io.elteren.shutapp.BusProvider;
import io.elteren.shutapp.data.FinishedEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

/**
 * Counts down the given "duration" in seconds, posting each tick and a
 * {@link FinishedEvent} when done.
 */
public class TimerService extends Service {


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("destroy timer");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent, so no duration to count.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Don't die shutapp");
        // The timeout releases the lock on its own, so a duration of 90 holds it for 90000 ms.
        wakeLock.acquire((intent.getExtras().getInt("duration") * 1000));
        // take(duration) ends the stream after that many ticks. A duration of 3 posts 0, 1 and 2
        // at about one, two and three seconds in, then FinishedEvent, and a duration of 0
        // completes at once.
        Observable.interval(1000, TimeUnit.MILLISECONDS).take(intent.getExtras().getInt("duration")).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .subscribe(new
                                   Observer<Long>()
                                   {
                                       @Override
                                       public void onCompleted()
                                       {
                                           BusProvider.getInstance().post(new FinishedEvent(null));
                                       }




                                       @Override
                                       public void onError(final Throwable e) {

                                       }

                                       @Override
                                       public void onNext(final Long elapsed) {
                                           BusProvider.getInstance().post(elapsed);
                                       }
                                   }
                );
        // Notification id 1 is used because startForeground requires a nonzero id.
        startForeground(1, new Notification());
        return START_STICKY;
    }



}
