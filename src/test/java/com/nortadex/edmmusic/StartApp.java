package com.nortadex.edmmusic;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class StartApp extends AppHost {
    @Test
    public void start() {
        int[] fields = {R.id.song_name, R.id.text_author, R.id.text_heard_rate, R.id.text_like_rate, R.id.durection};
        for (int i = 0; i < activity.listView.getCount(); i++) {
            View row = activity.adapter.getView(i, null, activity.listView);
            StringBuilder line = new StringBuilder("row " + (i + 1) + ":");
            for (int field : fields) {
                line.append(" | ").append(((TextView) row.findViewById(field)).getText());
            }
            System.out.println(line);
        }
        tap(Integer.getInteger("row", 1) - 1);
        System.out.println("notification: " + notificationTitle());
    }
}
