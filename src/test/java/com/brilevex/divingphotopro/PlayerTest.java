/*
 * Drives PlayerControlActivity under Robolectric against MediaStoreFake, registered as the "media"
 * content provider, to check audio and video playback, track titles, skipping of files that fail
 * to load, elapsed-time labels and the messages shown for an empty store. The @Before method runs
 * before each test and sets the shared state: the static audio and video lists and the
 * ShadowMediaPlayer info provider. The music() helper adds a track and its title.
 * App.currentMusicIndex is set before the activity is built so that playback starts at that track.
 */
package com.brilevex.divingphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.brilevex.divingphotopro.app.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void phoneWithAMediaStore() {
        Phone.install(true);
        // The lists are static and outlive a single test, so they are emptied here to keep files
        // added by an earlier test out of this one.
        MediaStoreFake.audio.clear();
        MediaStoreFake.video.clear();
        Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        // Every data source reports a 60000 ms duration, so the 2.1 s and 1.1 s waits below stay
        // well inside a track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Builds the path under the public Music directory, registers it in the store, and gives it a
     * title through the retriever shadow. The path is returned so a caller can attach a failure to
     * it.
     */
    static String music(String name, String title) {
        String path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name).getPath();
        MediaStoreFake.audio.add(path);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        return path;
    }

    @Test
    public void playsTheMusicFolderWithPauseNextAndElapsedTime() {
        music("a.mp3", "First song");
        music("b.mp3", "Second song");
        // This file lies outside the Music folder and is not counted as a track: next() from the
        // second song wraps straight back to the first.
        MediaStoreFake.audio.add("/elsewhere/c.mp3");
        PlayerControlActivity player = Robolectric.setupActivity(PlayerControlActivity.class);

        player.play(null);
        assertEquals("First song", Phone.textOf(player, R.id.music_name));
        assertTrue(player.mp.isPlaying());
        // Advancing the main looper by 2100 ms moves the player clock, and the label shows whole
        // seconds, "0:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", Phone.textOf(player, R.id.music_time));
        // A second play() on a running track pauses it.
        player.play(null);
        assertFalse(player.mp.isPlaying());

        player.next(null);
        assertEquals("Second song", Phone.textOf(player, R.id.music_name));
        player.next(null);
        assertEquals("First song", Phone.textOf(player, R.id.music_name));
    }

    @Test
    public void aTrackThatCannotBePlayedIsNamedAndNextSkipsIt() {
        music("a.mp3", "First song");
        // Setting b.mp3 as the data source will throw this IOException, so that track cannot
        // start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(music("b.mp3", "Second song")), new IOException("unreadable"));
        App.currentMusicIndex = 1;
        PlayerControlActivity player = Robolectric.setupActivity(PlayerControlActivity.class);
        player.play(null);
        // The message names the file, not its "Second song" title.
        assertEquals("Cannot play b.mp3", Phone.textOf(player, R.id.music_name));
        player.next(null);
        assertEquals("First song", Phone.textOf(player, R.id.music_name));
        assertTrue(player.mp.isPlaying());
        // From index 0, next() lands on b.mp3 again, fails again and names it again.
        player.next(null);
        assertEquals("Cannot play b.mp3", Phone.textOf(player, R.id.music_name));

        // The saved index points past the files left.
        App.currentMusicIndex = 5;
        player = Robolectric.setupActivity(PlayerControlActivity.class);
        // With the index beyond both files, play() starts at the first song instead of failing.
        player.play(null);
        assertEquals("First song", Phone.textOf(player, R.id.music_name));
    }

    @Test
    public void switchedToVideoItPlaysTheMoviesFolderOnItsTexture() {
        String movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
        MediaStoreFake.video.add(movies + "/dive1.mp4");
        MediaStoreFake.video.add(movies + "/dive2.mp4");
        PlayerControlActivity player = Robolectric.setupActivity(PlayerControlActivity.class);
        player.clickSwitch(null);
        ((TextureView) player.findViewById(R.id.textureView)).setSurfaceTexture(new SurfaceTexture(0));
        // The texture view receives a SurfaceTexture before play() so that the video has a surface
        // to render to.
        player.play(null);
        assertTrue(player.mp.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.textureView).getVisibility());
        // After 1100 ms the video label shows one whole second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:01", Phone.textOf(player, R.id.video_time));
        player.next(null);
        assertEquals(1, App.currentMovieIndex);
        assertTrue(player.mp.isPlaying());
    }

    @Test
    public void emptyStoreAsksForMusicAndSwitchingShowsVideo() {
        // The @Before method emptied both lists, so neither audio nor video has any files.
        PlayerControlActivity player = Robolectric.setupActivity(PlayerControlActivity.class);
        player.play(null);
        assertEquals("No audio file.\nPlease copy music to \"/Music\"", Phone.textOf(player, R.id.music_name));

        // Switching to video mode reuses the music_name label for "Video" and hides the music
        // time.
        player.clickSwitch(null);
        assertEquals("Video", Phone.textOf(player, R.id.music_name));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.music_time).getVisibility());
        player.play(null);
        assertEquals("No video file.\nPlease copy video to \"/Movies\"", Phone.textOf(player, R.id.music_name));
    }
}
