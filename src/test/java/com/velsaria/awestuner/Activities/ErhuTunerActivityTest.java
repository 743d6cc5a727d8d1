/*
 * Starts the erhu tuner with the microphone granted and listening. It checks that D4 and A4 label
 * string4 and string3 while the two higher strings and their labels are hidden, then tunes both
 * visible strings through StringTuners. The @After step pauses any tuner that a failed assertion
 * left running.
 */
package com.velsaria.awestuner.Activities;

import static com.velsaria.awestuner.Activities.StringTuners.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.velsaria.awestuner.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ErhuTunerActivityTest {

    @After
    public void tearDown() {
        StringTuners.stopListening();
    }

    @Test
    public void showsD4AndA4OnTheViolinsTwoLowestStringsAndTunesThem() {
        // The microphone starts at 0 Hz; tuneEachString sets each string's frequency itself.
        ActivityController<ErhuTunerActivity> controller = StringTuners.listen(ErhuTunerActivity.class, 0);
        ErhuTunerActivity activity = controller.get();
        assertEquals("D4", text(activity, R.id.tv_string4));
        assertEquals("A4", text(activity, R.id.tv_string3));
        for (int hidden : new int[]{R.id.string2, R.id.tv_string2, R.id.string1, R.id.tv_string1}) {
            assertEquals(View.INVISIBLE, activity.findViewById(hidden).getVisibility());
        }
        StringTuners.tuneEachString(activity, new int[]{R.id.string4, R.id.string3},
                new String[]{"D4", "A4"}, new double[]{293.66, 440.0}, new int[]{R.raw.d4, R.raw.a4});
        // Pausing stops the microphone, so stopListening then finds nothing resumed.
        controller.pause();
    }
}
