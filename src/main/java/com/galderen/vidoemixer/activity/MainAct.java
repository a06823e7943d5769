/*
 * All the work happens once, in onCreate. The SOUND_NAME_AAC text goes into the label as it
 * stands, and the grid gets an adapter over names from a single read of the directory. Dubs added
 * later therefore appear only when the activity is created again.
 */
package com.galderen.vidoemixer.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.galderen.vidoemixer.R;
import com.galderen.vidoemixer.SampleAdapterVid;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The next screen: shows the chosen sound (SOUND_NAME_AAC, a name in mySounds) and the videos in
 * myDubs.
 */
public class MainAct extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_act);
        ((TextView) findViewById(R.id.sound_name)).setText(getIntent().getStringExtra("SOUND_NAME_AAC"));

        File dubDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name) + File.separator + "myDubs");
        List<String> videos = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // grid empty rather than failing.
        File[] files = dubDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files are listed, by bare name; subfolders are skipped.
                if (file.isFile()) {
                    videos.add(file.getName());
                }
            }
        }
        ((GridView) findViewById(R.id.grid_view)).setAdapter(new SampleAdapterVid(this, R.id.btn_go, videos));
    }
}
