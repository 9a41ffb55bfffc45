package io.elteren.shutapp.data;

/**
 * Tells whether the invitation dialog is showing.
 */
public class DialogEvent {

    private boolean showing;

    public DialogEvent(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        return showing;
    }
}
