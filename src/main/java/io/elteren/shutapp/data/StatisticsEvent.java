/*
 * Carries one boolean that is fixed at construction and read only through isFinished.
 */
package io.elteren.shutapp.data;

public class StatisticsEvent {

    private boolean finished;

    public StatisticsEvent(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }
}
