package io.elteren.shutapp.data;

import io.elteren.shutapp.data.service.User;

import java.io.Serializable;

/**
 * A user with a UserStatus value; -1 marks the add placeholder. It travels in Bundles.
 */
public class UserAndStatus implements Serializable {

    private User user;
    private Integer status;

    public UserAndStatus(User user, Integer status) {
        this.user = user;
        this.status = status;
    }

    public User getUser() {
        return user;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
