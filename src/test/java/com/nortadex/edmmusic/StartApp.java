/*
 * Prints every row of the loaded list, taps the row given by the "row" system property and prints
 * the notification title. The property is 1-based with a default of 1, so -Drow=3 taps index 2.
 */
package com.nortadex.edmmusic;

import org.junit.Test;

public class StartApp extends AppHost {
    @Test
    public void start() {
        for (int i = 0; i < activity.listView.getCount(); i++) {
            System.out.println("row " + (i + 1) + ": " + row(i));
        }
        tap(Integer.getInteger("row", 1) - 1);
        System.out.println("notification: " + notificationTitle());
    }
}
