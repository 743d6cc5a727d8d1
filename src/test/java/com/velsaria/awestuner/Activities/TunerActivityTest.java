/*
 * Drives the chromatic tuner screen under Robolectric with a set microphone tone. It checks what
 * the screen shows: the note name, the frequency text, the needle's rotation and alpha, the
 * background colour and the note table. startListening grants the record permission, installs the
 * tone and builds the activity through resume. It keeps the controller so tearDown can pause the
 * activity, let a read in progress end and clear the shadow audio source. Readings arrive over
 * real time, so the checks poll with Microphone.waitUntil or sleep, and run the main looper before
 * reading views.
 */
package com.velsaria.awestuner.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.velsaria.awestuner.Microphone;
import com.velsaria.awestuner.R;
import com.velsaria.awestuner.utils.NoteTables;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TunerActivityTest {

    /**
     * Set by startListening and the permission test so tearDown can pause whichever activity the
     * test built; it stays null until a test builds one.
     */
    private ActivityController<TunerActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            // Pausing comes first because, as the screen-on test shows, a pause stops new reads;
            // only then are the last read and the source dealt with.
            controller.pause();
        }
        Microphone.letAReadUnderWayEnd();
        ShadowAudioRecord.clearSource();
    }

    private TunerActivity startListening(double hz) {
        // Granted before setup, or the activity asks for the permission instead of listening, as
        // asksForTheMicrophoneAndStartsOnlyWhenGranted shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Microphone.install(hz);
        // setup() runs create, start and resume, so the tuner is already listening when this
        // returns.
        controller = Robolectric.buildActivity(TunerActivity.class).setup();
        return controller.get();
    }

    private static int background(View view) {
        // Two seconds of main-looper time let a posted or animated background change finish before
        // the colour is read. The cast assumes the background is a plain ColorDrawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void steadyToneShowsNoteFrequencyNeedleAndColour() {
        // E1, a bass's low string, needs the whole window of new samples to read steadily
        TunerActivity activity = startListening(41.2);
        View needle = activity.findViewById(R.id.iv_point);
        readsSteadily(activity, "E1", 41.2);
        // Full alpha while a tone is heard; after silence the check below waits for it to drop
        // under 0.31.
        assertEquals(1, needle.getAlpha(), 0.01);

        // silence parks the needle at 1.5707964 degrees, dims it and clears the colour
        Microphone.frequency = 0;
        // Waiting on the alpha, not a fixed sleep, lets the reader notice the zero frequency at
        // its own pace before rotation and colour are checked.
        Microphone.waitUntil(() -> needle.getAlpha() < 0.31f);
        assertEquals(1.5707964f, needle.getRotation(), 0.001);
        assertEquals(Color.WHITE, background(activity.findViewById(R.id.viewbg)));
    }

    @Test
    public void toneFiveCentsOrMoreOffIsYellowAndTurnsTheNeedleByItsCents() {
        // 446 Hz is 23.6 cents above A4: rounded to 24 cents, turned 24 * 90 * pi / 180 degrees
        TunerActivity activity = startListening(446);
        View needle = activity.findViewById(R.id.iv_point);
        // 24 * pi / 2 is the same value as the 24 * 90 * pi / 180 given above, about 37.70.
        Microphone.waitUntil(() -> Math.abs(needle.getRotation() - 24 * Math.PI / 2) < 0.01);
        assertEquals("A4", ((TextView) activity.findViewById(R.id.tv_note)).getText().toString());
        // 24 cents lies in the five-cents-or-more band, so the background must be the yellow
        // colour resource.
        assertEquals(ContextCompat.getColor(activity, R.color.coloryellow), background(activity.findViewById(R.id.viewbg)));
    }

    @Test
    public void toggleSwitchesTheTableAndTheSpellingBetweenFlatsAndSharps() {
        // 466.16 Hz is the note spelt B♭4 with flats and A#4 with sharps, so one steady tone shows
        // both spellings.
        TunerActivity activity = startListening(466.16);
        RecyclerView table = activity.findViewById(R.id.recycleView);
        TextView note = activity.findViewById(R.id.tv_note);
        JellyToggleButton toggle = activity.findViewById(R.id.switch_note);
        Microphone.waitUntil(() -> note.getText().toString().equals("B♭4"));
        // 120 rows. Row 1 is compared with NoteTables itself, so the check follows the table text
        // rather than a copy of it.
        assertEquals(120, table.getAdapter().getItemCount());
        assertEquals(NoteTables.flatFrequencies[1], rowText(table, 1));

        // Checking the toggle switches to sharps: both the table rows and the live note change
        // spelling.
        toggle.performClick();
        // Two seconds of looper time let the toggle's animation and the table refresh settle
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(toggle.isChecked());
        assertEquals(NoteTables.sharpFrequencies[1], rowText(table, 1));
        // The note text changes only on a later reading, so it is waited for rather than asserted
        // at once.
        Microphone.waitUntil(() -> note.getText().toString().equals("A#4"));

        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(toggle.isChecked());
        assertEquals(NoteTables.flatFrequencies[1], rowText(table, 1));
        Microphone.waitUntil(() -> note.getText().toString().equals("B♭4"));
    }

    /**
     * Real sleep, not looper time, because readings arrive on the wall clock; an interrupt becomes
     * a test failure rather than being dropped.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static String rowText(RecyclerView table, int position) {
        // The list is measured and laid out at 1080 by 1920 so its view holders exist. Without a
        // layout, findViewHolderForAdapterPosition finds none, and the cast and lookup below would
        // fail.
        table.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = table.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.tv_note_row)).getText().toString();
    }

    @Test
    public void formatNoteNamesOctavesBelowZeroAndGuardsBadInput() {
        // A tone of 0 keeps the screen silent while formatNote and getCentsOffset are called
        // directly.
        TunerActivity activity = startListening(0);
        StringBuilder builder = new StringBuilder();
        assertEquals("C4", activity.formatNote(builder, 261.63, " "));
        // formatNote writes into the shared builder, so it is cleared before each call to keep
        // results from mixing.
        builder.setLength(0);
        // MIDI 0 is C-1: the octave goes negative
        assertEquals("C-1", activity.formatNote(builder, 8.176, " "));
        builder.setLength(0);
        // Negative and NaN frequencies both come back as A4 rather than throwing.
        assertEquals("A4", activity.formatNote(builder, -1, " "));
        builder.setLength(0);
        assertEquals("A4", activity.formatNote(builder, Double.NaN, " "));
        // 440 * 2^(-0.5/12) is about 427.47 Hz, half a semitone (-50 cents) below A4, and it is
        // checked with a wider tolerance than the -20 cent case that follows.
        assertEquals(-50, activity.getCentsOffset(440 * Math.pow(2, -0.5 / 12)), 0.5);
        assertEquals(-20, activity.getCentsOffset(440 * Math.pow(2, -0.2 / 12)), 0.01);
    }

    @Test
    public void closeFinishesWithoutAnimation() {
        TunerActivity activity = startListening(0);
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
        // Zero resource ids for both pending transitions mean the close gave no enter or exit
        // animation.
        assertEquals(0, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(0, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void keepsTheScreenOnUnlessTheSettingIsOffAndStopsRecordingOnPause() {
        TunerActivity activity = startListening(440);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A few reads must be counted first, so the count after the pause is compared against a
        // loop that was running.
        Microphone.waitUntil(() -> Microphone.reads > 2);

        controller.pause();
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sleep(100); // a read already under way ends
        // The count is taken after the read under way has ended, and 300 ms later it must not have
        // grown: no reads start while paused.
        int reads = Microphone.reads;
        sleep(300);
        assertEquals(reads, Microphone.reads);

        // commit() writes at once, so resume sees keepScreenOn false and no longer sets
        // FLAG_KEEP_SCREEN_ON.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("keepScreenOn", false).commit();
        controller.resume();
        flags = activity.getWindow().getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // a pause and resume while a read is under way leave one reading loop
        Microphone.pauseAndResumeDuringARead(controller);
        Microphone.assertOneReadingLoop();
    }

    /**
     * Once the first windows, still partly empty, have passed, every reading for a second is the
     * note at hz (to 0.1 Hz) with the needle at 0 cents; then green.
     */
    private static void readsSteadily(TunerActivity activity, String note, double hz) {
        TextView noteText = activity.findViewById(R.id.tv_note);
        TextView freqText = activity.findViewById(R.id.tv_freq);
        View needle = activity.findViewById(R.id.iv_point);
        // Waits for the note, then 250 ms more, before any strict per-sample check.
        Microphone.waitUntil(() -> noteText.getText().toString().equals(note));
        long settled = System.currentTimeMillis() + 250;
        Microphone.waitUntil(() -> System.currentTimeMillis() > settled);
        // Samples the views every 20 ms for one second and runs the main looper each time so
        // posted updates reach them.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            String shown = freqText.getText().toString();
            assertEquals(note, noteText.getText().toString());
            // The last two characters of the frequency text are dropped before parsing. The shown
            // text is the assertion message, so a failure reports what was displayed. The extra
            // 1e-9 keeps a value exactly 0.1 Hz off from failing on rounding.
            assertEquals(shown, hz, Double.parseDouble(shown.substring(0, shown.length() - 2)), 0.1 + 1e-9);
            assertEquals(shown, 0, needle.getRotation(), 0.01);
        }
        assertEquals(ContextCompat.getColor(activity, R.color.colorgreen), background(activity.findViewById(R.id.viewbg)));
    }

    @Test
    public void asksForTheMicrophoneAndStartsOnlyWhenGranted() {
        // No grant before setup, so the activity requests the permission instead of listening.
        Microphone.install(440);
        controller = Robolectric.buildActivity(TunerActivity.class).setup();
        TunerActivity activity = controller.get();
        // 10086 is the request code the activity uses; the result calls below must pass it back to
        // be recognised.
        assertEquals(10086, shadowOf(activity).getLastRequestedPermission().requestCode);
        // the request's dialog pauses the tuner, and it resumes after the answer
        controller.pause();

        // A denial shows the no-permission toast and starts no reading: half a second later the
        // note text is still empty.
        activity.onRequestPermissionsResult(10086, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
        TextView note = activity.findViewById(R.id.tv_note);
        sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", note.getText().toString());

        // The permission is granted in the shadow application as well as in the result, so a check
        // the activity makes itself also finds it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(10086, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // After both the granted result and the resume, reads must run and there must be exactly
        // one reading loop.
        controller.resume();
        Microphone.waitUntil(() -> Microphone.reads > 0);
        Microphone.assertOneReadingLoop();
        readsSteadily(activity, "A4", 440);
    }
}
