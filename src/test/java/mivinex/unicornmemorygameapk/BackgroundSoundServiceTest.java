package mivinex.unicornmemorygameapk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSoundServiceTest {

    @Test
    public void playsTheShuffledTracksOneAfterAnotherUntilDestroyed() throws Exception {
        // The host's part: each raw track is said to last 50 ms. Once a track is prepared, a call in
        // a state that does not allow it puts the player in its error state, as on a device.
        ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        // Holds the shadow of the newest player, so the provider below sets up the player whose
        // source is being set.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            created[0].setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            return new ShadowMediaPlayer.MediaInfo(50, 0);
        });
        ServiceController<BackgroundSoundService> controller = Robolectric.buildService(BackgroundSoundService.class);
        BackgroundSoundService service = controller.create().get();

        assertEquals(5, service.playlist.size());
        assertEquals(new HashSet<>(Arrays.asList(R.raw.umgmusictrack1, R.raw.umgmusictrack2, R.raw.umgmusictrack3,
                R.raw.umgmusictrack4, R.raw.umgmusictrack5)), new HashSet<>(service.playlist));
        assertTrue(service.mp.isPlaying());

        // Each track is followed by the next one, past the end of the list.
        MediaPlayer previous = service.mp;
        // Seven turns over five tracks: turns 5 and 6 come after the end of the list.
        for (int track = 0; track < 7; track++) {
            // This is real time. The next track is started off the test thread, so the loop sleeps
            // instead of idling a looper.
            long deadline = System.currentTimeMillis() + 2000;
            // mp can be null between releasing one player and creating the next.
            while (service.mp == previous || service.mp == null) {
                assertTrue("no next track", System.currentTimeMillis() < deadline);
                Thread.sleep(10);
            }
            MediaPlayer current = service.mp;
            // 20 ms stays inside a 50 ms track, so the same player should still be playing.
            Thread.sleep(20);
            assertTrue("track " + track + " not playing", current.isPlaying());
            previous = current;
        }

        controller.destroy();
        assertNull(service.timer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(service.mp).getState());
    }
}
