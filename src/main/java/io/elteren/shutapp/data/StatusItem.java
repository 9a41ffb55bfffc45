package io.elteren.shutapp.data;

/**
 * One line of a group session's status list: its text and its icon.
 */
public class StatusItem {

    private String status;
    private int icon;

    public StatusItem(String status, int icon) {
        this.status = status;
        this.icon = icon;
    }

    public String getStatus() {
        return status;
    }

    public int getIcon() {
        return icon;
    }
}
