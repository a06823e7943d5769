/*
 * Records microphone takes as AAC files in the app's "mySounds" folder on external storage, plays
 * the last take back, and passes its file name to MainAct. Checking the toggle starts the progress
 * animation through run(). It then calls startRecording, which names the file, configures the
 * recorder through setUp and starts a 20 s countdown. Unchecking the toggle, a second press after
 * 1.5 s, or the end of the countdown all lead to finishRecording. finishRecording stops the
 * recorder, opens a dialog to save or delete the take, and points the static mediaPlayer at the
 * file. The flag recording, the field file, the name soundFileName and the static soundRec are
 * shared by the click handlers, the lifecycle callbacks and the timers.
 */
package com.galderen.vidoemixer;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galderen.vidoemixer.activity.MainAct;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class RecordSound extends Fragment {

    private DonutProgress donutProgress;
    ObjectAnimator anim;
    private static final int SELECT_FILE = 222;
    File root;
    AnimatorSet set;
    Chronometer chronometer;
    Button nextstep;
    MediaRecorder mediaRecorder = new MediaRecorder();
    File file;
    /**
     * Guards every mediaRecorder.stop() call, since stopping a recorder that never started throws;
     * each stop path sets it back to false.
     */
    Boolean recording = false;
    String soundFileName;
    /**
     * Full path of the current take. It is static, so it can be read without an instance, and it
     * is set again on save to the possibly renamed path.
     */
    static String soundRec;
    Typeface khandBold;
    CountDownTimer countDownTimer, countDownTimerPlay;
    ToggleButton try_rec;
    ImageView play;
    /**
     * Start time in wall-clock ms, used to ignore a stop press that comes 1500 ms or less after
     * the take began.
     */
    long recordingStartTime = 0;
    Calendar cal = Calendar.getInstance();
    TextView text;
    int finishedTakes = 0;
    /**
     * Milliseconds of playback the play countdown still has to run; it starts at the clip length
     * and is lowered by each tick.
     */
    int time_play;

    public static RecordSound newInstance() {
        return new RecordSound();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.record_sound, container, false);

        chronometer = (Chronometer) rootView.findViewById(R.id.chronometer1);
        donutProgress = (DonutProgress) rootView.findViewById(R.id.donut_progress);
        try_rec = (ToggleButton) rootView.findViewById(R.id.btn_recordagain);
        nextstep = (Button) rootView.findViewById(R.id.btn_nextStep);
        play = (ImageView) rootView.findViewById(R.id.play);
        text = (TextView) rootView.findViewById(R.id.record_sound_id);

        khandBold = Typeface.createFromAsset(getContext().getAssets(), "font.ttf");
        text.setTypeface(khandBold);
        try_rec.setTypeface(khandBold);
        nextstep.setTypeface(khandBold);

        // Builds the path external storage / app_name / mySounds /; mkdirs creates any missing
        // parent folders, so the recorder can write there later.
        root = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + "mySounds" + File.separator);
        root.mkdirs();

        // A placeholder animator, so that anim.cancel() in the unchecked branch has an object even
        // though run() only rebuilds anim on its unused simple path.
        anim = ObjectAnimator.ofInt(donutProgress, "progress", 0, 1);


        try_rec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (try_rec.isChecked()) {

                    // When a take is already running, a checked press only ends it after 1500 ms;
                    // for example, a press 1200 ms in is ignored and the take goes on.
                    if (recording) {

                        if (System.currentTimeMillis() - recordingStartTime > 1500) {
                            finishRecording();
                        }
                    } else {
                        run();
                        soundRec = root + "/" + soundFileName;
                        // Resetting the base to now makes the chronometer count up from 0:00 for
                        // the new take.
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        chronometer.start();
                        // While recording, the chronometer takes the place of the play button;
                        // finishRecording swaps them back.
                        play.setVisibility(View.GONE);
                        chronometer.setVisibility(View.VISIBLE);
                        startRecording();
                    }
                } else {
                    // set was built by run() on the press that started this take, so both
                    // animations can be cancelled before the take is closed.
                    anim.cancel();
                    set.cancel();
                    finishRecording();
                }
            }
        });


        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // time_play is reset to the whole clip length on every press, and
                // startCountDownTimerPlay runs the countdown from that value.
                time_play = mediaPlayer.getDuration();
                // state flips on each press: true means play and show the pause icon, false means
                // pause and show the play icon.
                state = !state;
                if (state) {
                    mediaPlayer.start();

                    startCountDownTimerPlay();
                    play.setBackgroundResource(R.drawable.btn_pause);
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // Calling onTick directly only stores the paused position in time_play. It
                        // does not stop the running countdown; the next play cancels it.
                        countDownTimerPlay.onTick(mediaPlayer.getCurrentPosition());
                    }
                    play.setBackgroundResource(R.drawable.btn_play);
                }
            }


        });
        nextstep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused first so it does not keep sounding after the next screen
                // opens.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }

                // file is null before the first take and after a take is deleted, and
                // String.valueOf(null) gives "null", so the user gets a toast instead of moving
                // on.
                if ((String.valueOf(file)).equals("null")) {
                    Toast toast = Toast.makeText(getContext(), R.string.sele_mes, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // finishedTakes counts finishRecording calls. At zero no take was finished, and
                    // while recording a later take is unfinished, so the recorder and the 20 s
                    // timer are stopped here. countDownTimer is set because file being non-null means
                    // startRecording already ran.
                    if (finishedTakes == 0 || recording) {
                        chronometer.stop();
                        if (recording) {
                            mediaRecorder.stop();
                        }
                        mediaRecorder.reset();

                        recording = false;
                        countDownTimer.cancel();
                    }
                    // MainAct receives only the file name, not the full path, under
                    // SOUND_NAME_AAC, together with JustCut set to "false".
                    Intent vidCut = new Intent(getContext(), MainAct.class);
                    vidCut.putExtra("SOUND_NAME_AAC", soundFileName);
                    vidCut.putExtra("JustCut", "false");
                    startActivity(vidCut);

                    // The myVideo folder is created only when write permission to external storage
                    // is already granted.
                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        File saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.app_name) + File.separator + "myVideo");
                        saveDir.mkdirs();
                    }
                }
            }
        });

        return rootView;

    }

    /**
     * Builds the dialog but does not show it. It wraps its content, has a transparent background,
     * and cannot be dismissed with Back, so the user has to press save or cancel, which
     * finishRecording wires up.
     */
    private Dialog showSaveName(Context mContext) {
        final Dialog textDialog = new Dialog(mContext, R.style.DialogAnimation);
        textDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        textDialog.setContentView(R.layout.dialog_save_name);
        textDialog.setCancelable(false);
        return textDialog;

    }

    /**
     * Starts the progress ring animation on the UI thread. Because useSimpleAnim is a constant
     * false, the AnimatorSet from progress_anim is the path that runs, and it is stored in set for
     * later cancelling.
     */
    public void run() {
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                final boolean useSimpleAnim = false;

                if (useSimpleAnim) {
                    anim = ObjectAnimator.ofInt(donutProgress, "progress", 0, 1);
                    anim.setInterpolator(new DecelerateInterpolator());
                    anim.setDuration(1);

                    anim.start();
                } else {
                    set = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.progress_anim);
                    set.setInterpolator(new DecelerateInterpolator());
                    set.setTarget(donutProgress);
                    set.start();
                }
            }
        });
    }

    private void startRecording() {

        cal = Calendar.getInstance();
        // The name comes from the current time in ms; for example, 12345 gives "Song12345.aac", so
        // each take gets its own name.
        soundFileName = "Song" + cal.getTimeInMillis() + ".aac";


        file = new File(root, soundFileName);


        // recording goes true before prepare/start so the stop paths call stop(), and false again
        // when start() throws. The 20 s timer starts either way.
        recording = true;
        recordingStartTime = System.currentTimeMillis();

        // The recorder must be configured and prepared before start(). If prepare() fails inside
        // setUp, start() throws the IllegalStateException caught below.
        setUp();
        try {
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recording = false;
        }
        startCountDownTimer();
    }

    /**
     * The setter order follows what MediaRecorder needs: audio source, then output format, then
     * encoder, and the output file before prepare(). The output is the path of file, which
     * startRecording has just set.
     */
    private void setUp() {
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioEncodingBitRate(99999999);
        mediaRecorder.setAudioSamplingRate(99999999);
        mediaRecorder.setOutputFile(String.valueOf(file));
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops only an active take, then reset and release free the native recorder; after
        // release the recorder cannot be used again.
        if (recording) {
            mediaRecorder.stop();
        }
        mediaRecorder.reset();

        recording = false;
        mediaRecorder.release();
        // The 20 s timer must not end a take on a fragment that is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen leaves nothing playing or counting, and the button shows the
        // play icon.
        chronometer.stop();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        play.setBackgroundResource(R.drawable.btn_play);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        play.setBackgroundResource(R.drawable.btn_play);
        // Clearing state makes the next play press start playback instead of pausing.
        state = false;
        if (recording) {
            mediaRecorder.stop();
        }
        // reset() puts the recorder back to its initial state, so a later setUp can configure it
        // again.
        mediaRecorder.reset();

        recording = false;
    }

    private void startCountDownTimer() {
        // 20 s = 20000 ms. The 100 ms ticks do nothing, and only onFinish acts, by closing the
        // take.
        int duration = 20 * 1000;

        // Initialize a new CountDownTimer instance
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                finishRecording();
            }
        }.start();

    }

    private void startCountDownTimerPlay() {
        // Cancelling the previous countdown keeps just one of them running, so an old one cannot
        // reset the icon in the middle of a replay.
        if (countDownTimerPlay != null) {
            countDownTimerPlay.cancel();
        }

        // Initialize a new CountDownTimer instance
        countDownTimerPlay = new CountDownTimer(time_play, 500) {
            public void onTick(long millisUntilFinished) {
                time_play = (int) millisUntilFinished;

            }

            public void onFinish() {
                // pause, not stop: a stopped player cannot start again without a new prepare().
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);
                }
                play.setBackgroundResource(R.drawable.btn_play);
                state = false;
            }
        }.start();

    }

    private void finishRecording() {
        // The next-step handler reads this count; at 0 it still has to stop the recorder itself.
        finishedTakes++;
        chronometer.stop();
        final Dialog dialog;

        // setChecked does not call the click listener, so unchecking here does not enter
        // finishRecording a second time.
        try_rec.setChecked(false);

        chronometer.setVisibility(View.GONE);
        play.setVisibility(View.VISIBLE);

        dialog = showSaveName(getContext());

        Button save = (Button) dialog.findViewById(R.id.save);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        TextView enter_name = (TextView) dialog.findViewById(R.id.enter_name);
        final EditText mFilename = (EditText) dialog.findViewById(R.id.filename);

        enter_name.setTypeface(khandBold);
        save.setTypeface(khandBold);
        cancel.setTypeface(khandBold);
        mFilename.setTypeface(khandBold);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Deletes the take under its current name, which is the timestamp name, because
                // nothing has been renamed yet.
                String location = root + "/" + soundFileName;

                final File file = new File(location);
                file.delete();
                // No take is left to hand on.
                RecordSound.this.file = null;
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field keeps the timestamp name; otherwise the typed text becomes the
                // name, for example "take1" gives "take1.aac".
                if (!mFilename.getText().toString().matches("")) {
                    soundFileName = mFilename.getText() + ".aac";

                }

                soundRec = root + "/" + soundFileName;
                File newName = new File(soundRec);
                file.renameTo(newName);
                // A saved take unlocks the next-step button by changing its colour, making it
                // fully opaque and enabling it.
                nextstep.setBackgroundResource(R.color.primaryLight);

                nextstep.setAlpha(1);
                nextstep.setEnabled(true);
                dialog.dismiss();

            }
        });

        dialog.show();

        if (recording) {
            mediaRecorder.stop();
        }
        mediaRecorder.reset();

        recording = false;

        // The previous player is released and a new one is created on this take's file, so the
        // play button plays the latest recording.
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(String.valueOf(file)));
        // Stops the 20 s countdown; when this call comes from its own onFinish, cancelling has no
        // further effect.
        countDownTimer.cancel();
    }

    /**
     * Shared across instances, and created up front in the idle state so the isPlaying() checks
     * work before any take exists.
     */
    static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Tracks whether the play button means playing (true) or paused (false).
     */
    boolean state = false;
}
