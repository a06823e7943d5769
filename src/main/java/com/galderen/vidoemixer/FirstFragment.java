/*
 * Shows the user's saved sounds as a grid and lets them add a sound, delete them, or pick one to
 * carry on to the video step. When the view is built, the sound folder on external storage is
 * scanned for .aac names into listTitle. Loose .mp3 files at its top level are removed, and the
 * grid adapter is filled. The static selectedIndex, set by grid taps, chooses which name Next
 * passes to MainAct, while delete asks for confirmation, removes the listed files and switches the
 * screen to its empty state. A static MediaPlayer is shared by every instance and is stopped
 * before either of these actions.
 */
package com.galderen.vidoemixer;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galderen.vidoemixer.activity.MainAct;
import com.appbrain.AdId;
import com.appbrain.AppBrainBanner;
import com.appbrain.InterstitialBuilder;
import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FirstFragment extends Fragment   {
    AppBrainBanner appBrainBanner;
    RelativeLayout MyLay;
    TextView emptylist;
    ImageView addmusic;
    ImageView add_music_bottom;
    Button nextStep;
    Button delete;
    InterstitialAd mInterstitialAd;
    /**
     * Sound folder, set in firstfrag; the delete action resolves each listed name against it.
     */
    File soundDir;
    static String sound;
    /**
     * Static, so SampleAdapter can set it. Each new list starts again at 0, as a position in an
     * earlier list may lie past the end of this one.
     */
    static int selectedIndex = 0;
    /**
     * Request code for the audio chooser. The chooser is started on the host activity, so its
     * result reaches the activity's onActivityResult, not this fragment's.
     */
    protected static final int SELECT_FILE = 222;
    InterstitialBuilder interstitialBuilder;
    public static final String SAVED_DATA_KEY = "SAVED_DATA";
    /**
     * Bare file names, not paths, of the .aac sounds found by Search_Dir. Next reads the entry at
     * selectedIndex, and the delete action removes each name from soundDir.
     */
    final List<String> listTitle = new ArrayList<>();
    private static final int FETCH_DATA_TASK_DURATION = 500;
    private SampleAdapter mAdapter;
    /**
     * Entries that fillAdapter pushes into mAdapter: restored from the saved bundle under
     * SAVED_DATA_KEY when present, otherwise built from listTitle.
     */
    private ArrayList<String> mData;
    private StaggeredGridView mGridView;
    int i = 0;
    /**
     * Static, so one player is shared by every instance of the fragment. Next and delete stop it
     * if it is playing before they act.
     */
    static MediaPlayer mediaPlayer = new MediaPlayer();


    static public FirstFragment newInstance() {
        return new FirstFragment();
    }


    /**
     * Puts the screen into its empty state after a delete: the grid is hidden, the add prompt and
     * empty text are shown, and both buttons are greyed to half alpha and disabled, so they ignore
     * clicks until the view is rebuilt.
     */
    public void hide(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mGridView.setVisibility(View.GONE);
        addmusic.setVisibility(View.VISIBLE);
        add_music_bottom.setVisibility(View.GONE);
        emptylist.setVisibility(View.VISIBLE);
        delete.setBackgroundResource(R.color.disable);
        delete.setAlpha(0.5f);
        delete.setEnabled(false);
        nextStep.setBackgroundResource(R.color.disable);
        nextStep.setAlpha(0.5f);
        nextStep.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_first, container, false);
        firstfrag(rootView, inflater, container, savedInstanceState);
        return rootView;

    }

    private View firstfrag(View v, LayoutInflater inflater, ViewGroup container,
                           final Bundle savedInstanceState) {


        final TextView text = (TextView) v.findViewById(R.id.textView4);
        emptylist = (TextView) v.findViewById(R.id.emptylist);
        delete = (Button) v.findViewById(R.id.btn_deleteSound);
        nextStep = (Button) v.findViewById(R.id.btn_nextStep);
        MyLay = (RelativeLayout) v.findViewById(R.id.lay);
        // Loaded once per view and held in a final local, so every click listener below can apply
        // the same typeface to its dialog.
        final Typeface khandBold = Typeface.createFromAsset(getContext().getAssets(), "font.ttf");
        text.setTypeface(khandBold);
        delete.setTypeface(khandBold);
        nextStep.setTypeface(khandBold);
        emptylist.setTypeface(khandBold);
        // Resolves to the external storage root, then the app_name string, then mySounds.
        soundDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.app_name) + File.separator + "mySounds");

        if (!soundDir.exists()) {
            // mkdirs creates the app folder too when it is missing.
            soundDir.mkdirs();
        }

        // The list is filled before any deletion, but the two scans look for different extensions,
        // so no listed .aac name is affected by the .mp3 cleanup.
        Search_Dir(soundDir);
        Search_Dir_Delete(soundDir);
        selectedIndex = 0;
        mGridView = (StaggeredGridView) v.findViewById(R.id.grid_view);


        mGridView.setEmptyView(v.findViewById(android.R.id.empty));
        // The adapter must exist before the saved-state restore below, because fillAdapter adds to
        // it. It gets the same listTitle list and the nextStep button.
        mAdapter = new SampleAdapter(getContext(), R.id.txt, listTitle, nextStep);


        addmusic = (ImageView) v.findViewById(R.id.add_music);
        add_music_bottom = (ImageView) v.findViewById(R.id.add_music_bottom);
        addmusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The helper returns a dialog that cannot be cancelled; here it is made
                // cancellable so back or an outside tap simply closes the choice.
                final Dialog dialog = showSingleOptionDialog(getContext());
                dialog.setCancelable(true);
                TextView rec = (TextView) dialog.findViewById(R.id.rec);
                TextView cut = (TextView) dialog.findViewById(R.id.music);
                TextView header = (TextView) dialog.findViewById(R.id.tvDialogHeading);
                rec.setText(getResources().getString(R.string.rec));
                cut.setText(getResources().getString(R.string.cut));
                rec.setTypeface(khandBold);
                cut.setTypeface(khandBold);
                header.setTypeface(khandBold);
                rec.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), MainActivityRec.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                cut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_GET_CONTENT with type audio/mpeg, wrapped in a chooser, lets the
                        // user pick an MP3 from any app that offers one.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setType("audio/mpeg");
                        getActivity().startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // One interstitial is loaded when the view is built, and onAdClosed loads the next one, so
        // a later tap on the bottom add button can usually show it at once.
        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_fullscreen_banner));
        mInterstitialAd.loadAd(new AdRequest.Builder()
                .setMaxAdContentRating(getResources().getString(R.string.content_rating)).build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder()
                        .setMaxAdContentRating(getResources().getString(R.string.content_rating)).build());

            }
        });
        add_music_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the AdMob ad is not ready, an AppBrain interstitial is preloaded and shown
                // straight away instead.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    interstitialBuilder = InterstitialBuilder.create().setAdId(AdId.HOME_SCREEN).preload(getContext());
                    interstitialBuilder.show(getContext());
                }
                // The choice dialog opens whatever happened with the ad, on top of it or on its
                // own.
                final Dialog dialog = showSingleOptionDialog(getContext());
                dialog.setCancelable(true);
                TextView rec = (TextView) dialog.findViewById(R.id.rec);
                TextView cut = (TextView) dialog.findViewById(R.id.music);
                TextView header = (TextView) dialog.findViewById(R.id.tvDialogHeading);
                rec.setText(getResources().getString(R.string.rec));
                cut.setText(getResources().getString(R.string.cut));
                rec.setTypeface(khandBold);
                cut.setTypeface(khandBold);
                header.setTypeface(khandBold);
                rec.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), MainActivityRec.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                cut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.setType("audio/mpeg");
                        getActivity().startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops any preview before leaving this screen, so playback does not carry on into
                // MainAct.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                // Index 0 is also the value after every rebuild, so this branch is the one that
                // can meet an empty list. In that case it only shows a toast instead of calling
                // get(0), which would throw.
                if (selectedIndex == 0) {

                    if (listTitle.size() == 0) {
                        Toast toast = Toast.makeText(getContext(), R.string.add_sound, Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // The myVideo output folder is made only when write permission is already
                        // granted. MainAct is started either way, and mkdirs does nothing when the
                        // folder exists.
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            File saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.app_name) + File.separator + "myVideo");
                            saveDir.mkdirs();
                        }
                        Intent intent = new Intent(getContext(), MainAct.class);
                        // MainAct receives the bare file name, not a full path, plus JustCut
                        // passed as the string "false".
                        intent.putExtra("SOUND_NAME_AAC", listTitle.get(0));
                        intent.putExtra("JustCut", "false");
                        startActivity(intent);
                    }
                }
                else
                {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        File saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.app_name) + File.separator + "myVideo");
                        saveDir.mkdirs();
                    }
                    Intent intent = new Intent(getContext(), MainAct.class);
                    intent.putExtra("JustCut", "false");
                    intent.putExtra("SOUND_NAME_AAC", listTitle.get(selectedIndex));
                    startActivity(intent);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                }
                // This confirm dialog keeps the helper's non-cancellable setting, so only accept
                // or decline can close it.
                final Dialog dialog = showSingleOptionTextDialog(getContext());
                TextView accept = (TextView) dialog.findViewById(R.id.accept);
                TextView header = (TextView) dialog.findViewById(R.id.tvDialogHeading);
                TextView decline = (TextView) dialog.findViewById(R.id.decline);
                TextView alert = (TextView) dialog.findViewById(R.id.alerttext);
                alert.setText(getResources().getString(R.string.question));
                alert.setTypeface(khandBold);
                accept.setTypeface(khandBold);
                decline.setTypeface(khandBold);
                header.setTypeface(khandBold);
                decline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();
                    }
                });

                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Every listed name is deleted as a file directly under soundDir. The
                        // toast is shown whatever each delete returned.
                        for (int i = 0; i < listTitle.size(); i++) {
                            new File(soundDir, listTitle.get(i)).delete();
                        }
                        hide(delete, savedInstanceState);
                        Toast.makeText(getContext(), getResources().getString(R.string.toastdeletesong), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });
        // A saved bundle restores mData and fills the adapter from it. A missing bundle or key
        // leaves mData null, so the fallback below builds it from listTitle.
        if (savedInstanceState != null) {
            mData = savedInstanceState.getStringArrayList(SAVED_DATA_KEY);
            if (mData != null) {
                fillAdapter();
            }
        }
        if (mData == null) {
            mData = SampleData2.generateSampleData(listTitle, listTitle.size());
        }
        // With no sounds, the large add prompt and empty text are shown instead of the bottom add
        // button. Otherwise delete is brought to full alpha and enabled.
        if (listTitle.size() == 0) {
            addmusic.setVisibility(View.VISIBLE);
            add_music_bottom.setVisibility(View.GONE);
            emptylist.setVisibility(View.VISIBLE);

        } else {
            delete.setBackgroundResource(R.color.primaryLight);
            delete.setAlpha(1f);
            delete.setEnabled(true);
        }

        mGridView.setAdapter(mAdapter);
        // The tapped grid position is stored as the index Next later reads from listTitle.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.notifyDataSetChanged();
                selectedIndex = position;
            }
        });
        // Adds every mData entry to the adapter after it has been attached to the grid.
        fetchData();
        return v;
    }

    /**
     * Builds the add-sound choice dialog: wrapped to its content, with a transparent window
     * background so only the layout itself is drawn. It is not cancellable until a caller changes
     * that.
     */
    private Dialog showSingleOptionDialog(Context mContext) {
        final Dialog optionDialog = new Dialog(mContext, R.style.DialogAnimation);
        optionDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        optionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        optionDialog.setContentView(R.layout.dialog_option);
        optionDialog.setCancelable(false);
        return optionDialog;
    }

    private void Search_Dir_Delete(File dir) {
        String extension = ".mp3";
        // listFiles returns null when the folder is missing or cannot be read, so the null check
        // turns that case into doing nothing.
        File FileList[] = dir.listFiles();

        if (FileList != null) {
            for (int i = 0; i < FileList.length; i++) {

                if (FileList[i].isDirectory()) {
                    // A subfolder is left alone: Search_Dir has listed its .aac names already, and
                    // any .mp3 files inside it are kept.
                } else {
                    // Only .mp3 files directly inside dir are removed, and each one is logged.
                    if (FileList[i].getName().endsWith(extension)) {
                        new File(dir, FileList[i].getName()).delete();
                        Log.e("PATH", String.valueOf(FileList[i]));
                    }
                }
            }
        }
    }

    /**
     * Same window setup as showSingleOptionDialog, but it inflates the yes/no confirm layout.
     */
    private Dialog showSingleOptionTextDialog(Context mContext) {
        final Dialog optionDialog = new Dialog(mContext, R.style.DialogAnimation);
        optionDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        optionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        optionDialog.setContentView(R.layout.dialog_singleoption);
        optionDialog.setCancelable(false);
        return optionDialog;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Appends every entry of mData to the adapter, in order. It needs mData to be non-null.
     */
    private void fillAdapter() {
        for (String data : mData) {
            mAdapter.add(data);
        }
    }

    private void fetchData() {
        fillAdapter();



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mAdapter.clear();
        fetchData();
        return true;
    }

    /**
     * Recursively collects the names of .aac files under dir into listTitle. The local j counts
     * restarts at 0 in each call, so a subfolder's names are inserted at the front of the list.
     * For example, if listFiles returns [a.aac, sub, b.aac] and sub holds c.aac, then a goes in at
     * 0, giving [a]. Next, c goes in at 0, giving [c, a]. Finally b goes in at 1, giving [c, b,
     * a].
     */
    public void Search_Dir(File dir) {
        String extension = ".aac";
        File FileList[] = dir.listFiles();
        int j = 0;

        if (FileList != null) {
            for (int i = 0; i < FileList.length; i++) {

                if (FileList[i].isDirectory()) {
                    Search_Dir(FileList[i]);
                } else {
                    if (FileList[i].getName().endsWith(extension)) {
                        // Inserting at j rather than appending keeps this folder's own files in
                        // listFiles order, ahead of anything already in the list.
                        listTitle.add(j, FileList[i].getName());

                        Log.e("PATH", String.valueOf(FileList[i]));
                        j++;
                    }
                }
            }
        }
    }


}
