/*
 * Drives the player screen's button and checkboxes against the shared service after a row tap,
 * checking both the screen and the service state.
 */
package com.nortadex.edmmusic;

import com.nortadex.edmmusic.activity.MyMediaPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyMediaPlayerTest extends AppHost {
    @Test
    public void controlsDriveTheService() {
        tap(0);
        // This activity binds to the same service instance that the harness registered, so it sees
        // the track tapped above.
        MyMediaPlayer player = Robolectric.setupActivity(MyMediaPlayer.class);
        idle(200);
        assertEquals("Blue Hour", player.textTitle.getText().toString());
        assertEquals("Pause", player.buttonPlay.getText().toString());
        // No idle is needed here, because onPlay refreshes the view itself.
        player.buttonPlay.performClick();
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals("Play", player.buttonPlay.getText().toString());
        // Next and previous travel as broadcasts, so the title changes only after the looper is
        // idled.
        player.findViewById(R.id.button_next).performClick();
        idle(200);
        assertEquals("Sunrise Drive", player.textTitle.getText().toString());
        assertEquals("Pause", player.buttonPlay.getText().toString());
        player.findViewById(R.id.button_previous).performClick();
        idle(200);
        assertEquals(0, service.currentTrack);
        // The checkbox starts checked because replay is on by default, so one click turns replay
        // and looping off. Shuffle starts off, so one click turns it on.
        player.checkReplay.performClick();
        assertFalse(service.isReplay);
        assertFalse(service.mediaPlayer.isLooping());
        player.checkShuffle.performClick();
        assertTrue(service.isShuffle);
    }
}
