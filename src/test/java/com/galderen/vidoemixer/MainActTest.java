/*
 * Checks MainAct end to end. Two empty MP4s are put in VideoMixer/myDubs, the activity is started
 * with the sound extras and the main looper is idled. The test then checks the label, the grid's
 * items and rows, and that binding a row does not notify a data change.
 */
package com.galderen.vidoemixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galderen.vidoemixer.activity.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    @Test
    public void showsTheChosenSoundAndTheDubs() throws Exception {
        // This must be the folder MainAct builds from external storage, the app name and myDubs,
        // or the grid would come up empty.
        File dubDir = new File(Environment.getExternalStorageDirectory(), "VideoMixer/myDubs");
        dubDir.mkdirs();
        new File(dubDir, "one.mp4").createNewFile();
        new File(dubDir, "two.mp4").createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainAct.class)
                .putExtra("SOUND_NAME_AAC", "voice.aac").putExtra("JustCut", "false");

        MainAct activity = Robolectric.buildActivity(MainAct.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("voice.aac", ((TextView) activity.findViewById(R.id.sound_name)).getText().toString());
        GridView grid = activity.findViewById(R.id.grid_view);
        // Compared as sets because listFiles gives no fixed order.
        assertEquals(new HashSet<>(Arrays.asList("one.mp4", "two.mp4")),
                new HashSet<>(Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1))));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(2, grid.getChildCount());
        assertTrue(grid.getChildAt(1) instanceof ImageView);
        int[] changes = {0};
        grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Binding row 0 with no recycled view runs the adapter's getView directly; the observer
        // registered just before counts any data-change notice this sends.
        grid.getAdapter().getView(0, null, grid);
        assertEquals(0, changes[0]); // binding a row is no change of the data
    }
}
