/*
 * Previews the sound whose path arrives in the hosting activity's intent, lets the user pick a
 * span in whole seconds on a range seek bar, and writes that span as an .mp3 under the app-named
 * mySounds folder on external storage. The cut button opens a name dialog, whose Save runs
 * writeCut in the background; on success a one-second timer calls convertCut, which converts the
 * .mp3 to AAC. Next step then opens MainAct with the AAC name. Playback uses one static
 * MediaPlayer that each setMedia call releases and replaces. A Handler runnable polls the player
 * to loop the preview between the selected bounds.
 */
package com.galderen.vidoemixer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.galderen.vidoemixer.activity.MainAct;
import com.example.audio_trimmer.CheapSoundFile;
import com.example.audio_trimmer.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class CutSoundJadid extends Fragment {

    /**
     * Holds the most recently posted polling runnable, so that the next preparation and onDestroy
     * can remove it before anything else is posted.
     */
    private Runnable  seekCheck;
    private final Handler handler = new Handler();
    /**
     * Whole seconds copied from the bar when Save is pressed; writeCut turns them into frame
     * numbers.
     */
    int end,start;
    RangeSeekBar range;
    private TextView tvLeft, tvRight;
    /**
     * Track length in whole seconds, truncated, so 185400 ms gives 185.
     */
    int max_seek;

    Button nextstep,return_icon;
    ImageView play, cut;
    TextView music_name;
    /**
     * True while playback is meant to run; it starts true because setMedia in onCreateView already
     * starts playing.
     */
    Boolean state = true;
    TextView cut_text;
    String soundName;
    String soundFileName;
    /**
     * Captured once when the fragment is created, so every "Song"+millis name this instance builds
     * uses the same number.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * The .mp3 target of the last Save; it stays null until then, and next step also requires it
     * to exist as a regular file.
     */
    File file;

    public static CutSoundJadid newInstance() {
        return new CutSoundJadid();
    }

    /**
     * Static, so it is shared by all instances; each setMedia releases the current player and
     * replaces it, and the listeners read whichever one is current.
     */
    static MediaPlayer mediaPlayer;
    /**
     * Static, so the AAC name chosen at the last Save is still readable when next step builds its
     * intent.
     */
    static String soundNameAac;
    String soundPath;
    CountDownTimer countDownTimer;
    Context context;
    protected static final int SELECT_FILE = 222;

    Typeface khandBold;

    ProgressDialog dialog_load;

    private ProgressBar progressBar;

    ProgressDialog progress;
    /**
     * Set in onPrepared, in seconds; setMedia() stores track length minus one, setMedia(int, int)
     * stores selected max minus one.
     */
    private int duration;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.cut_sound_seekme, container, false);

        cut_text = (TextView) rootView.findViewById(R.id.cut_sound_id);

        music_name = (TextView) rootView.findViewById(R.id.music_name);

        cut = (ImageView) rootView.findViewById(R.id.cut_icon);
        play = (ImageView) rootView.findViewById(R.id.play_icon);

        range = (RangeSeekBar) rootView.findViewById(R.id.rangeSeekBar);

        tvLeft = (TextView) rootView.findViewById(R.id.tvLeft);
        tvRight = (TextView) rootView.findViewById(R.id.tvRight);

        nextstep = (Button) rootView.findViewById(R.id.btn_nextStep);
        return_icon = (Button) rootView.findViewById(R.id.btn_return);

        // Not cancelable, so it stays up through the write and conversion; it is closed by a
        // failed write or by either converter callback.
        dialog_load = new ProgressDialog(getContext());
        dialog_load.setCancelable(false);

        soundFileName = "Song" + cal.getTimeInMillis() + ".mp3";
        music_name.setText(soundFileName);

        // Both the preview player and writeCut read from this path.
        soundPath = getActivity().getIntent().getStringExtra("SOUND_PATH");

        // This player exists so that setMedia has one to release before it builds the one that
        // plays.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(soundPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        setMedia();

        khandBold = Typeface.createFromAsset(getContext().getAssets(), "font.ttf");

        nextstep.setTypeface(khandBold);
        return_icon.setTypeface(khandBold);
        cut_text.setTypeface(khandBold);
        music_name.setTypeface(khandBold);

        return_icon.setText(R.string.return_text_icon);

        // Read right after setMedia prepared the player, milliseconds truncated to seconds.
        max_seek = mediaPlayer.getDuration() / 1000;

        range.setRangeValues(0, max_seek);

        range.setSelectedMinValue(0);
        range.setSelectedMaxValue(max_seek);

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Because playback is already running when the view appears, the first tap flips
                // state to false and pauses.
                state = !state;
                if(state){
                    play.setBackgroundResource(R.drawable.btn_pause);
                    // Restarting goes through setMedia because pauseProcess calls stop(), after
                    // which a MediaPlayer must be prepared again before start; the new player
                    // resumes at the selected start.
                    setMedia(0,2);
                }
                else {
                    play.setBackgroundResource(R.drawable.btn_play);
                    pauseProcess();
                }
            }

        });

        nextstep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mediaPlayer.isPlaying()) {
                    pauseProcess();
                }

                // isFile is false before any Save or when the write failed, which leads to the
                // toast instead.
                if (file != null && file.isFile()) {
                    Intent intent = new Intent(getContext(), MainAct.class);
                    // soundNameAac is the .aac name chosen at save time; it is static, so it
                    // outlives this fragment instance.
                    intent.putExtra("SOUND_NAME_AAC", soundNameAac);
                    // The flag is passed as the string "false", not a boolean.
                    intent.putExtra("JustCut", "false");
                    startActivity(intent);


                    // The myVideo folder is made only when write permission is granted; the mkdirs
                    // result is not checked.
                    if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {

                        File rootPlus = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                                File.separator + getResources().getString(R.string.app_name) + File.separator + "myVideo");
                        rootPlus.mkdirs();
                    }

                } else {
                    Toast.makeText(getContext(), R.string.mess_editfirst, Toast.LENGTH_SHORT).show();
                }
            }

        });

        return_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play.setVisibility(View.VISIBLE);
                // setMedia below then builds a fresh player from soundPath and starts the whole
                // track again.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    state = !state;
                }

                setMedia();

                // setMedia has just started playback, so this finds it playing and stops it,
                // leaving the play icon showing.
                if (mediaPlayer.isPlaying()) {
                    pauseProcess();
                }
            }

        });

        cut.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                if (mediaPlayer.isPlaying()) {
                    pauseProcess();
                }

                // cal is fixed, so this gives the same default name as in onCreateView.
                soundFileName = "Song" + cal.getTimeInMillis() + ".mp3";

                final Dialog dialog = showSaveName(getContext());
                Button save = (Button) dialog.findViewById(R.id.save);
                Button cancel = (Button) dialog.findViewById(R.id.cancel);
                TextView enter_name = (TextView) dialog.findViewById(R.id.enter_name);
                final EditText mFilename = (EditText) dialog.findViewById(R.id.filename);

                enter_name.setTypeface(khandBold);
                save.setTypeface(khandBold);
                cancel.setTypeface(khandBold);
                mFilename.setTypeface(khandBold);

                cancel.setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                save.setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View view) {

                        // Matches only empty text; a name made of spaces is used as typed.
                        if (mFilename.getText().toString().matches("")) {

                            // The extensionless name from which both the .mp3 file name and the
                            // .aac name are derived.
                            soundName = "Song" + cal.getTimeInMillis();
                            soundFileName = "Song" + cal.getTimeInMillis() + ".mp3";

                            music_name.setText(soundFileName);

                            File songFolderRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                                    File.separator + getResources().getString(R.string.app_name) + File.separator + "mySounds");
                            // Path is external storage/app_name/mySounds/Song<millis>.mp3; this
                            // handler does not create the folder.
                            file = new File(songFolderRoot, soundFileName);

                            soundNameAac = soundName + ".aac";

                        } else {
                            soundName = String.valueOf(mFilename.getText());
                            // A typed name such as "intro" gives intro.mp3 here and intro.aac
                            // below.
                            soundFileName = mFilename.getText() + ".mp3";
                            music_name.setText(soundFileName);

                            File songFolderRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                                    File.separator + getResources().getString(R.string.app_name) + File.separator + "mySounds");
                            file = new File(songFolderRoot, soundFileName);

                            soundNameAac = soundName + ".aac";

                        }

                        // Read after the name is settled, so the write uses the bar as it stands
                        // when Save is pressed; the casts rely on the int values given to
                        // setRangeValues.
                        start = (Integer) range.getSelectedMinValue();
                        end = (Integer) range.getSelectedMaxValue();

                        // Returns at once, since the work runs in an AsyncTask; the name dialog
                        // closes while the loading dialog shows.
                        writeCut();

                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        return rootView;

    }

    private void startCountDownTimer() {

        // Runs 1000 ms with a 100 ms tick, and the ticks do nothing; the only effect is calling
        // convertCut about a second after a successful write.
        countDownTimer = new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                convertCut();
            }
        }.start();

    }

    /**
     * Converts the written cut to AAC. Either converter callback dismisses the loading dialog shown
     * by writeCut, and onPostExecute runs as soon as convert() returns.
     */
    private void convertCut() {
        new AsyncTask<Void, Void, Void>() {


            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {

                IConvertCallback callback = new IConvertCallback() {
                    @Override
                    public void onSuccess(File convertedFile) {
                        dialog_load.dismiss();

                    }

                    @Override
                    public void onFailure(Exception error) {
                        // Oops! Something went wrong
                        dialog_load.dismiss();
                    }
                };
                // Started from the background thread; the callbacks above, not onPostExecute,
                // close the loading dialog.
                AndroidAudioConverter.with(getContext())
                        .setFile(file)
                        .setFormat(AudioFormat.AAC)
                        .setCallback(callback)
                        .convert();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                // Runs once convert() returns, so the next step button lights up whatever the
                // conversion's outcome; next step itself checks only the .mp3 file.
                nextstep.setBackgroundResource(R.color.primaryLight);
                nextstep.setAlpha(1f);
            }
        }.execute();
    }

    /**
     * Writes the selected seconds of the source sound into file in the background, then starts the
     * timer that leads to conversion, or closes the loading dialog when the read or write failed.
     */
    private void writeCut() {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                dialog_load.setMessage(getString(R.string.wait));
                dialog_load.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // Returns true on every report, and no progress is shown.
                final CheapSoundFile.ProgressListener listener =
                        new CheapSoundFile.ProgressListener() {
                            public boolean reportProgress(double fractionComplete) {
                                return true;
                            }
                        };

                // Read the source sound file
                CheapSoundFile soundFile = null;
                try {
                    // A read failure returns false, so onPostExecute closes the loading dialog and
                    // no conversion starts.
                    soundFile = CheapSoundFile.create(soundPath, listener);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

                final int mSampleRate = soundFile.getSampleRate();
                final int mSamplesPerFrame = soundFile.getSamplesPerFrame();

                // Save the fragment.
                int startFrame = Utils.secondsToFrames(start, mSampleRate, mSamplesPerFrame);
                // The count passed to WriteFile is endFrame - startFrame, so equal start and end
                // seconds ask for zero frames.
                int endFrame = Utils.secondsToFrames(end, mSampleRate, mSamplesPerFrame);

                try {

                    soundFile.WriteFile(file,
                            startFrame,
                            endFrame - startFrame);

                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean written) {
                // Auto-unboxed; doInBackground returns only true or false, never null.
                if (written) {
                    startCountDownTimer();
                } else {
                    dialog_load.dismiss();
                }

            }
        }.execute();

    }

    private Dialog showSaveName(Context mContext) {
        // Combined with setCancelable(false) below, only the Save and Cancel buttons close it.
        final Dialog textDialog = new Dialog(mContext, R.style.DialogAnimation);
        textDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        textDialog.setContentView(R.layout.dialog_save_name);
        textDialog.setCancelable(false);
        return textDialog;
    }

    public void setMedia() {

        // Frees the previous player before replacing the shared reference; the first call frees
        // the one made in onCreateView.
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(soundPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Prepares synchronously on the calling thread; failures are only printed, and start()
            // still runs.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // One less than whole seconds: 185400 ms gives 185, then 184, shown as "03:04".
                duration = mp.getDuration()/1000 - 1;

                tvLeft.setText("00:00");
                tvRight.setText(getTime((mp.getDuration()/1000) -1));
                
                range.setRangeValues(0, duration);
                range.setSelectedMinValue(0);
                range.setSelectedMaxValue(duration);
                range.setEnabled(true);

                range.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
                        // Any thumb move, even of the max thumb alone, seeks to the selected min,
                        // so the preview restarts from the start.
                        mediaPlayer.seekTo((Integer) minValue * 1000);

                        tvLeft.setText(getTime((Integer) bar.getSelectedMinValue()));
                        tvRight.setText(getTime((Integer) bar.getSelectedMaxValue()));
                    }
                });

                // Loop playback back to the selected start once the end is reached
                handler.removeCallbacks(seekCheck);
                // Polls once a second and jumps back to the selected start once playback reaches
                // the selected end, so the preview loops; with one-second polling it can run up to
                // a second past the end. The runnable reposts itself on every run; the one of an
                // earlier preparation is removed first.
                handler.postDelayed(seekCheck = new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer.getCurrentPosition()
                                >= (Integer) range.getSelectedMaxValue() * 1000) {
                            mediaPlayer.seekTo(((Integer) range.getSelectedMinValue()) * 1000);

                        }
                        handler.postDelayed(seekCheck, 1000);
                    }
                }, 1000);
            }
        });
    }

    public void setMedia(int min, int max) {

         mediaPlayer.release();
         mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(soundPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.start();
            // Jumps to the left thumb, so a min of 12 seeks to 12000 ms.
            mediaPlayer.seekTo((Integer) range.getSelectedMinValue() * 1000);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // Here duration is the selected max minus one, so a max of 30 shows "00:29", while
                // the bar listener later labels the max itself.
                duration = (Integer) range.getSelectedMaxValue() - 1;

                tvLeft.setText(getTime((Integer) range.getSelectedMinValue()));
                tvRight.setText(getTime(duration));

                // Resets the bar to the whole track in seconds, then reapplies the selected values,
                // read before the change, so the user's selection survives the range change.
                int selectedMin = (Integer) range.getSelectedMinValue();
                int selectedMax = (Integer) range.getSelectedMaxValue();
                range.setRangeValues(0, mediaPlayer.getDuration() / 1000);
                range.setSelectedMinValue(selectedMin);
                range.setSelectedMaxValue(selectedMax);
                range.setEnabled(true);

                range.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Number>() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
                        mediaPlayer.seekTo((Integer) minValue * 1000);

                        tvLeft.setText(getTime((Integer) bar.getSelectedMinValue()));
                        tvRight.setText(getTime((Integer) bar.getSelectedMaxValue()));
                    }
                });

                handler.removeCallbacks(seekCheck);
                // The same one-second looping poll as in setMedia(), replacing any earlier
                // runnable.
                handler.postDelayed(seekCheck = new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer.getCurrentPosition()
                                >= (Integer) range.getSelectedMaxValue() * 1000) {
                            mediaPlayer.seekTo(((Integer) range.getSelectedMinValue()) * 1000);

                        }
                        handler.postDelayed(seekCheck, 1000);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling, which would otherwise keep reposting itself after the fragment is
        // destroyed.
        handler.removeCallbacks(seekCheck);
    }

    /**
     * Formats as mm:ss only; hours are not printed, so 3725 s gives "02:05".
     */
    private String getTime(int seconds) {
        // Drops whole hours, so 600 gives "10:00" and 59 gives "00:59".
        int rem = seconds % 3600;
        int mn = rem / 60;
        int sec = rem % 60;
        return String.format("%02d", mn) + ":" + String.format("%02d", sec);
    }


    private void pauseProcess() {
        play.setBackgroundResource(R.drawable.btn_play);
        // stop(), not pause(); a stopped player needs a new prepare, which is why the play path
        // rebuilds the player through setMedia.
        mediaPlayer.stop();
    }

    /**
     * Converts the given file to AAC with empty callbacks; unlike convertCut, it touches no dialog
     * or button.
     */
    private void convertAudio(File file) {

        IConvertCallback callback = new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {

            }

            @Override
            public void onFailure(Exception error) {
                // Oops! Something went wrong
            }
        };
        AndroidAudioConverter.with(getContext())
                .setFile(file)
                .setFormat(AudioFormat.AAC)
                .setCallback(callback)
                .convert();

    }

}
