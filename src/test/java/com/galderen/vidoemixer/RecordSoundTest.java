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
import android.widget.EditText;
import android.widget.ToggleButton;

import com.galderen.vidoemixer.activity.MainAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    private final File soundDir = new File(Environment.getExternalStorageDirectory(), "VideoMixer/mySounds");
    private MainActivityRec activity;
    private ToggleButton toggle;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        activity = Robolectric.buildActivity(MainActivityRec.class).setup().get();
        toggle = activity.findViewById(R.id.btn_recordagain);
    }

    /**
     * Starts a take and writes its file; returns it.
     */
    private File record() throws IOException {
        toggle.performClick();
        RecordSound recorder = (RecordSound) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ShadowMediaRecorder shadow = shadowOf(recorder.mediaRecorder);
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        File take = new File(shadow.getOutputPath());
        assertEquals(soundDir, take.getParentFile());
        assertTrue(take.getName().matches("Song\\d+\\.aac"));
        assertTrue(take.createNewFile());
        return take;
    }

    @Test
    public void aSavedTakeIsRenamedAndHandedOn() throws IOException {
        File take = record();
        toggle.performClick();

        Dialog saveDialog = ShadowDialog.getLatestDialog();
        assertTrue(saveDialog.isShowing());
        ((EditText) saveDialog.findViewById(R.id.filename)).setText("voice");
        saveDialog.findViewById(R.id.save).performClick();
        assertFalse(take.exists());
        assertTrue(new File(soundDir, "voice.aac").exists());

        activity.findViewById(R.id.btn_nextStep).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        assertEquals("voice.aac", next.getStringExtra("SOUND_NAME_AAC"));
    }

    @Test
    public void aTakeEndsAfter20SecondsAndCancelDeletesIt() throws IOException {
        File take = record();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertFalse(toggle.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(take.exists());
    }

    @Test
    public void nextWithNoTakeAsksForOne() {
        activity.findViewById(R.id.btn_nextStep).performClick();

        assertEquals(activity.getString(R.string.sele_mes), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
