/*
 * Checks that the category list shows the stub's three tracks for the app's genre with their
 * display fields. It also checks that tapping a row hands that very Track to the service, plays
 * its stream, sets myPermission and titles the notification.
 */
package com.nortadex.edmmusic;

import com.nortadex.edmmusic.activity.CategoryActivity;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CategoryActivityTest extends AppHost {
    @Test
    public void listShowsTheCategoryTracksFromSoundCloud() {
        assertEquals(3, activity.listView.getCount());
        // The columns are title, author, plays, likes and duration, each followed by "|".
        assertEquals("Blue Hour|DJ Nora|3100|260|4:02|", row(0));
        assertEquals("Sunrise Drive|Kai Lens|950|40|3:07|", row(1));
        assertEquals("Deep Night|DJ Nora|1200|87|3:35|", row(2));
    }

    @Test
    public void tappingARowPlaysThatTrack() {
        tap(1);
        // assertSame, not assertEquals: the service must hold the adapter's own object, not an
        // equal copy.
        assertSame(activity.adapter.getTracks().get(1), service.track);
        assertEquals(DataSource.toDataSource(service.track.getmStreamURL()), shadowOf(service.mediaPlayer).getDataSource());
        assertTrue(service.mediaPlayer.isPlaying());
        assertTrue(CategoryActivity.myPermission);
        assertEquals("Sunrise Drive", notificationTitle());
    }
}
