package com.velsaria.awestuner.Activities;

import static com.velsaria.awestuner.Activities.StringTuners.await;
import static com.velsaria.awestuner.Activities.StringTuners.lit;
import static com.velsaria.awestuner.Activities.StringTuners.meter;

import android.app.Dialog;

import com.velsaria.awestuner.Microphone;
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
        Dialog dialog = StringTuners.open(activity, R.id.string7, "D3");
        double d3 = 146.83;

        Microphone.frequency = d3 + 1.5;
        await(() -> {
            meter(dialog, R.string.great, R.color.colorgreen, 1.5);
            lit(activity, STRINGS, R.id.string7, R.color.colorgreen);
        });
        Microphone.frequency = d3 - 2.5;
        await(() -> {
            meter(dialog, R.string.go_on, R.color.coloryellow, -2.5);
            lit(activity, STRINGS, R.id.string7, R.color.coloryellow);
        });
        // C3 (string6) is nearest and in tune; the meter still measures from D3, held at -15 Hz
        Microphone.frequency = 131.5;
        await(() -> {
            meter(dialog, R.string.go_on, R.color.coloryellow, 131.5 - d3);
            lit(activity, STRINGS, R.id.string6, R.color.colorgreen);
        });
        Microphone.frequency = d3 + 20;
        await(() -> {
            meter(dialog, R.string.stop, R.color.colorred, 20);
            lit(activity, STRINGS, R.id.string7, R.color.colorred);
        });
        StringTuners.quiet(activity, dialog, STRINGS);
        controller.pause();
    }

    @Test
    public void reviewPlaysTheStringsFromC2ToD3() {
        GuqinTunerActivity activity = StringTuners.start(GuqinTunerActivity.class).get();
        StringTuners.review(activity, R.raw.c2, R.raw.d2, R.raw.f2, R.raw.g2, R.raw.a2, R.raw.c3, R.raw.d3);
    }

    @Test
    public void screenOnWhileResumedMicrophoneOffWhenPausedCloseWithoutAnimation() {
        StringTuners.lifecycle(GuqinTunerActivity.class);
    }

    @Test
    public void asksForTheMicrophoneAndListensOnlyOnceGranted() {
        StringTuners.permission(GuqinTunerActivity.class);
    }
}
