/*
 * Lists recorded sound files as rows, each with a name label and a play/pause button. Playback
 * runs through the shared FirstFragment.mediaPlayer, using files in the mySounds folder. Tapping a
 * label selects the row: it enables the next button, stores FirstFragment.selectedIndex and
 * toggles a grey highlight. Tapping a button plays or stops that row's file, and a 500 ms Timer
 * puts the play icon back once playback ends. Both listeners write to shared fields (check,
 * playingPosition, selectingPosition, disable and the tap histories). They call
 * notifyDataSetChanged so that getView repaints every row's background and icon from those fields.
 */
package com.galderen.vidoemixer;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SampleAdapter extends ArrayAdapter<String> {
    private final LayoutInflater mLayoutInflater;
    Context context;
    public List<String> list;
    /**
     * Polls playback every 500 ms; each play press replaces it so that only one is active.
     */
    Timer timer;
    /**
     * state flips on each button press to choose play or stop; state_ind flips on label taps to
     * choose grey or white highlight.
     */
    boolean state, state_ind;
    CountDownTimer countDownTimer;
    Button next;

    /**
     * A field initializer runs after the super constructor, so getContext() is already set here.
     */
    File soundDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getContext().getResources().getString(R.string.app_name) + File.separator + "mySounds");

    /**
     * Each array records the row of every button tap (i) or text tap (j), wrapping at 1000.
     * Comparing the last two entries tells whether the user switched rows.
     */
    int oldPosition[] = new int[1000], i = 0, oldSelection[] = new int[1000], j = 0;
    /**
     * check is -1 before any tap, 1 after a label tap and 2 after a button tap, which lets each
     * listener tell whether the other kind of tap came last.
     */
    int check = -1, playingPosition = -1, selectingPosition = -1;
    /**
     * Set true by label taps and false by button taps; getView only greys a selected row that is
     * not playing while this is true.
     */
    boolean disable = false;

    public SampleAdapter(Context context, int textViewResourceId,
                         List<String> list, Button next) {
        super(context, textViewResourceId);
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.next = next;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.list_item_sample, parent, false);
            vh = new ViewHolder();
            vh.txtLineOne = (TextView) convertView.findViewById(R.id.txt);
            vh.btnGo = (ImageButton) convertView.findViewById(R.id.btn_go);
            vh.panel = (FrameLayout) convertView.findViewById(R.id.panel_content);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The font is loaded from assets again on every bind of a row.
        Typeface khandBold = Typeface.createFromAsset(getContext().getAssets(), "font.ttf");
        vh.txtLineOne.setTypeface(khandBold);
        vh.txtLineOne.setText(getItem(position));

        vh.txtLineOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // j % 1000 wraps the history; for example, tap number 1000 (j = 1000) writes slot
                // 0 and compares it with slot 999.
                oldSelection[j % 1000] = position;

                next.setBackgroundResource(R.color.primaryLight);
                next.setAlpha(1);
                next.setEnabled(true);

                // A label tap after a button tap turns the row into a selection: it records the
                // row, flips state, repaints and clears playingPosition to -1.
                if (check == 2) {
                    selectingPosition = position;
                    state = !state;
                    notifyDataSetChanged(); // update again , for changing to pausing panel background

                    playingPosition = -1;
                }
                check = 1;

                // On a different row, this flip undoes the unconditional flip below. Moving to
                // another row therefore keeps the current highlight state, while a second tap on
                // the same row toggles it.
                if ((j > 0) && (oldSelection[(j - 1) % 1000] != oldSelection[j % 1000])) {

                    state_ind = !state_ind;

                    if (FirstFragment.mediaPlayer.isPlaying()) {
                        FirstFragment.mediaPlayer.stop();
                    }


                    selectingPosition = position;
                    notifyDataSetChanged();
                }
                j++;
                FirstFragment.selectedIndex = position;


                 /*
                cases for play/pause btn

                    R.drawable.btn_play
                    R.drawable.btn_pause

                */

                state_ind = !state_ind;
                // Either branch stops playback and sets disable. Only the colour of the tapped
                // row's panel differs: grey for highlighted, white otherwise.
                if (state_ind) {

                    selectingPosition = position;

                    vh.panel.setBackgroundResource(R.color.disable);
                    if (FirstFragment.mediaPlayer.isPlaying()) {
                        FirstFragment.mediaPlayer.stop();
                    }

                    disable = true;

                } else {
                    vh.panel.setBackgroundResource(R.color.white);

                    if (FirstFragment.mediaPlayer.isPlaying()) {
                        FirstFragment.mediaPlayer.stop();
                    }

                    disable = true;
                }
            }
        });
        vh.btnGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                next.setBackgroundResource(R.color.primaryLight);
                next.setAlpha(1);
                next.setEnabled(true);

                // A button tap after a label tap marks this row as both playing and selected, and
                // repaints before the play toggle below.
                if (check == 1) {
                    state_ind = true;
                    playingPosition = position;
                    selectingPosition = position;
                    notifyDataSetChanged(); // update again , for changing panel background ,for selecting

                    Log.e("btn", "btn-->" + "check");
                }
                check = 2;

                oldPosition[i % 1000] = position;
                // When another row is playing, stopping it and flipping state means the toggle
                // below lands on play. For example, state true on row A, then a tap on B gives
                // false here and true again below, which starts B.
                if ((i > 0) && oldPosition[(i - 1) % 1000] != oldPosition[i % 1000]) {
                    if (FirstFragment.mediaPlayer.isPlaying()) {
                        FirstFragment.mediaPlayer.stop();
                        Log.e("btn", "btn0-->" + state);
                        state = !state;
                        FirstFragment.mediaPlayer.release();
                        FirstFragment.mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(soundDir + File.separator + list.get(position)));
                    }

                    notifyDataSetChanged();//to change background for developing sound
                }


                i++;
                FirstFragment.selectedIndex = position;

                    /*
                    cases for play/pause btn

                    R.drawable.btn_play
                    R.drawable.btn_pause

                    */
                state = !state;

                if (state) {
                    Log.e("btn", "btn1-->" + state);
                    vh.panel.setBackgroundResource(R.color.disable);

                    vh.btnGo.setBackgroundResource(R.drawable.btn_pause);
                    disable = false;
                    playingPosition = position;
                    selectingPosition = position;


                    // The old player is released before a new one is created for this row's file,
                    // so two native players are never held.
                    if (FirstFragment.mediaPlayer != null) {
                        FirstFragment.mediaPlayer.release();
                    }
                    FirstFragment.mediaPlayer = MediaPlayer.create(getContext(), Uri.parse(soundDir + File.separator + list.get(position)));
                    // create gives null for a file that is missing or cannot be decoded; an idle
                    // player keeps the shared one usable and the timer below resets the icon.
                    if (FirstFragment.mediaPlayer == null) {
                        FirstFragment.mediaPlayer = new MediaPlayer();
                    } else {
                        FirstFragment.mediaPlayer.start();
                    }
                    // The Handler is created on the UI thread during the click. The Timer runs its
                    // task on its own thread and posts the icon change through the Handler, so the
                    // view is touched only on the UI thread.
                    final Handler handler = new Handler();
                    TimerTask timertask = new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (!FirstFragment.mediaPlayer.isPlaying()) {
                                        vh.btnGo.setBackgroundResource(R.drawable.btn_play);

                                    }
                                }
                            });

                        }
                    };

                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // Runs at once and then every 500 ms, putting the play icon back when the
                    // shared player is not playing.
                    timer.schedule(timertask, 0, 500);

                } else {
                    Log.e("btn", "btn2-->" + state);
                    disable = false;
                    vh.btnGo.setBackgroundResource(R.drawable.btn_play);
                    vh.panel.setBackgroundResource(R.color.white);

                    playingPosition = position;
                    selectingPosition = position;
                    // stop() is enough for a pause, because the next play press creates a new
                    // player anyway.
                    if (FirstFragment.mediaPlayer.isPlaying()) {
                        FirstFragment.mediaPlayer.stop();
                    }
                }
            }
        });
        Log.e("train", "po----->" + position);
        Log.e("train", "playing---->" + playingPosition);
        Log.e("train", "selecting---->" + selectingPosition);

        // Before any tap, every row is drawn white with a play icon.
        if (i == 0 && j == 0) {
            Log.e("train", "0----->");
            vh.panel.setBackgroundResource(R.color.white);
            vh.btnGo.setBackgroundResource(R.drawable.btn_play);

        } else if (check == 2 && playingPosition == -1 && (position == (FirstFragment.selectedIndex))) {
            Log.e("train", "\u0627\u0648\u0644\u06cc\u0646 \u0628\u0627\u0631 \u067e\u0644\u06cc----->");
            vh.btnGo.setBackgroundResource(R.drawable.btn_pause);

        } else if (position == playingPosition) {
            Log.e("train", "1");
            if (position == selectingPosition) {
                Log.e("train", "2");
                vh.panel.setBackgroundResource(R.color.disable);
            } else {
                Log.e("train", "3");
                vh.panel.setBackgroundResource(R.color.white);
                vh.btnGo.setBackgroundResource(R.drawable.btn_play);

                if (position == playingPosition && (check == 2)) {
                    Log.e("train", "4");
                    vh.btnGo.setBackgroundResource(R.drawable.btn_pause);
                    vh.panel.setBackgroundResource(R.color.disable);
                }
            }
        } else {
            // Any other row shows play, and stays grey only if it is the selected row after a
            // label tap (disable true).
            Log.e("train", "5");

            vh.btnGo.setBackgroundResource(R.drawable.btn_play);
            if (position == selectingPosition && disable) {
                Log.e("train", "6");
                vh.panel.setBackgroundResource(R.color.disable);
            } else {
                Log.e("train", "7");
                vh.panel.setBackgroundResource(R.color.white);

            }
        }


        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs once per inflated row and recycled rows reuse
     * them through the tag.
     */
    static class ViewHolder {
        TextView txtLineOne;
        ImageButton btnGo;
        FrameLayout panel;
    }
}
