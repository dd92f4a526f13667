package com.jalnedex.activity.safebox;

import static com.jalnedex.activity.safebox.SafeboxTab.click;
import static com.jalnedex.activity.safebox.SafeboxTab.files;
import static com.jalnedex.activity.safebox.SafeboxTab.popup;
import static com.jalnedex.activity.safebox.SafeboxTab.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.jalnedex.R;
import com.jalnedex.activity.safebox.audio.AudioAlbumListActivity;
import com.jalnedex.activity.safebox.audio.AudioListActivity;
import com.jalnedex.activity.safebox.audio.AudioRecordActivity;
import com.jalnedex.activity.safebox.audio.SelectorForAudioAlbumList;
import com.jalnedex.common.AppConstants;
import com.jalnedex.host.MainLooper;
import com.jalnedex.util.UserSafeboxUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The safebox's recordings from HomeActivity's safebox tab: the recorder of the tab's add menu
 * records (the microphone's bytes are written where the app's MediaRecorder was told to write
 * them), the recording is encrypted into an album, and played from the album's list out of its
 * decrypted copy.
 */
@RunWith(RobolectricTestRunner.class)
public class SafeboxRecordingTest {

    private SafeboxTab tab;

    @Before
    public void openSafeboxTab() throws Exception {
        tab = new SafeboxTab();
        // every clip the app's player is given lasts half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void stop() {
        tab.stop();
    }

    @Test
    public void recordedIntoAnAlbumAndPlayedFromIt() throws Exception {
        tap(tab.addMenu(0), 5);
        AudioRecordActivity recorder = tab.pick(AudioRecordActivity.class);
        click(recorder, R.id.audio_record_btn);
        MediaRecorder mic = ReflectionHelpers.getField(recorder, "mediaRecorder");
        byte[] sound = new byte[1000];
        Arrays.fill(sound, (byte) 7);
        File recording = new File(shadowOf(mic).getOutputPath());
        Files.write(recording.toPath(), sound);
        click(recorder, R.id.audio_record_btn);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.audio_encrypt_btn).getVisibility());

        // encrypt: the first recordings album is chosen; the tab puts the recording in it
        click(recorder, R.id.audio_encrypt_btn);
        tap((ListView) popup().findViewById(R.id.safebox_add_view), 0);
        tab.picked(recorder);
        String album = UserSafeboxUtil.listTypeFolders(UserSafeboxUtil.SafeType.RECORD).get(0).getItemPath();
        MainLooper.idleUntil(() -> files(album).length == 1 && AppConstants.processingFiles.isEmpty());
        String name = recording.getName();
        assertArrayEquals(new String[] {name}, files(album));
        assertFalse(Arrays.equals(sound, Files.readAllBytes(new File(album, name).toPath())));

        // the recordings category, its album; a tap decrypts the recording, play plays it to its end
        AudioAlbumListActivity albums = tab.category(2, AudioAlbumListActivity.class);
        tap((GridView) albums.findViewById(R.id.grid_view), 0);
        AudioListActivity list = tab.open(AudioListActivity.class, shadowOf(albums).getNextStartedActivity());
        ListView recordings = list.findViewById(R.id.list_view);
        assertEquals(1, recordings.getAdapter().getCount());
        View row = recordings.getAdapter().getView(0, null, recordings);
        recordings.performItemClick(row, 0, 0);
        File plain = new File(album, ".temp/" + name);
        MediaPlayer player = ReflectionHelpers.getField(list, "mediaPlayer");
        MainLooper.idleUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.PREPARED);
        assertArrayEquals(sound, Files.readAllBytes(plain.toPath()));
        assertEquals(DataSource.toDataSource(plain.getPath()), shadowOf(player).getDataSource());
        row.findViewById(R.id.ibAudioPlay_Pause).performClick();
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());
    }

    @Test
    public void aRecordingPlayedToItsEndPlaysAgain() throws Exception {
        tap(tab.addMenu(0), 5);
        AudioRecordActivity recorder = tab.pick(AudioRecordActivity.class);
        click(recorder, R.id.audio_record_btn);
        MediaRecorder mic = ReflectionHelpers.getField(recorder, "mediaRecorder");
        byte[] sound = new byte[1000];
        Arrays.fill(sound, (byte) 7);
        Files.write(new File(shadowOf(mic).getOutputPath()).toPath(), sound);
        click(recorder, R.id.audio_record_btn);
        MediaPlayer player = ReflectionHelpers.getField(recorder, "mediaPlayer");
        // the recordings list slides in and the recording is loaded into the player
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).getState());

        // the first play runs to its end; play again starts the recording once more
        click(recorder, R.id.audio_play_btn);
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlaying());
        // from here the player answers a call in a wrong state as a device's does
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        click(recorder, R.id.audio_play_btn);
        assertTrue(player.isPlaying());
    }

    /** A song saved in Music through the device's media store (which names the file). */
    private static File song(String name, String content) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Music/");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            return SafeboxTab.file(file.getParentFile(), file.getName(), content);
        }
    }

    @Test
    public void anEmptySongOfAFolderPutInAnAlbumIsLeftOut() throws Exception {
        File song = song("a.mp3", "la la la");
        song("b.mp3", "");

        // the tab's add menu, audio: the Music folder is checked and put in the first recordings album
        tap(tab.addMenu(0), 2);
        SelectorForAudioAlbumList folders = tab.pick(SelectorForAudioAlbumList.class);
        ListView folderList = folders.findViewById(R.id.list_view);
        MainLooper.idleUntil(() -> folderList.getAdapter().getCount() > 0);
        click(folders, R.id.lv_checked);
        click(folders, R.id.addtosafebox);
        tap((ListView) SafeboxTab.dialog().findViewById(R.id.safebox_add_view), 0);
        // only the song with sound is handed to the tab
        assertEquals(Arrays.asList(song.getPath()), shadowOf(folders).getResultIntent().getStringArrayListExtra("paths"));
    }
}
