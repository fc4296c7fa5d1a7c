/*
 * A Notification subclass that only stores the Context given to its constructor; the manager field
 * is never set here.
 */
package com.nortadex.edmmusic.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class MynotificationPlayMusic extends Notification {

    public Context context;
    public NotificationManager manager;
    public MynotificationPlayMusic(Context context) {
        super();
        this.context=context;
    }
}
