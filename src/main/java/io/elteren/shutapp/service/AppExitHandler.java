package io.elteren.shutapp.service;

import android.os.Handler;

/**
 * Handler of the thread that makes it. TimerFragment queues a message on it when the user comes
 * back to the app, and reads a pending one as "the user is back".
 */
public class AppExitHandler extends Handler {
}
