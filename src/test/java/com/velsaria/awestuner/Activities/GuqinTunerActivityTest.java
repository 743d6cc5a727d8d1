/*
 * Runs the shared string tuner checks on the guqin tuner's seven strings. Unlike the guitar, these
 * count up from string1, the lowest (C2), to string7 (D3). The class tunes each string, checks the
 * meter when a different string is nearer, plays the review, and checks the lifecycle and
 * microphone permission. Listening tests pause at the end, and the @After step cleans up any tuner
 * a failed test left resumed.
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
public class GuqinTunerActivityTest {

    /** C2 D2 F2 G2 A2 C3 D3: string1 is the lowest. */
    private static final int[] STRINGS = {R.id.string1, R.id.string2, R.id.string3, R.id.string4, R.id.string5, R.id.string6, R.id.string7};

    @After
    public void tearDown() {
        StringTuners.stopListening();
    }

    @Test
    public void eachStringOpensItsMeterTunesAndPlays() {
        ActivityController<GuqinTunerActivity> controller = StringTuners.listen(GuqinTunerActivity.class, 0);
        // Notes, frequencies and sounds share STRINGS' order, lowest first.
        StringTuners.tuneEachString(controller.get(), STRINGS,
                new String[]{"C2", "D2", "F2", "G2", "A2", "C3", "D3"},
                new double[]{65.406, 73.416, 87.307, 97.999, 110.0, 130.81, 146.83},
                new int[]{R.raw.c2, R.raw.d2, R.raw.f2, R.raw.g2, R.raw.a2, R.raw.c3, R.raw.d3});
        controller.pause();
    }

    @Test
    public void meterMeasuresAgainstTheDialogsStringByTheTwoHertzRule() {
        ActivityController<GuqinTunerActivity> controller = StringTuners.listen(GuqinTunerActivity.class, 0);
        GuqinTunerActivity activity = controller.get();
        // C3 (string6) is nearest and in tune at 131.5 Hz; the meter still measures from D3, held at -15 Hz
        StringTuners.meterRule(activity, STRINGS, R.id.string7, "D3", 146.83, R.id.string6, 131.5, R.color.colorgreen);
        controller.pause();
    }

    @Test
    public void reviewPlaysTheStringsFromC2ToD3() {
        GuqinTunerActivity activity = StringTuners.start(GuqinTunerActivity.class).get();
        // Review plays in string order, starting from C2.
        StringTuners.review(activity, R.raw.c2, R.raw.d2, R.raw.f2, R.raw.g2, R.raw.a2, R.raw.c3, R.raw.d3);
    }

    @Test
    public void screenOnWhileResumedMicrophoneOffWhenPausedCloseWithoutAnimation() {
        StringTuners.lifecycle(GuqinTunerActivity.class);
    }

    @Test
    public void asksForTheMicrophoneAndListensOnlyOnceGranted() {
        // string5 is A2, so 110 Hz must light it green after the grant.
        StringTuners.permission(GuqinTunerActivity.class, STRINGS, R.id.string5, 110);
    }
}
