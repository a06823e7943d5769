/*
 * Drives MainActivityRec's recording screen under Robolectric and checks its files, dialogs,
 * intents and player state. setUp builds the activity and finds the record toggle; record() then
 * starts a take through the toggle and checks the RecordSound fragment's recorder. Because the
 * shadow recorder writes nothing, record() creates the take file itself, and each test goes on
 * from there. The tests use the save and cancel dialog, the play button and the next button, and
 * read the fragment's mediaRecorder field and the static RecordSound.mediaPlayer directly.
 */
package com.galderen.vidoemixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.galderen.vidoemixer.activity.MainAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/**
 * The recorder on MainActivityRec. Robolectric's recorder writes no file, so each test writes the
 * take where the microphone would.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSoundTest {
    /**
     * Parent folder that record() requires for every take path, and where a saved name such as
     * voice.aac is looked for.
     */
    private final File soundDir = new File(Environment.getExternalStorageDirectory(), "VideoMixer/mySounds");
    private ActivityController<MainActivityRec> controller;
    private MainActivityRec activity;
    private ToggleButton toggle;

    @Before
    public void setUp() {
        // Every source the shadow player opens reports a 4000 ms duration and no preparation
        // delay; the playback test's timings rest on this 4 s length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked at once.
        controller = Robolectric.buildActivity(MainActivityRec.class).setup();
        activity = controller.get();
        toggle = activity.findViewById(R.id.btn_recordagain);
    }

    /**
     * Starts a take and writes its file; returns it.
     */
    private File record() throws IOException {
        toggle.performClick();
        // The recorder fragment sits directly in the activity's content container, and its
        // recorder is read from the fragment's field.
        RecordSound recorder = (RecordSound) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ShadowMediaRecorder shadow = shadowOf(recorder.mediaRecorder);
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        File take = new File(shadow.getOutputPath());
        assertEquals(soundDir, take.getParentFile());
        assertTrue(take.getName().matches("Song\\d+\\.aac"));
        // createNewFile returns true only if the path did not exist yet, so each take must be
        // given a name not already on disk.
        assertTrue(take.createNewFile());
        return take;
    }

    @Test
    public void aSavedTakeIsRenamedAndHandedOn() throws IOException {
        File take = record();
        // A second click on the toggle ends the take and brings up the save dialog.
        toggle.performClick();

        Dialog saveDialog = ShadowDialog.getLatestDialog();
        assertTrue(saveDialog.isShowing());
        ((EditText) saveDialog.findViewById(R.id.filename)).setText("voice");
        saveDialog.findViewById(R.id.save).performClick();
        // Saving renames the take rather than copying it: the Song file is gone and the typed name
        // gains the .aac extension.
        assertFalse(take.exists());
        assertTrue(new File(soundDir, "voice.aac").exists());

        activity.findViewById(R.id.btn_nextStep).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        // The intent carries only the file name, not a path.
        assertEquals("voice.aac", next.getStringExtra("SOUND_NAME_AAC"));
    }

    @Test
    public void aTakeEndsAfter20SecondsAndCancelDeletesIt() throws IOException {
        File take = record();
        // Twenty seconds of looper time with no click must end the take by itself: the toggle
        // turns off and a dialog opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertFalse(toggle.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(take.exists());

        activity.findViewById(R.id.btn_nextStep).performClick();
        // After cancel, next acts as if nothing had been recorded.
        assertEquals(activity.getString(R.string.sele_mes), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aSecondTakeGetsItsOwnFileAndNextEndsIt() throws Exception {
        File first = record();
        toggle.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        // Two milliseconds pass between the takes, and record() then needs a path that does not
        // exist yet.
        Thread.sleep(2);

        File second = record(); // a new file, not the first take's
        // Next is pressed while the second take is still recording; the recorder must end up in
        // its initial state and the second take's name is handed on.
        activity.findViewById(R.id.btn_nextStep).performClick();
        RecordSound recorder = (RecordSound) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(recorder.mediaRecorder).getState());
        assertEquals(second.getName(), shadowOf(activity).getNextStartedActivity().getStringExtra("SOUND_NAME_AAC"));
        assertTrue(first.exists());
    }

    @Test
    public void playbackPausedByTheUserOrTheScreenPlaysOnAgain() throws IOException {
        record();
        toggle.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        View play = activity.findViewById(R.id.play);

        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        play.performClick();
        // Wall time since the first start is 1 + 1 + 2.5 = 4.5 s, more than the 4 s length, while
        // only 3.5 s have played, so the player must still be playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // past the first 4 s countdown
        assertTrue(RecordSound.mediaPlayer.isPlaying());

        // After the activity pauses and resumes, one click must start playback again.
        controller.pause().resume();
        play.performClick();
        assertTrue(RecordSound.mediaPlayer.isPlaying());
    }

    @Test
    public void closingTheScreenWhileRecordingStopsThe20SecondCap() throws IOException {
        record();
        // The test has no assertion and passes only if nothing throws when the cap's time passes
        // after destroy.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the 20 s cap must not fire
    }

    @Test
    public void nextWithNoTakeAsksForOne() {
        activity.findViewById(R.id.btn_nextStep).performClick();

        assertEquals(activity.getString(R.string.sele_mes), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
