/*
 * Checks the ukulele tuner through the shared StringTuners helpers, with SoundPool replaced by the
 * capturing shadow so the sounds played can be compared with raw resources. A wheel of seven
 * tunings writes the chosen tuning's notes on the four string labels. The other tests pass that
 * tuning's notes, frequencies and sounds to the shared string, meter, review, lifecycle and
 * permission checks. tearDown calls stopListening after each test, including those that never
 * called listen.
 */
package com.velsaria.awestuner.Activities;

import static com.velsaria.awestuner.Activities.StringTuners.text;
import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.velsaria.awestuner.R;
import com.wx.wheelview.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StringTuners.CapturingSoundPool.class)
public class UkuleleTunerActivityTest {

    /** Lowest column of the tuning tables first. */
    private static final int[] STRINGS = {R.id.string4, R.id.string3, R.id.string2, R.id.string1};
    /** Row 4 of the wheel, "Low G half step down G♭ B E♭ A♭". */
    private static final int LOW_G_HALF_DOWN = 4;

    @After
    public void tearDown() {
        StringTuners.stopListening();
    }

    @Test
    public void wheelListsTheTuningsAndWritesTheChosenOneOnTheLabels() {
        UkuleleTunerActivity activity = StringTuners.start(UkuleleTunerActivity.class).get();
        ListAdapter rows = activity.<WheelView<?>>findViewById(R.id.wheelview).getAdapter();
        // Seven tunings. Row 6, the last, is the baritone tuning.
        assertEquals(7, rows.getCount());
        assertEquals("Low G half step down G♭ B E♭ A♭", rows.getItem(LOW_G_HALF_DOWN));
        assertEquals("Baritone D G B E", rows.getItem(6));

        StringTuners.choose(activity, LOW_G_HALF_DOWN);
        // Strings 1 and 2 show the note before the number, while strings 3 and 4 show it after.
        assertEquals("A♭4 (1)", text(activity, R.id.tv_string1));
        assertEquals("E♭4 (2)", text(activity, R.id.tv_string2));
        assertEquals("(3) B3", text(activity, R.id.tv_string3));
        assertEquals("(4) G♭3", text(activity, R.id.tv_string4));
    }

    @Test
    public void eachStringOfTheChosenTuningOpensItsMeterTunesAndPlays() {
        // The note, frequency and sound arrays below are in STRINGS order, lowest first, so index
        // 0 pairs string4 with G♭3 at 185 Hz and R.raw.f3m.
        ActivityController<UkuleleTunerActivity> controller = StringTuners.listen(UkuleleTunerActivity.class, 0);
        StringTuners.choose(controller.get(), LOW_G_HALF_DOWN);
        StringTuners.tuneEachString(controller.get(), STRINGS,
                new String[]{"G♭3", "B3", "E♭4", "A♭4"},
                new double[]{185.0, 246.94, 311.13, 415.3},
                new int[]{R.raw.f3m, R.raw.b3, R.raw.d4m, R.raw.g4m});
        controller.pause();
    }

    @Test
    public void meterMeasuresAgainstTheDialogsStringByTheTwoHertzRule() {
        ActivityController<UkuleleTunerActivity> controller = StringTuners.listen(UkuleleTunerActivity.class, 0);
        UkuleleTunerActivity activity = controller.get();
        // G4 (string4) is nearest at 395 Hz; the meter still measures from A4, held at -15 Hz
        StringTuners.meterRule(activity, STRINGS, R.id.string1, "A4", 440.0, R.id.string4, 395, R.color.colorred);
        controller.pause();
    }

    @Test
    public void reviewPlaysTheChosenTuningFromTheFourthString() {
        UkuleleTunerActivity activity = StringTuners.start(UkuleleTunerActivity.class).get();
        StringTuners.choose(activity, LOW_G_HALF_DOWN);
        // The sound ids are listed from the fourth string up, the order the review must play them
        // in.
        StringTuners.review(activity, R.raw.f3m, R.raw.b3, R.raw.d4m, R.raw.g4m);
    }

    @Test
    public void screenOnWhileResumedMicrophoneOffWhenPausedCloseWithoutAnimation() {
        StringTuners.lifecycle(UkuleleTunerActivity.class);
    }

    @Test
    public void asksForTheMicrophoneAndListensOnlyOnceGranted() {
        // string1 is A4 in the starting tuning, the same pairing meterRule uses above, so the 440
        // Hz tone matches it.
        StringTuners.permission(UkuleleTunerActivity.class, STRINGS, R.id.string1, 440);
    }
}
