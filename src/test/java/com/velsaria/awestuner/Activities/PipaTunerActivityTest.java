/*
 * Checks that the pipa tuner writes A2, D3, E3 and A3 on the labels from string4 up to string1. It
 * then taps those strings in the same order and expects the dialog, green meter and sound of the
 * matching note. The arrays line up by index, so string4 pairs with A2, 110 Hz and the a2 sound.
 */
package com.velsaria.awestuner.Activities;

import static com.velsaria.awestuner.Activities.StringTuners.text;
import static org.junit.Assert.assertEquals;

import com.velsaria.awestuner.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PipaTunerActivityTest {

    @After
    public void tearDown() {
        StringTuners.stopListening();
    }

    @Test
    public void showsA2D3E3A3FromString4AndTunesThem() {
        ActivityController<PipaTunerActivity> controller = StringTuners.listen(PipaTunerActivity.class, 0);
        PipaTunerActivity activity = controller.get();
        // Ordered from string4 to string1, the order in which noteNames runs in the activity.
        int[] strings = {R.id.string4, R.id.string3, R.id.string2, R.id.string1};
        int[] labels = {R.id.tv_string4, R.id.tv_string3, R.id.tv_string2, R.id.tv_string1};
        String[] notes = {"A2", "D3", "E3", "A3"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(notes[i], text(activity, labels[i]));
        }
        StringTuners.tuneEachString(activity, strings, notes,
                new double[]{110.0, 146.83, 164.81, 220.0}, new int[]{R.raw.a2, R.raw.d3, R.raw.e3, R.raw.a3});
        controller.pause();
    }
}
