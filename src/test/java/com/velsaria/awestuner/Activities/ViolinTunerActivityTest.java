/*
 * Checks the violin tuner with the same StringTuners helpers as the ukulele test, using the fixed
 * G3 D4 A4 E5 tuning and its four raw sounds, with SoundPool shadowed by the capturing class.
 * Listening started in a test is stopped by tearDown after each test.
 */
package com.velsaria.awestuner.Activities;

import com.velsaria.awestuner.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StringTuners.CapturingSoundPool.class)
public class ViolinTunerActivityTest {

    /** G3 D4 A4 E5, lowest first. */
    private static final int[] STRINGS = {R.id.string4, R.id.string3, R.id.string2, R.id.string1};

    @After
    public void tearDown() {
        StringTuners.stopListening();
    }

    @Test
    public void eachStringOpensItsMeterTunesAndPlays() {
        ActivityController<ViolinTunerActivity> controller = StringTuners.listen(ViolinTunerActivity.class, 0);
        // Arrays follow STRINGS order, so index 0 is string4: G3 at 196 Hz with R.raw.g3.
        StringTuners.tuneEachString(controller.get(), STRINGS,
                new String[]{"G3", "D4", "A4", "E5"},
                new double[]{196.0, 293.66, 440.0, 659.26},
                new int[]{R.raw.g3, R.raw.d4, R.raw.a4, R.raw.e5});
        controller.pause();
    }

    @Test
    public void meterMeasuresAgainstTheDialogsStringByTheTwoHertzRule() {
        ActivityController<ViolinTunerActivity> controller = StringTuners.listen(ViolinTunerActivity.class, 0);
        ViolinTunerActivity activity = controller.get();
        // G3 (string4) is nearest at 200 Hz; the meter still measures from D4, held at -15 Hz
        StringTuners.meterRule(activity, STRINGS, R.id.string3, "D4", 293.66, R.id.string4, 200, R.color.colorred);
        controller.pause();
    }

    @Test
    public void reviewPlaysTheStringsFromG3ToE5() {
        ViolinTunerActivity activity = StringTuners.start(ViolinTunerActivity.class).get();
        StringTuners.review(activity, R.raw.g3, R.raw.d4, R.raw.a4, R.raw.e5);
    }

    @Test
    public void screenOnWhileResumedMicrophoneOffWhenPausedCloseWithoutAnimation() {
        StringTuners.lifecycle(ViolinTunerActivity.class);
    }

    @Test
    public void asksForTheMicrophoneAndListensOnlyOnceGranted() {
        // string2 is A4 in this tuning, which matches the 440 Hz tone.
        StringTuners.permission(ViolinTunerActivity.class, STRINGS, R.id.string2, 440);
    }
}
