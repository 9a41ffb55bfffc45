/*
 * Carries a remaining time in milliseconds and a finished flag, both public and changeable through
 * setters. The constructor stores its millis argument as millisUntilFinished.
 */
package io.elteren.shutapp.data;

public class TimeTickedEvent {
    public long millisUntilFinished;
    public boolean finished;

    public TimeTickedEvent(long millis, boolean finished){

        this.millisUntilFinished = millis;
        this.finished = finished;
    }

    public long getMillisUntilFinished() {
        return millisUntilFinished;
    }

    public void setMillisUntilFinished(long millisUntilFinished) {
        this.millisUntilFinished = millisUntilFinished;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
