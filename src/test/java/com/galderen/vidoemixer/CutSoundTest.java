/*
 * Drives the cut screen the way a user reaches it. Setup starts the launcher with an empty
 * library, answers its SELECT_FILE request with sine.mp3 as a file Uri, and builds MainActivityCut
 * from the intent the launcher then starts. Media players see a 4000 ms length and AsyncTask work
 * runs inline, so each test taps views, advances the main looper and checks files, dialogs, toasts
 * and started intents.
 */
package com.galderen.vidoemixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.galderen.vidoemixer.activity.MainAct;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * The cut: an MP3 picked from the library is cut on MainActivityCut. sine.mp3 is 4 s of 48 kHz
 * MPEG-1 Layer III at 32 kb/s: 168 frames of 1152 samples and 96 bytes each, with no tag.
 */
@RunWith(RobolectricTestRunner.class)
public class CutSoundTest {
    private final File soundDir = new File(Environment.getExternalStorageDirectory(), "VideoMixer/mySounds");
    private byte[] song;
    private MainActivityCut cutScreen;

    @Before
    public void startCutScreenOnAPickedMp3() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The cut's background work then finishes within the tap instead of on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try (InputStream in = getClass().getResourceAsStream("/sine.mp3")) {
            song = in.readAllBytes();
        }
        MainActivity library = FirstFragmentTest.startApp(soundDir);
        File picked = new File(library.getCacheDir(), "sine.mp3");
        Files.write(picked.toPath(), song);
        ShadowActivity shadow = shadowOf(library);
        library.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT), FirstFragment.SELECT_FILE);
        // Because the result is a file Uri, MainActivity hands on the picked file's own path as
        // SOUND_PATH, without copying it to picked.mp3.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The launcher's next started intent is the one for MainActivityCut, so building from it
        // gives the cut screen that extra.
        cutScreen = Robolectric.buildActivity(MainActivityCut.class, shadow.getNextStartedActivity()).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cutWritesTheSelectedSecondsConvertsThemAndHandsOnTheAac() throws Exception {
        RangeSeekBar<Integer> range = cutScreen.findViewById(R.id.rangeSeekBar);
        assertEquals(3, (int) range.getSelectedMaxValue()); // whole seconds less one, once prepared
        range.setSelectedMinValue(1);
        range.setSelectedMaxValue(3);

        Dialog wait = cut("chorus");
        assertTrue(wait.isShowing());
        // Advancing the paused main looper by a second runs what the cut posted back, which closes
        // the wait dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // seconds 1 to 3 are frames 42 (41.7 rounded) to 125, end excluded
        byte[] cut = Files.readAllBytes(new File(soundDir, "chorus.mp3").toPath());
        // Frames are 144 * 32000 / 48000 = 96 bytes each, starting at offset 0. Frames 42 to 124
        // are therefore bytes 4032 to 11999: 83 frames, 7968 bytes.
        assertArrayEquals(Arrays.copyOfRange(song, 42 * 96, 125 * 96), cut);
        assertTrue(new File(soundDir, "chorus.aac").length() > 0);
        assertFalse(wait.isShowing());

        cutScreen.findViewById(R.id.btn_nextStep).performClick();
        Intent next = shadowOf(cutScreen).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        assertEquals("chorus.aac", next.getStringExtra("SOUND_NAME_AAC"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCutThatCannotBeConvertedOrReadClosesTheWaitDialog() throws Exception {
        RangeSeekBar<Integer> range = cutScreen.findViewById(R.id.rangeSeekBar);
        range.setSelectedMinValue(2);
        // Both ends convert to 2 * 48000 / 1152 = 83.3, rounded to 83, so the cut covers zero
        // frames.
        range.setSelectedMaxValue(2); // no frames: ffmpeg refuses the empty cut
        Dialog wait = cut("empty");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(wait.isShowing());

        // With its source deleted, the cut cannot read its input. After that failure the next
        // button still asks for a cut, so neither failed cut counts as made.
        new File(cutScreen.getIntent().getStringExtra("SOUND_PATH")).delete();
        wait = cut("gone");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wait.isShowing());
        cutScreen.findViewById(R.id.btn_nextStep).performClick();
        assertEquals(cutScreen.getString(R.string.mess_editfirst), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the save dialog from the cut icon, types the name without an extension and saves. It
     * returns the dialog shown after that, the wait dialog; the files then appear as name.mp3 and
     * name.aac.
     */
    private Dialog cut(String name) {
        cutScreen.findViewById(R.id.cut_icon).performClick();
        Dialog saveDialog = ShadowDialog.getLatestDialog();
        ((EditText) saveDialog.findViewById(R.id.filename)).setText(name);
        saveDialog.findViewById(R.id.save).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void playAgainReleasesTheStoppedPlayer() {
        View play = cutScreen.findViewById(R.id.play_icon);
        play.performClick();
        // mediaPlayer is static on CutSoundJadid, so the first player is kept before the second
        // tap replaces it. That tap must leave a new player playing and the first one released, in
        // END.
        MediaPlayer stopped = CutSoundJadid.mediaPlayer;
        play.performClick();

        assertTrue(CutSoundJadid.mediaPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(stopped).getState());
    }

    @Test
    public void nextBeforeACutAsksForOne() {
        cutScreen.findViewById(R.id.btn_nextStep).performClick();

        assertEquals(cutScreen.getString(R.string.mess_editfirst), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(cutScreen).getNextStartedActivity());
    }
}
