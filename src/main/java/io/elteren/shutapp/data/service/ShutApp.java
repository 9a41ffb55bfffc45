package io.elteren.shutapp.data.service;

/**
 * Envelope in which the API answers a single session.
 */
public class ShutApp {

    private Shutapps shutapp;

    public Shutapps getShutapp() {
        return shutapp;
    }
}
