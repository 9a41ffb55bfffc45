/*
 * Wraps one public boolean that subscribers read through the field or the getter; the setter lets
 * code change a posted instance afterwards.
 */
package io.elteren.shutapp.data;

/**
 * Send after shutApp sound setting changes
 */
public class SoundChangedEvent {
    public boolean soundChanged;

    public SoundChangedEvent(boolean soundChanged) {
        this.soundChanged = soundChanged;
    }

    public boolean isSoundChanged() {
        return soundChanged;
    }

    public void setSoundChanged(boolean soundChanged) {
        this.soundChanged = soundChanged;
    }
}
