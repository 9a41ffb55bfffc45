package io.elteren.shutapp.data.service;

import java.io.Serializable;

/**
 * A user as the API sends it. selected and header are kept on the device only: the picker list
 * marks and groups users with them. Two users are equal when their ids are.
 */
public class User implements Serializable {

    private String id;
    private String firstname;
    private String lastname;
    private String email;
    private String avatarUrl;
    private boolean selected;
    private String header;

    public String getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getDisplayName() {
        return firstname + " " + lastname;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && id != null && id.equals(((User) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
