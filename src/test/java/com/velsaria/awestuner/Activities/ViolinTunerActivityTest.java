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
        Dialog dialog = StringTuners.open(activity, R.id.string3, "D4");
        double d4 = 293.66;

        Microphone.frequency = d4 + 1.5;
        await(() -> {
            meter(dialog, R.string.great, R.color.colorgreen, 1.5);
            lit(activity, STRINGS, R.id.string3, R.color.colorgreen);
        });
        Microphone.frequency = d4 - 2.5;
        await(() -> {
            meter(dialog, R.string.go_on, R.color.coloryellow, -2.5);
            lit(activity, STRINGS, R.id.string3, R.color.coloryellow);
        });
        // G3 (string4) is nearest now; the meter still measures from D4, held at -15 Hz
        Microphone.frequency = 200;
        await(() -> {
            meter(dialog, R.string.go_on, R.color.coloryellow, 200 - d4);
            lit(activity, STRINGS, R.id.string4, R.color.colorred);
        });
        Microphone.frequency = d4 + 20;
        await(() -> {
            meter(dialog, R.string.stop, R.color.colorred, 20);
            lit(activity, STRINGS, R.id.string3, R.color.colorred);
        });
        StringTuners.quiet(activity, dialog, STRINGS);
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
        StringTuners.permission(ViolinTunerActivity.class);
    }
}
