/*
 * Drives the sound library through MainActivity. startApp puts empty files in the mySounds folder,
 * starts the launcher and idles its main looper; the tests then tap rows, buttons and dialogs and
 * check the grid, files, toasts and started intents. FirstFragment.selectedIndex and
 * FirstFragment.mediaPlayer are static, so tests read the current player from the class. startApp
 * is shared with CutSoundTest.
 */
package com.galderen.vidoemixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.galderen.vidoemixer.activity.MainAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The sound library, started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstFragmentTest {
    private final File soundDir = new File(Environment.getExternalStorageDirectory(), "VideoMixer/mySounds");

    @Before
    public void setUp() {
        FirstFragment.selectedIndex = 0; // static: it outlives each test's fragment
        // Every data source reports a 4000 ms length, so the shadow player can prepare and play
        // the empty files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /**
     * Names may include a subfolder, such as sub/b.aac, hence the mkdirs. Files are created empty,
     * which is enough, since only names and players are checked.
     */
    static MainActivity startApp(File soundDir, String... sounds) throws IOException {
        for (String sound : sounds) {
            File file = new File(soundDir, sound);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs anything posted during start-up before a test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clearNextStartedActivities(); // the permission request
        return activity;
    }

    /**
     * Names come from the adapter, not the views, and are sorted because the order of the folder
     * listing is not fixed.
     */
    private static List<String> listed(Activity activity) {
        StaggeredGridView grid = activity.findViewById(R.id.grid_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add((String) grid.getAdapter().getItem(i));
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Rows are the grid's child views, so a position counts only among rows laid out, which holds
     * for these short lists.
     */
    private static View row(Activity activity, int position) {
        return ((ViewGroup) activity.findViewById(R.id.grid_view)).getChildAt(position);
    }

    @Test
    public void listsEveryAacAndRemovesTopLevelMp3() throws IOException {
        MainActivity activity = startApp(soundDir, "a.aac", "sub/b.aac", "cut.mp3", "sub/keep.mp3");

        // The adapter holds bare names: b.aac, found in sub, is listed without its folder.
        // Top-level MP3s are deleted, while the one in a subfolder stays.
        assertEquals(Arrays.asList("a.aac", "b.aac"), listed(activity));
        assertFalse(new File(soundDir, "cut.mp3").exists());
        assertTrue(new File(soundDir, "sub/keep.mp3").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.emptylist).getVisibility());
    }

    @Test
    public void emptyFolderShowsEmptyStateAndNextAsksForASound() throws IOException {
        MainActivity activity = startApp(soundDir);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptylist).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_music).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.add_music_bottom).getVisibility());
        activity.findViewById(R.id.btn_nextStep).performClick();
        assertEquals(activity.getString(R.string.add_sound), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rowButtonPlaysItsFileAndASecondTapStopsIt() throws IOException {
        MainActivity activity = startApp(soundDir, "a.aac");
        View play = row(activity, 0).findViewById(R.id.btn_go);

        play.performClick();
        assertTrue(FirstFragment.mediaPlayer.isPlaying());
        // The player is given the file's plain path parsed as a Uri, with no file scheme.
        assertEquals(DataSource.toDataSource(activity, Uri.parse(new File(soundDir, "a.aac").getPath())),
                shadowOf(FirstFragment.mediaPlayer).getDataSource());
        play.performClick();
        assertFalse(FirstFragment.mediaPlayer.isPlaying());
    }

    @Test
    public void selectedRowIsHandedToTheNextScreen() throws IOException {
        MainActivity activity = startApp(soundDir, "a.aac", "b.aac");
        TextView second = row(activity, 1).findViewById(R.id.txt);

        // The permission is granted before next is tapped; that tap is also expected to create
        // myVideo beside mySounds.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // However often the first row is tapped, one tap on the second must leave index 1 selected
        // and next enabled.
        for (int tap = 0; tap < 1000; tap++) {
            row(activity, 0).findViewById(R.id.txt).performClick();
        }
        second.performClick();
        assertEquals(1, FirstFragment.selectedIndex);
        assertTrue(activity.findViewById(R.id.btn_nextStep).isEnabled());
        activity.findViewById(R.id.btn_nextStep).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        // The extra is the row's shown text, and JustCut is passed as the string false, not a
        // boolean.
        assertEquals(second.getText().toString(), next.getStringExtra("SOUND_NAME_AAC"));
        assertEquals("false", next.getStringExtra("JustCut"));
        assertTrue(new File(soundDir.getParentFile(), "myVideo").isDirectory());
    }

    @Test
    public void aPositionFromAnEarlierListIsNotReadInANewOne() throws IOException {
        MainActivity before = startApp(soundDir, "a.aac", "b.aac");
        row(before, 1).findViewById(R.id.txt).performClick();
        new File(soundDir, "b.aac").delete();

        // Row 1 was selected in the first list. The second launcher lists only a.aac, and next
        // must still hand on that name rather than read the old position.
        MainActivity activity = startApp(soundDir);
        activity.findViewById(R.id.btn_nextStep).performClick();
        assertEquals("a.aac", shadowOf(activity).getNextStartedActivity().getStringExtra("SOUND_NAME_AAC"));
    }

    @Test
    public void playingReleasesThePlayerAndTimerItReplacesAndAnUnreadableSoundPlaysNothing() throws IOException {
        MainActivity activity = startApp(soundDir, "a.aac", "b.aac");
        SampleAdapter adapter = (SampleAdapter) ((StaggeredGridView) activity.findViewById(R.id.grid_view)).getAdapter();
        View playA = row(activity, 0).findViewById(R.id.btn_go);
        View playB = row(activity, 1).findViewById(R.id.btn_go);

        playA.performClick();
        MediaPlayer first = FirstFragment.mediaPlayer;
        // The adapter's timer is kept so the test can show that playing B cancelled it: scheduling
        // on a cancelled Timer throws IllegalStateException.
        Timer firstTimer = adapter.timer;
        playB.performClick();
        assertTrue(FirstFragment.mediaPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertThrows(IllegalStateException.class, () -> firstTimer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0)); // cancelled
        // A second tap on B stops it before the failing case.
        playB.performClick();

        // The name is read from row 0 because the listing order is not fixed.
        String nameA = ((TextView) row(activity, 0).findViewById(R.id.txt)).getText().toString();
        // Setting a data source for A now throws IOException; after that tap no player is playing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse(new File(soundDir, nameA).getPath())), new IOException());
        playA.performClick();
        assertFalse(FirstFragment.mediaPlayer.isPlaying());
    }

    @Test
    public void deleteAsksFirstAndAcceptDeletesEverySound() throws IOException {
        MainActivity activity = startApp(soundDir, "a.aac", "b.aac");

        activity.findViewById(R.id.btn_deleteSound).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.decline).performClick();
        assertTrue(new File(soundDir, "a.aac").exists());

        activity.findViewById(R.id.btn_deleteSound).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.accept).performClick();
        assertFalse(dialog.isShowing());
        // list() returning an empty array rather than null shows that the folder itself is kept
        // while every sound is gone.
        assertEquals(Collections.emptyList(), Arrays.asList(soundDir.list()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptylist).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.grid_view).getVisibility());
        assertFalse(activity.findViewById(R.id.btn_nextStep).isEnabled());
        assertEquals(activity.getString(R.string.toastdeletesong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addOpensTheRecorderOrThePickerWhosePickReachesTheCutScreen() throws IOException {
        MainActivity activity = startApp(soundDir, "a.aac");
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.add_music_bottom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rec).performClick();
        assertEquals(MainActivityRec.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.add_music_bottom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.music).performClick();
        // The picker is started for a result through a wrapping intent whose EXTRA_INTENT is the
        // GET_CONTENT request for audio/mpeg. Its result therefore comes back to MainActivity
        // under SELECT_FILE.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(FirstFragment.SELECT_FILE, picker.requestCode);
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/mpeg", pick.getType());

        // song.mp3 is never created: a file Uri's path is handed to the cut screen as it is,
        // without the file being opened.
        File song = new File(soundDir.getParentFile(), "song.mp3");
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        Intent cut = shadow.getNextStartedActivity();
        assertEquals(MainActivityCut.class.getName(), cut.getComponent().getClassName());
        assertEquals(song.getPath(), cut.getStringExtra("SOUND_PATH"));

        // a content: Uri is read through the resolver into a file that the cut screen can open
        Uri content = Uri.parse("content://media/external/audio/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(content));
        File copy = new File(shadow.getNextStartedActivity().getStringExtra("SOUND_PATH"));
        assertEquals(Arrays.toString(new byte[]{1, 2, 3}), Arrays.toString(Files.readAllBytes(copy.toPath())));
    }
}
