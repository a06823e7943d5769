package com.galderen.vidoemixer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts the MP3 cutter; started with the extra SOUND_PATH, which CutSoundJadid reads.
 */
public class MainActivityCut extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CutSoundJadid.newInstance()).commit();
        }
    }
}
