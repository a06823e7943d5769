/*
 * Shows the recorder: a RecordSound fragment fills the window, added only on a first start,
 * because after recreation the fragment manager restores it itself.
 */
package com.galderen.vidoemixer;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts the recorder.
 */
public class MainActivityRec extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, RecordSound.newInstance()).commit();
        }
    }
}
