/*
 * A shared Robolectric harness for the app's tests. Before each test it starts the local stub
 * server on a free port, points the app at it, and creates a playback service whose binder it
 * registers, so both activities bind to that very instance. It then launches the app's launcher
 * activity and waits for its track list. Helpers advance the main looper's fake clock, tap rows,
 * render rows and read the notification, so subclasses assert through the same service, activity
 * and notification.
 */
package com.nortadex.edmmusic;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nortadex.edmmusic.activity.CategoryActivity;
import com.nortadex.edmmusic.service.PlaySongService;
import com.nortadex.edmmusic.soundcloud.Track;
import com.sun.net.httpserver.HttpServer;
import stubs.SoundCloudStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    public HttpServer server;
    public PlaySongService service;
    public CategoryActivity activity;

    @Before
    public void launch() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line.
        server = SoundCloudStub.start(0);
        // This must come before the activity launch, because the fetch thread reads this static
        // when it builds its URL.
        CategoryActivity.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        service = Robolectric.setupService(PlaySongService.class);
        // Without this mapping, bindService would not deliver this service's binder, and the tests
        // could not inspect the instance the activities drive.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlaySongService.class), service.onBind(null));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.nortadex.edmmusic");
        // The launcher activity is looked up from the package manager and then cast, so it must be
        // CategoryActivity for the harness to work.
        activity = (CategoryActivity) Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The fetch runs on a real thread while the main looper is paused, so its posted adapter
        // update runs only when the looper is idled. Sleeping gives the thread time to finish.
        while (activity.adapter == null) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Every stream URL gets a 1000 ms duration with no preparation delay. The timing tests
        // idle in steps of 1000 ms to reach the end of a track.
        for (Track track : activity.adapter.getTracks()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getmStreamURL()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @After
    public void stop() {
        server.stop(0);
    }

    public void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void tap(int row) {
        // A null view is enough because the click listener uses only the position. The 200 ms idle
        // lets the service prepare the track and post its notification.
        activity.listView.performItemClick(null, row, row);
        idle(200);
    }

    public String row(int position) {
        // A fresh row is inflated on each call, so rows beyond the visible ones can be read too.
        // Each of the five fields is followed by "|", so row 0 ends in "|4:02|".
        View row = activity.adapter.getView(position, null, activity.listView);
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.song_name, R.id.text_author, R.id.text_heard_rate, R.id.text_like_rate, R.id.durection}) {
            text.append(((TextView) row.findViewById(id)).getText()).append("|");
        }
        return text.toString();
    }

    public View notificationView() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // Notification id 1 is the one the service posts. Its remote views are inflated into a
        // throwaway FrameLayout so their buttons can be found and clicked.
        return shadowOf(manager).getNotification(1).contentView.apply(activity, new FrameLayout(activity));
    }

    public String notificationTitle() {
        return ((TextView) notificationView().findViewById(R.id.text_name_notification)).getText().toString();
    }
}
