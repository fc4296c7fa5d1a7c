/*
 * Exercises the playback service through its notification controls and the fake media clock. Every
 * test except the destroy case taps a row first, then clicks views of the inflated notification or
 * advances time. Each track lasts 1000 ms, so idling 1000 ms reaches a track's end. The cases
 * cover pause and resume, stopping at the list ends, closing, opening the player, replay looping,
 * and in-order and shuffled advance.
 */
package com.nortadex.edmmusic;

import android.widget.ImageView;

import com.nortadex.edmmusic.activity.CategoryActivity;
import com.nortadex.edmmusic.activity.MyMediaPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaySongServiceTest extends AppHost {
    /**
     * Clicking a view of the inflated notification fires its pending intent. The 200 ms idle lets
     * the service handle the broadcast and repost the notification, which the next lookup reads
     * afresh.
     */
    public void click(int id) {
        notificationView().findViewById(id).performClick();
        idle(200);
    }

    /**
     * Returns the drawable resource the play image was built from, which shows whether the service
     * considers itself playing.
     */
    public int playIcon() {
        return shadowOf(((ImageView) notificationView().findViewById(R.id.image_play_notification)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playButtonPausesAndResumes() {
        tap(0);
        click(R.id.image_play_notification);
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, playIcon());
        click(R.id.image_play_notification);
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_white_24dp, playIcon());
    }

    @Test
    public void nextAndPreviousStopAtTheListEnds() {
        // From the last of three tracks, next stays at index 2. Three previous clicks go 1, 0, 0,
        // stopping rather than wrapping, and next then moves to 1.
        tap(2);
        click(R.id.image_next_notification);
        assertEquals(2, service.currentTrack);
        click(R.id.image_prev_notification);
        click(R.id.image_prev_notification);
        click(R.id.image_prev_notification);
        assertEquals(0, service.currentTrack);
        click(R.id.image_next_notification);
        assertEquals(1, service.currentTrack);
        assertEquals("Sunrise Drive", notificationTitle());
    }

    @Test
    public void closeCancelsTheNotificationAndStopsTheService() {
        tap(0);
        click(R.id.image_close_notification);
        assertNull(shadowOf(service.notificationManager).getNotification(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(CategoryActivity.myPermission);
    }

    @Test
    public void destroyBeforeAnyTrackPlayed() {
        service.onDestroy();
    }

    @Test
    public void tappingTheNotificationOpensThePlayer() throws Exception {
        tap(0);
        shadowOf(service.notificationManager).getNotification(1).contentIntent.send();
        assertEquals(MyMediaPlayer.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replayRepeatsTheTrack() {
        tap(1);
        idle(3000);
        assertEquals(1, service.currentTrack);
        assertTrue(service.mediaPlayer.isPlaying());
    }

    @Test
    public void inOrderPlaysTheNextTrackAndAfterTheLastTheFirst() {
        // With replay off, completion advances. tap(1) plus 1000 ms ends track 1 and starts track
        // 2, and another 1000 ms ends the last track and wraps to 0.
        service.isReplay = false;
        tap(1);
        idle(1000);
        assertEquals(2, service.currentTrack);
        assertEquals("Deep Night", notificationTitle());
        idle(1000);
        assertEquals(0, service.currentTrack);
        assertTrue(service.mediaPlayer.isPlaying());
    }

    @Test
    public void shufflePlaysAnotherTrack() {
        service.isReplay = false;
        // Shuffle must pick an index other than the one that ended, and the service's track must
        // be the list entry at that index.
        service.isShuffle = true;
        tap(1);
        idle(1000);
        assertNotEquals(1, service.currentTrack);
        assertSame(activity.adapter.getTracks().get(service.currentTrack), service.track);
        assertTrue(service.mediaPlayer.isPlaying());
    }
}
