package io.elteren.shutapp.data.service;

/**
 * Answer of the avatar calls: the URL of the avatar now in use.
 */
public class PostImage {

    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
