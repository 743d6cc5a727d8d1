/*
 * Drives the guitar tuner through the shared StringTuners helpers. It covers the tuning wheel and
 * its labels, tuning each string of a chosen tuning, the meter's rule when another string is
 * nearer, review playback, the lifecycle and the microphone permission. STRINGS runs lowest first,
 * matching the order in which the note, frequency and sound arrays are given. Listening tests
 * pause their controller at the end, and the @After step pauses any tuner a failed test left
 * resumed and clears the microphone source.
 */
package com.velsaria.awestuner.Activities;

import static com.velsaria.awestuner.Activities.StringTuners.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.velsaria.awestuner.R;
import com.wx.wheelview.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The capturing SoundPool shadow lets review see each pool the app loads a note into.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StringTuners.CapturingSoundPool.class)
public class GuitarTunerActivityTest {

    /** Lowest string first, as the tuning tables run. */
    private static final int[] STRINGS = {R.id.string6, R.id.string5, R.id.string4, R.id.string3, R.id.string2, R.id.string1};
    /** Row 3 of the wheel, "C standard C F B♭ E♭ G C". */
    private static final int C_STANDARD = 3;

    @After
    public void tearDown() {
        StringTuners.stopListening();
    }

    @Test
    public void wheelListsTheTuningsAndWritesTheChosenOneOnTheLabels() {
        GuitarTunerActivity activity = StringTuners.start(GuitarTunerActivity.class).get();
        WheelView<?> wheel = activity.findViewById(R.id.wheelview);
        ListAdapter rows = wheel.getAdapter();
        // 31 tunings, so row 30 is the last.
        assertEquals(31, rows.getCount());
        assertEquals("C standard C F B♭ E♭ G C", rows.getItem(C_STANDARD));
        assertEquals("Dobro G B D G B D", rows.getItem(30));

        // choose performs an item click on the row, the same path a user's tap takes.
        StringTuners.choose(activity, C_STANDARD);
        // the chosen row comes whole into the wheel
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts from the first visible row, so the chosen row's child index is its
        // position minus that.
        View row = wheel.getChildAt(C_STANDARD - wheel.getFirstVisiblePosition());
        // The message gives the row's top..bottom if it is cut off.
        assertTrue(row.getTop() + ".." + row.getBottom(), row.getTop() >= 0 && row.getBottom() <= wheel.getHeight());
        // Labels string1 to string3 put the string number after the note, and string4 to string6
        // put it before.
        assertEquals("C4 (1)", text(activity, R.id.tv_string1));
        assertEquals("G3 (2)", text(activity, R.id.tv_string2));
        assertEquals("E♭3 (3)", text(activity, R.id.tv_string3));
        assertEquals("(4) B♭2", text(activity, R.id.tv_string4));
        assertEquals("(5) F2", text(activity, R.id.tv_string5));
        assertEquals("(6) C2", text(activity, R.id.tv_string6));
    }

    @Test
    public void eachStringOfTheChosenTuningOpensItsMeterTunesAndPlays() {
        // Listening starts at 0 Hz; tuneEachString sets each string's own frequency.
        ActivityController<GuitarTunerActivity> controller = StringTuners.listen(GuitarTunerActivity.class, 0);
        StringTuners.choose(controller.get(), C_STANDARD);
        // The flat notes B♭2 and E♭3 expect the sounds named a2m and d3m.
        StringTuners.tuneEachString(controller.get(), STRINGS,
                new String[]{"C2", "F2", "B♭2", "E♭3", "G3", "C4"},
                new double[]{65.406, 87.307, 116.54, 155.56, 196.0, 261.63},
                new int[]{R.raw.c2, R.raw.f2, R.raw.a2m, R.raw.d3m, R.raw.g3, R.raw.c4});
        controller.pause();
    }

    @Test
    public void meterMeasuresAgainstTheDialogsStringByTheTwoHertzRule() {
        ActivityController<GuitarTunerActivity> controller = StringTuners.listen(GuitarTunerActivity.class, 0);
        GuitarTunerActivity activity = controller.get();
        // B3 (string2) is nearest at 250 Hz; the meter still measures from E4, held at -15 Hz
        StringTuners.meterRule(activity, STRINGS, R.id.string1, "E4", 329.63, R.id.string2, 250, R.color.colorred);
        controller.pause();
    }

    @Test
    public void reviewPlaysTheChosenTuningFromTheLowestString() {
        GuitarTunerActivity activity = StringTuners.start(GuitarTunerActivity.class).get();
        StringTuners.choose(activity, C_STANDARD);
        // C standard's sounds from the lowest string up, the same files that tuneEachString
        // expects.
        StringTuners.review(activity, R.raw.c2, R.raw.f2, R.raw.a2m, R.raw.d3m, R.raw.g3, R.raw.c4);
    }

    @Test
    public void screenOnWhileResumedMicrophoneOffWhenPausedCloseWithoutAnimation() {
        // lifecycle installs its own 440 Hz microphone.
        StringTuners.lifecycle(GuitarTunerActivity.class);
    }

    @Test
    public void asksForTheMicrophoneAndListensOnlyOnceGranted() {
        // string1 is E4, so 329.63 Hz must light it green once the grant arrives.
        StringTuners.permission(GuitarTunerActivity.class, STRINGS, R.id.string1, 329.63);
    }
}
